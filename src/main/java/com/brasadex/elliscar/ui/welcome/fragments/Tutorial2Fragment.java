/*
 * Tutorial page two, giving BaseTutorialFragment the activity_tutorial2 layout and the
 * tuto2Content id for its content text view.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import com.brasadex.elliscar.R;

/**
 * Fragment for tutorial page 2.
 */

public class Tutorial2Fragment extends BaseTutorialFragment {

    @Override
    int getContentTextViewId() {
        return R.id.tuto2Content;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tutorial2;
    }

}
