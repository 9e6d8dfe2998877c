/*
 * Base for dialog fragments that call the network. Requests go to the host BaseActivity and start
 * the host toolbar's progress indicator. Replies come back through the inner ResponseListener to
 * the parseResponse hook that subclasses override, and failures go to ErrorListener. Both
 * listeners can stop the progress indicator and show or hide a no-connection view from the host
 * layout. Helpers that need the host return null or fall back when it is missing or of another
 * type.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.FacebookShareContent;
import com.brasadex.elliscar.ui.common.BaseActivity;
import com.brasadex.elliscar.ui.common.CustomToolbarActivity;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;
import com.brasadex.elliscar.utils.NetworkUtils;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Uses the runtime class name, so a subclass logs under its own name, for example
     * "AddVehicleDialogFragment".
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Looked up in the host activity's layout in onCreate. Each use is wrapped in try/catch, so a
     * host without this view only prints a stack trace.
     */
    View noConnectionView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noConnectionView = getActivity().findViewById(R.id.no_connection);
    }

    public void showToast(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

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

    public void showError(String error) {
        // Messages containing "Code =" are only logged. Any other text is shown to the user in an
        // InfoAlertDialog with an empty title.
        if (error.contains("Code =")) {
            LogUtils.LOGV(TAG, "Error... " + error);
        } else
            new InfoAlertDialog(getActivity(), "", error);
    }

    /**
     * Progress starts with every request and is stopped by ResponseListener.stopLoading or by
     * ErrorListener.
     */
    public <T> void addRequest(Request<T> request) {
        getBaseActivity().addRequest(request);
        startLoadingAnimation();
    }

    public void share(FacebookShareContent shareContent) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof CustomToolbarActivity) {
            ((CustomToolbarActivity) activity).addSharingContent(shareContent);
        }
    }

    /**
     * Returns null when the fragment is detached or the host is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    public CustomToolbarActivity getCustomToolbarActivity() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof CustomToolbarActivity) {
            return (CustomToolbarActivity) activity;
        }
        return null;
    }

    /**
     * Uses the host's SessionManager when the host is a BaseActivity. Otherwise it builds a new
     * one from the application context, which requires an attached fragment.
     */
    public SessionManager getSession() {

        Activity activity = getActivity();

        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getSessionManager();
        }
        LogUtils.LOGD(TAG, "thats what we got");

        return new SessionManager(getActivity().getApplicationContext());
    }

    /**
     * Hook called by ResponseListener with each successful reply; subclasses override it to read
     * the JSON.
     */
    public void parseResponse(JSONObject json) throws JSONException {
        // Do nothing...
    }

    /**
     * Reads the user ID for both log lines before calling clear(). It then sends the beacon
     * service its stop intent, opens the welcome screen and finishes the host.
     */
    public void logout() {
        BaseBeaconService.sendLogWriter(0.0F, "LOGIN: " + getSession().getUserID() + " has been logout!");
        LogUtils.LOGD(TAG, "LOGIN: " + getSession().getUserID() + " has been logout!");
        getSession().clear();
        if (BaseBeaconService.isMyBeaconServiceRunning(getActivity().getApplicationContext()) == false || BaseBeaconService.isMyBeaconServiceRunning(getActivity().getApplicationContext()) == true)

            BaseBeaconService.sendIntentToBeaconService(getActivity().getApplicationContext(), "tddc.ellis_car.action.stopforground", TAG);
        WelcomeActivity.startActivityFromLogin(getActivity().getApplicationContext());
        getActivity().finish();
    }

    /**
     * An inner class, so each instance reaches the fragment that created it. isActive reports
     * false once the fragment has no activity.
     */
    public class ResponseListener extends BaseResponseListener<String> {

        @Override
        public boolean isActive() {
            return getActivity() != null && getActivity().getApplicationContext() != null;
        }

        @Override
        public void stopLoading() {
            stopLoadingAnimation();
        }

        @Override
        public void onError(String errorString) {
            showError(errorString);
        }

        @Override
        public void logout() {
            BaseDialogFragment.this.logout();
        }

        @Override
        public void parseResponse(JSONObject responseJson) throws JSONException {

            // The subclass parses first. The no-connection view is hidden afterwards, and only
            // while the network reports online.
            BaseDialogFragment.this.parseResponse(responseJson);
            if (NetworkUtils.isOnline()) {
                try {
                    noConnectionView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.LOGE(TAG, "ErrorListener = " + error);
            LogUtils.LOGE(TAG, "Log" + "- Error: " + error.getMessage());
            // After detachment the error is still logged, but nothing is shown.
            if (getActivity() == null || getActivity().getApplicationContext() == null) {
                return;
            }
            // A refused connection or an unknown host shows the no-connection view. Every other
            // error only stops the progress indicator.
            if ((error.getCause() instanceof ConnectException) || (error.getCause() instanceof UnknownHostException)) {

                stopLoadingAnimation();

                showNoConnectionAlert();
            } else if (error.getMessage() != null) {
                stopLoadingAnimation();

            } else {
                stopLoadingAnimation();
            }
        }

        private void showNoConnectionAlert() {
            try {
                noConnectionView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
