/*
 * Tutorial page that fills its content TextView with text picked by the first TutorialFragment
 * found in the same fragment manager. The lookup key is this subclass's canonical class name. It
 * registers no clickable views and has no previous page.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class BaseTutorialFragment extends BasePagerFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTutorialText(view);
    }

    @Override
    public int[] getViewIdsForOnClick() {
        return new int[0];
    }

    @Override
    public String getPreviousFragmentName() {
        return null;
    }

    private void setTutorialText(View view) {
        TextView contentTextView = (TextView) view.findViewById(getContentTextViewId());
        contentTextView.setText(getContentText());
    }

    private int getContentText() {
        // Stays 0 when no TutorialFragment is currently in the fragment manager.
        int textResId = 0;
        TutorialFragment tutorialFragment = getTutorialFragment();
        if(tutorialFragment != null) {
            textResId = tutorialFragment.getPageText(getClass().getCanonicalName());
        }
        return textResId;
    }

    private TutorialFragment getTutorialFragment() {
        TutorialFragment tutorialFragment = null;
        // Only the first TutorialFragment found is used, and null entries in the list are skipped.
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if(fragment != null && fragment instanceof TutorialFragment) {
                tutorialFragment = (TutorialFragment)fragment;
                break;
            }
        }
        return tutorialFragment;
    }

    /**
     * Subclasses return the id of the TextView that receives the tutorial text.
     */
    abstract int getContentTextViewId();
}
