/*
 * Persists the two latest Android version numbers from an AppVersion in shared preferences, one
 * int key per number, and rebuilds an AppVersion from them.
 */
package com.brasadex.elliscar.model;

import com.brasadex.elliscar.api.objects.AppVersion;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public class AppVersionDao {

    // Stored apps hold the EllisCar version under "aviva_key", its last write before the keys were split.
    private static final String AVIVA_VERSION_KEY   = "aviva_latest_version_key";
    private static final String ELLISCAR_VERSION_KEY = "aviva_key";

    public  void saveAppVersion(AppVersion appVersion){
        SharedPreferencesUtils.updateIntPrefs(AVIVA_VERSION_KEY, appVersion.getAndroidLatestVersionAviva());
        SharedPreferencesUtils.updateIntPrefs(ELLISCAR_VERSION_KEY, appVersion.getAndroidLatestVersionEllisCar());
    }

    /**
     * A key that has never been written reads back as 0, so before any saveAppVersion call both
     * versions come back as 0.
     */
    public AppVersion getAppVersion(){
        AppVersion appVersion = new AppVersion();
        appVersion.setAndroidLatestVersionAviva(SharedPreferencesUtils.getIntPrefs(AVIVA_VERSION_KEY, 0));
        appVersion.setAndroidLatestVersionEllisCar(SharedPreferencesUtils.getIntPrefs(ELLISCAR_VERSION_KEY, 0));
        return appVersion;
    }

}
