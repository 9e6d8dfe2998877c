/*
 * Supplies the tutorial hub with page texts, choosing between two parallel sets of four string ids
 * by the session's serviceEnable flag.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import com.brasadex.elliscar.R;

/**
 * Fragment hub for tutorial screen.
 */

public class TutorialFragment extends TutorialHubFragment {

    private static int stringIds[] = {R.string.fragment_tutorial_1, R.string.fragment_tutorial_2,
            R.string.fragment_tutorial_3, R.string.fragment_tutorial_4};

    private static int xeeStringIds[] = {R.string.fragment_tutorial_xee_1, R.string.fragment_tutorial_xee_2,
            R.string.fragment_tutorial_xee_3, R.string.fragment_tutorial_xee_4};

    @Override
    public int getTutorialContentTextByIndex(int index) {
        // The index must be 0 to 3; for example, index 2 with serviceEnable false returns
        // fragment_tutorial_xee_3.
        return getSession().isServiceEnable() ? stringIds[index] : xeeStringIds[index];
    }
}
