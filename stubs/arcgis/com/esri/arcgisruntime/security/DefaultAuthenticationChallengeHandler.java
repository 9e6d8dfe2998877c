// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.security;

import android.app.Activity;

/**
 * Answers authentication challenges with screens shown over an activity.
 */
public class DefaultAuthenticationChallengeHandler {

    private final Activity mActivity;

    public DefaultAuthenticationChallengeHandler(Activity activity) {
        mActivity = activity;
    }
}
