/*
 * Maps a tutorial page index to a text resource. It uses the beacon_tutorial strings when the
 * session reports the service enabled, and the xee strings otherwise.
 */
package com.brasadex.elliscar.ui.welcome;

import com.brasadex.elliscar.R;

public class MyFragment extends SelectBeaconOrNutHubTutorialFragment {

    /**
     * This array has five entries and xeeStringIds has four, so the valid index range depends on
     * the session state.
     */
    private static int[] stringIds = new int[]{
            R.string.beacon_tutorial1,
            R.string.beacon_tutorial2,
            R.string.beacon_tutorial3,
            R.string.beacon_tutorial4,
            R.string.beacon_tutorial5
    };

    private static int[] xeeStringIds = new int[]{
            R.string.fragment_tutorial_xee_1,
            R.string.fragment_tutorial_xee_2,
            R.string.fragment_tutorial_xee_3,
            R.string.fragment_tutorial_xee_4
    };

    @Override
    public int getTutorialContentTextByIndex(int index) {
        return getSession().isServiceEnable()
                ? stringIds[index]
                : xeeStringIds[index];
    }
}
