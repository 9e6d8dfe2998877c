/*
 * Tutorial page three, giving BaseTutorialFragment the activity_tutorial3 layout and the
 * tuto3Content id for its content text view.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import com.brasadex.elliscar.R;

/**
 * Fragment for tutorial page 3.
 */

public class Tutorial3Fragment extends BaseTutorialFragment {

    @Override
    int getContentTextViewId() {
        return R.id.tuto3Content;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tutorial3;
    }
}
