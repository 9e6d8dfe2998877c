/*
 * Tutorial pages that fill one text view with page text. The text comes from the TutorialFragment
 * in the same fragment manager, keyed by the page class's canonical name. These pages report no
 * previous page and no click targets.
 */
package com.brasadex.elliscar.ui.welcome;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasadex.elliscar.ui.welcome.fragments.BasePagerFragment;
import com.brasadex.elliscar.ui.welcome.fragments.TutorialFragment;

public abstract class BeaconBaseTutorialFragment extends BasePagerFragment {
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTutorialText(view);
    }

    private void setTutorialText(final View view) {
        final TextView textView = view.findViewById(getContentTextViewId());
        textView.setText(getContentText());
    }

    /**
     * Returns 0 when no TutorialFragment is found.
     */
    private int getContentText() {
        final TutorialFragment fragment = getTutorialFragment();
        return fragment != null ? fragment.getPageText(getClass().getCanonicalName()) : 0;
    }

    private TutorialFragment getTutorialFragment() {

        // Takes the first TutorialFragment in the manager's list, skipping null entries.
        for(Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment != null) {
                if (fragment instanceof TutorialFragment) {
                    return  (TutorialFragment) fragment;
                }
            }
        }
        return null;
    }

    /**
     * Package-private, so only subclasses in this package can supply the id.
     */
    abstract int getContentTextViewId();

    @Override
    public String getPreviousFragmentName() {
        return null;
    }

    @Override
    public int[] getViewIdsForOnClick() {
        return new int[0];
    }
}
