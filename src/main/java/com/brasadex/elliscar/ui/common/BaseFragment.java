/*
 * Base class for the app's fragments, which depend on the host activity for most services.
 * Requests are queued through the host BaseActivity, the loading spinner is the
 * CustomToolbarActivity progress indicator, and the no-connection banner is a view in the host
 * layout. The inner ErrorListener stops the spinner and then shows the banner or a toast.
 * ResponseListener gives BaseResponseListener the fragment's hooks for stopping the spinner,
 * showing errors, logging out and parsing, and it hides the banner after a parsed reply when
 * online. logout records the app status, clears local state and returns the user to the welcome
 * screen.
 */
package com.brasadex.elliscar.ui.common;

import android.content.Context;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.FacebookShareContent;
import com.brasadex.elliscar.model.appStatus.objects.AppStatusData;
import com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;
import com.brasadex.elliscar.utils.NetworkUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseFragment extended by the other fragments in the project.
 */
public abstract class BaseFragment extends Fragment {
    public final String TAG = this.getClass().getSimpleName();
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Looked up in onCreate from the host activity and again by the listeners. It is null when the
     * host layout has no R.id.no_connection.
     */
    View noConnectionView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an attached BaseActivity host, since getBaseActivity returns null otherwise and
        // this call is made on its result.
        noConnectionView = getBaseActivity().findViewById(R.id.no_connection);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getBaseActivity());

    }

    /**
     * Short toast on the fragment's context, so the fragment must be attached.
     */
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a CustomToolbarActivity host has a progress indicator. For any other host, or when
     * detached, this does nothing.
     */
    public void startLoadingAnimation() {
        CustomToolbarActivity activity = getCustomToolbarActivity();
        if (activity != null) {
            activity.setProgress(true);
        }
    }

    public void stopLoadingAnimation() {
        CustomToolbarActivity activity = getCustomToolbarActivity();
        if (activity != null) {
            activity.setProgress(false);
        }
    }

    /**
     * Same split as BaseActivity.showError: messages containing "Code =" are only logged, and any
     * other message goes to an InfoAlertDialog on the fragment's context.
     */
    public void showError(String error) {
        if (error.contains("Code =")) {
            LogUtils.LOGV(TAG,"Error... " + error);
        } else {
            InfoAlertDialog alertDialog = new InfoAlertDialog(getContext(), "", error);
        }
    }

    /**
     * The spinner is stopped by ResponseListener.stopLoading or by ErrorListener. Use
     * addRequestWithoutAnimation for requests that no listener ends.
     */
    public <T> void addRequest(Request<T> request) {
        getBaseActivity().addRequest(request);
        startLoadingAnimation();
    }

    /**
     * Queues through the host activity the same way as addRequest, but leaves the spinner alone.
     */
    public <T> void addRequestWithoutAnimation(Request<T> request) {
        getBaseActivity().addRequest(request);
    }

    /**
     * Sharing content goes to a CustomToolbarActivity host. Any other host, or a detached
     * fragment, drops it.
     */
    public void share(FacebookShareContent content) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CustomToolbarActivity) {
            ((CustomToolbarActivity)activity).addSharingContent(content);
        }
    }

    /**
     * Returns null when the fragment is detached or the host is not a BaseActivity. Many callers
     * here use the result directly, so they need such a host.
     */
    public BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return (BaseActivity)activity;
        } else {
            return null;
        }
    }

    public CustomToolbarActivity getCustomToolbarActivity() {
        LogUtils.LOGD(TAG, "getCustomToolbarActivity ! IS THAT FOR THE LOADING SIGN !?");
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CustomToolbarActivity) {
            return (CustomToolbarActivity)activity;
        } else {
            return null;
        }
    }

    /**
     * Reuses the host's SessionManager. With any other host, or none, it builds a new one on
     * getContext().
     */
    public SessionManager getSession() {
        FragmentActivity activity = getActivity();

        if (activity instanceof BaseActivity) {
            return ((BaseActivity)activity).getSessionManager();
        } else {
            return new SessionManager(getContext());
        }
    }

    /**
     * Volley error handler bound to this fragment. It must be used while the fragment is attached
     * to show anything.
     */
    public class ErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.LOGE(TAG, "ErrorListener = " + error);
            LogUtils.LOGE(TAG, "Log - Error: " + error.getMessage());

            // A detached fragment has no context, so the method returns before stopping the
            // spinner, toasting or showing the banner.
            if (getContext() == null)
                return;

            // The spinner stops. If the host is unreachable, the banner shows. Any other error
            // becomes a long toast with the message, or "Error !" when there is none.
            stopLoadingAnimation();
            if (error.getCause() instanceof ConnectException || error.getCause() instanceof UnknownHostException) {
                showNoConnectionAlert();
            } else if (error.getMessage() != null) {
               Toast.makeText(getContext().getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                LogUtils.LOGE(TAG, "BaseFragment error.getMessage() = " + error.getMessage());
            } else {
            Toast.makeText(getContext().getApplicationContext(), "Error !", Toast.LENGTH_LONG).show();
                LogUtils.LOGE(TAG, "BaseFragment error.getMessage() = " + error.getMessage());

            }
        }

        /**
         * Looks the banner up again in the current host layout rather than trusting the field. A
         * missing host or view throws, and that exception is caught and printed so the error
         * handler itself does not fail.
         */
        public void showNoConnectionAlert() {
            try{
                noConnectionView = getBaseActivity().findViewById(R.id.no_connection);
                noConnectionView.setVisibility(View.VISIBLE);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Gives BaseResponseListener this fragment's hooks. isActive turns false once the fragment is
     * detached from its context.
     */
    public class ResponseListener extends BaseResponseListener<String> {

        @Override
        public boolean isActive() {
            return BaseFragment.this.getContext() != null;
        }

        @Override
        public void stopLoading() {
            BaseFragment.this.stopLoadingAnimation();
        }

        @Override
        public void onError(String error) {
            BaseFragment.this.showError(error);
        }

        @Override
        public void logout() {
            BaseFragment.this.logout();
        }

        @Override
        public void parseResponse(JSONObject response) throws JSONException {
            BaseFragment.this.parseResponse(response);

            // After the subclass parses the reply, the banner is hidden if NetworkUtils reports
            // the device online. Lookup failures are caught and logged.
            if (NetworkUtils.isOnline()){
                try {
                    noConnectionView = getBaseActivity().findViewById(R.id.no_connection);
                    if (noConnectionView != null){
                        noConnectionView.setVisibility(View.GONE);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    LogUtils.LOGE(TAG, exception.toString());
                }
            }
        }
    }

    public void parseResponse(JSONObject response) throws JSONException {
    }

    /**
     * Logs the user ID before the session is cleared, then reports the app status with the
     * connection flag set to false. After that it clears the session and the "AvivaSettings"
     * preferences, stops the beacon foreground mode if the service is running, opens the welcome
     * screen and finishes the host. Every step needs an attached BaseActivity host.
     */
    public void logout() {
        BaseBeaconService.sendLogWriter(0, "LOGIN: " + getSession().getUserID() + " has been logout!");
        LocationManager lm = (LocationManager) getBaseActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean rt2Enabled = SharedPreferencesUtils.getBoolPrefs("rt2", false);
        boolean betaRealTimeCameraEnabled = SharedPreferencesUtils.getBoolPrefs("beta_real_time_camera", false);
        boolean bgServiceEnabled = SharedPreferencesUtils.getBoolPrefs("service_active", false);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getBaseActivity());
        boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();

        // The beacon flag is true when a non-empty "selected_beacon" preference is stored.
        updateAppStatus(false, gps_enabled,
                rt2Enabled,
                betaRealTimeCameraEnabled,
                bgServiceEnabled,
                !SharedPreferencesUtils.getStringPrefs("selected_beacon", "").equals(""),
                notificationsEnabled);


        getSession().clear();

        App.getContext().getSharedPreferences("AvivaSettings", 0). edit().clear().apply();

        if (BaseBeaconService.isMyBeaconServiceRunning(getBaseActivity())) {
            BaseBeaconService.sendIntentToBeaconService(getBaseActivity(), "tddc.ellis_car.action.stopforground", TAG);
        }

        WelcomeActivity.startActivityFromLogin(getBaseActivity());

        if (getActivity() != null) {
            getActivity().finish();
        }



    }



    /**
     * Encodes the seven flags as a string of 0 and 1 digits in parameter order. For example,
     * connexion false, gps true, realTime false, camera false, service true, beacon true and
     * notifications true give "0100111". A record with the battery level is passed to
     * MovementEventsLoaderReceiver only when this string differs from the stored "app_status", or
     * when at least 3,600,000 ms have passed since the stored time. Both preferences are then
     * rewritten.
     */
    public void updateAppStatus(boolean connexion, boolean gps, boolean realTime, boolean betaRealTimeCamera, boolean bgService,
                                boolean selectedUserBeacon,
                                boolean notifications) {
        String last_app_status = SharedPreferencesUtils.getStringPrefs("app_status", "0000000"); // 0000000 is the default app status
        // Defaults to 0, so the very first call always passes the one-hour check.
        long last_time_since_last_time_update_app_status = SharedPreferencesUtils.getLongPrefs("time_since_last_time_update_app_status", 0L);

        String current_status = "" + (connexion ? 1 : 0) + (gps ? 1 : 0) + (realTime ? 1 : 0) + (betaRealTimeCamera ? 1 : 0) + (bgService ? 1 : 0)
                + (selectedUserBeacon ? 1 : 0)
                + (notifications ? 1 : 0);

        if (!last_app_status.equals(current_status) || (System.currentTimeMillis() - last_time_since_last_time_update_app_status) >= 1 * 60 * 60 * 1000) { // store only if the status has changed, or every hour

            final BatteryManager statusBatteryManager;
            statusBatteryManager = (BatteryManager) getBaseActivity().getApplicationContext()
                    .getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a whole percentage.
            final int statusBatteryLevel = statusBatteryManager
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            LogUtils.LOGD(TAG, "Battery is " + statusBatteryLevel + "%");

            LogUtils.LOGD(TAG, "updateAppStatus" + current_status);
            AppStatusData appStatusData = new AppStatusData();
            appStatusData.setTimestamp(System.currentTimeMillis());
            appStatusData.setConnexion(connexion);
            appStatusData.setGps(gps);
            appStatusData.setRealtime(realTime);
            appStatusData.setCamera(betaRealTimeCamera);
            appStatusData.setService(bgService);
            appStatusData.setBeacon(selectedUserBeacon);
            appStatusData.setNotification(notifications);
            appStatusData.setBatteryLevel(statusBatteryLevel);

            MovementEventsLoaderReceiver.addAppStatus(getBaseActivity().getApplicationContext(), appStatusData);

            // Both preferences are saved after the record is queued, so an exception earlier
            // leaves the old values and the next call tries again.
            SharedPreferencesUtils.updateStringPrefs("app_status", current_status);
            SharedPreferencesUtils.updateLongPrefs("time_since_last_time_update_app_status", System.currentTimeMillis());
        }
    }

}
