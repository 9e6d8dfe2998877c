/*
 * Application subclass that, in onCreate, publishes itself and its application context through
 * static getters. It then starts Firebase, the Facebook SDK and a shared Volley provider, and
 * starts the beacon foreground service when the saved session is logged in, the service is enabled
 * and the service is not already running. Both static getters return null until onCreate has run.
 */
package com.brasadex.elliscar;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.brasadex.elliscar.api.helper.VolleyProvider;
import com.brasadex.elliscar.common.LogUtils;

public class App extends Application {

    private static App mInstance;
    private final String TAG = this.getClass().getSimpleName();

    private VolleyProvider mVolleyProvider;

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static synchronized App getInstance() {
            return mInstance;
    }

    public App() {
    }



    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // FirebaseInitProvider does this before onCreate on a device; a host that installs no
        // manifest providers (Robolectric) needs it here, or every Firebase call throws.
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        mVolleyProvider = VolleyProvider.getInstance(this);
        AppEventsLogger.activateApp(this);

        // Must stay above the beacon check, because getContext() below reads this field and would
        // pass null if it were assigned later.
        context = getApplicationContext();

        if(new SessionManager(App.this).isLogedIn() &&
                new SessionManager(App.this).isServiceEnable()) {
            LogUtils.LOGD("serviceEnable", "true");

            if (!BaseBeaconService.isMyBeaconServiceRunning(getContext())) {
                BaseBeaconService.sendIntentToBeaconService(getApplicationContext(), "tddc.ellis_car.action.startforground", TAG);
            }
            LogUtils.LOGD("AvailableBeacons", "There are Beacons registered, so shouldStart");
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the extra dex files are loaded before any SDK class is touched.
        MultiDex.install(this);
    }

    public VolleyProvider getVolleyProvider() {
        return mVolleyProvider;
    }
}
