/*
 * Tutorial page four, giving BaseTutorialFragment the activity_tutorial4 layout and the
 * tuto4Content id for its content text view.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import com.brasadex.elliscar.R;

/**
 * Fragment for tutorial page 4.
 */

public class Tutorial4Fragment extends BaseTutorialFragment {

    @Override
    int getContentTextViewId() {
        return R.id.tuto4Content;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tutorial4;
    }

}
