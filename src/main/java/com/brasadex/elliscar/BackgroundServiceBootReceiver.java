/*
 * Broadcast receiver that, when the saved session has both the service and user login enabled,
 * logs in again with the stored user ID and password. On a response whose Error flag is false, it
 * starts the beacon service in the foreground. When offline it registers a connectivity receiver
 * that retries the login once the device is online and then unregisters itself. Failures are only
 * recorded to Crashlytics.
 */
package com.brasadex.elliscar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.api.LoginRequest;
import com.brasadex.elliscar.common.BaseBroadcastReceiver;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.common.IBaseDBModel;
import com.brasadex.elliscar.utils.NetworkUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BackgroundServiceBootReceiver extends BaseBroadcastReceiver<IBaseDBModel> {

    private static final String TAG = "BackgroundServiceBootReceiver";


    /**
     * The three base-class hooks are empty; this receiver overrides onReceive directly and does
     * its work there.
     */
    @Override
    public IBaseDBModel getDataModel(final Context context) {
        return null;
    }

    @Override
    public StringRequest uploadIfNeed(final WeakReference<Context> context,
                                      final WeakReference<IBaseDBModel> iDBModel) {
        return null;
    }

    @Override
    public void action(final Intent intent, final WeakReference<Context> context,
                       final WeakReference<IBaseDBModel> iDBModel) {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent's action is not read, so any broadcast delivered here triggers the same
        // check.
        final SessionManager sessionManager = new SessionManager(context);

        if (!sessionManager.isServiceEnable() || !sessionManager.isUserLoginEnable()) {
            return;
        }

        if (NetworkUtils.isOnline()) {
            login(context);
        } else {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context because a context handed to a manifest
            // receiver cannot register receivers, and this receiver has to outlive the current
            // broadcast.
            context.getApplicationContext().registerReceiver(new LocalConnectionBroadcastReceiver(), filter);
        }
    }

    private void login(Context context) {
        final SessionManager sessionManager = new SessionManager(context);
        String username = sessionManager.getUserID();
        String password = sessionManager.getPassword();

        checkLoginValidity(context, username, password);
    }

    /**
     * Does nothing when either value is empty, so a missing stored credential silently skips the
     * login and the service is not started.
     */
    protected void checkLoginValidity(Context context, String contractNumber, String password) {

        if ((!TextUtils.isEmpty(contractNumber)) && (!TextUtils.isEmpty(password))) {
            LogUtils.LOGV(TAG, "Starting the login with contract number = " + contractNumber);
            final LoginRequest request = new LoginRequest(new ResponseListener(context), new ErrorListener());

            request.setUser(contractNumber, password);

            // Queued on the shared Volley provider under this class's tag; the result arrives on
            // ResponseListener or ErrorListener.
            App.getInstance().getVolleyProvider().addRequest(request, TAG);
        }
    }

    private void launchService(Context context) {
        LogUtils.LOGD("BackgroudServiceBoot", "Start BEACON Intent from restart phone with context = " + context);
        final Intent intent = new Intent(context, BaseBeaconService.class);
        intent.setAction("tddc.ellis_car.action.startforground");
        // ContextCompat uses startForegroundService on Android 8 and later, so the service must
        // call startForeground soon after it starts.
        ContextCompat.startForegroundService(context, intent);
    }

    private class ResponseListener implements Response.Listener<String> {
        private Context context;

        private ResponseListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject mainObject = new JSONObject(response);
                // getBoolean throws if the key is missing or the body is not JSON; that lands in
                // the catch and is recorded, and the service is not started.
                boolean error = mainObject.getBoolean("Error");
                if (error) {
                    final String errorMessage = mainObject.getString("Message");
                    LogUtils.LOGV(TAG, "Error in gpsSend..." + errorMessage);
                } else {
                    launchService(context);
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
           }
        }
    }

    private class ErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private class LocalConnectionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isOnline()) {
                // Unregistering before the login keeps a later connectivity change from starting a
                // second login.
                context.unregisterReceiver(this);
                login(context);
            }
        }
    }
}
