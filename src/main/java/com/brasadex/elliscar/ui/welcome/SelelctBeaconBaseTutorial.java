/*
 * Base class for tutorial page fragments that fills one TextView with text chosen by a host
 * fragment. On view creation it finds the first SelectBeaconOrNotFragment among the fragment
 * manager's fragments. It passes that fragment this page's canonical class name and shows the
 * returned text resource in the TextView whose id the subclass provides. Pages register no click
 * ids and report no previous page.
 */
package com.brasadex.elliscar.ui.welcome;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brasadex.elliscar.ui.welcome.fragments.BasePagerFragment;

import java.util.List;

abstract public class SelelctBeaconBaseTutorial extends BasePagerFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTutorialText(view);
    }

    private void setTutorialText(View view) {
        SelectBeaconOrNotFragment fragment = getTutorialFragment();
        // If no host fragment is found, the text view is left unchanged.
        if (fragment != null) {
            ((TextView)view.findViewById(getContentTextViewId())).setText(getContentText());
        }
    }

    abstract int getContentTextViewId();

    private int getContentText() {
        SelectBeaconOrNotFragment fragment = getTutorialFragment();
        if (fragment != null) {
            // Keyed by the runtime subclass's canonical name, so each concrete page gets its own
            // text.
            return fragment.getPageText(getClass().getCanonicalName());
        }
        // Fallback value for when no host fragment is present.
        return 0;
    }

    /**
     * Returns the first match in the manager's list. It returns null when the fragment manager is
     * null or no fragment matches.
     */
    private SelectBeaconOrNotFragment getTutorialFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        SelectBeaconOrNotFragment fragment = null;
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment f : fragments) {
                if (f instanceof SelectBeaconOrNotFragment) {
                    fragment = (SelectBeaconOrNotFragment) f;
                    break;
                }
            }
        }
        return fragment;
    }

    @Override
    public int[] getViewIdsForOnClick() {
        return new int[0];
    }

    @Override
    public String getPreviousFragmentName() {
        return null;
    }
}
