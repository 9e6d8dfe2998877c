/*
 * Tutorial page that only supplies its layout resource and content text view id to the base class.
 */
package com.brasadex.elliscar.ui.welcome;

import com.brasadex.elliscar.R;

public class BeaconTutorial4Fragment extends SelelctBeaconBaseTutorial {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_beacon_tutorial4;
    }

    @Override
    int getContentTextViewId() {
        return R.id.tuto4Content;
    }
}
