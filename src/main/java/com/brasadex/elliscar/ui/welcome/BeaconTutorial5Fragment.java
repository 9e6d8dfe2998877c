/*
 * Tutorial page that only supplies its layout resource and content text view id to the base class.
 */
package com.brasadex.elliscar.ui.welcome;

import com.brasadex.elliscar.R;

public class BeaconTutorial5Fragment extends SelelctBeaconBaseTutorial {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_beacon_tutorial5;
    }

    @Override
    int getContentTextViewId() {
        return R.id.tuto5Content;
    }
}
