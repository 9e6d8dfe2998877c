/*
 * Tutorial page one, giving BaseTutorialFragment the activity_tutorial1 layout and the
 * tuto1Content id for its content text view.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import com.brasadex.elliscar.R;

/**
 * Fragment for tutorial page 1.
 */

public class Tutorial1Fragment extends BaseTutorialFragment {

    @Override
    int getContentTextViewId() {
        return R.id.tuto1Content;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tutorial1;
    }

}
