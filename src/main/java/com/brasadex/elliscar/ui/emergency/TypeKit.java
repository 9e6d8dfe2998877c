/*
 * Builds Typeface objects from font files in the app assets, using the context passed to the
 * constructor; nothing is cached, so each call creates a new Typeface.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.Context;
import android.graphics.Typeface;

public class TypeKit {
    Context context;

    public TypeKit(Context context) {
        this.context = context;
    }

    public Typeface AvenirRegular() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextLTPro-Regular.otf");
    }

    public Typeface AvenirBold() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextLTPro-Bold.otf");
    }

    public Typeface Michroma() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Michroma.ttf");
    }
}
