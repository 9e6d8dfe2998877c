/*
 * Concrete tutorial hub that maps a page index to text. It uses beacon_tutorial strings 1, 3, 4
 * and 5 when the session's service is enabled, otherwise the four xee strings.
 */
package com.brasadex.elliscar.ui.welcome;

import com.brasadex.elliscar.R;

public class SelectBeaconOrNotFragment extends BeaconTutorialHubFragment {

    /**
     * Both arrays have four entries, one for each of the hub's four pages.
     */
    private static int[] stringIds = new int[]{
            R.string.beacon_tutorial1,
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
