/*
 * Base screen for app settings. It turns the debug log off once its last activation is more than a
 * week old, wires the rate-the-app and logout buttons, and sends the user to the system
 * notification settings, refreshing through the updateView hook on return. Logout first counts the
 * movement events still stored. If any remain, it sends the beacon service its stop-foreground
 * action, sets a logout preference flag, shows a popup and runs UploadDataTask, which re-reads the
 * store each second and reports progress until the store is empty or the user cancels. The task's
 * completion and the popup's cancel button both end in logout.
 */
package com.brasadex.elliscar.ui.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.movement.MovementDataModelImpl;
import com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver;
import com.brasadex.elliscar.model.preferences.ISettingsModel;
import com.brasadex.elliscar.model.preferences.SettingsModelImpl;
import com.brasadex.elliscar.ui.common.ConfirmAlertDialog;
import com.brasadex.elliscar.utils.NetworkUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public abstract class BaseSettingsFragment extends BaseMainFragment implements View.OnClickListener {
    private static final int NOTIFICATION_SETTINGS_REQUEST_CODE = 12;
    private static final String APP_NOTIFICATION_SETTINGS = "android.settings.APP_NOTIFICATION_SETTINGS";
    private static final String PACKAGE_SCHEME = "package";
    private static final String EXTRA_APP_UID = "app_uid";
    private static final String EXTRA_APP_PACKAGE = "app_package";
    /**
     * Online polling counter. Because it is static, every UploadDataTask and fragment instance
     * shares it. It starts at 1 and is never reset, so in the first task a flush fires on the 14th
     * online pass, when count reaches 15, and then every 15 passes.
     */
    private static Integer count =1;
    /**
     * Number of stored movement events read when logout is confirmed; it sizes the progress bar
     * and is the task's starting total.
     */
    private static Integer lineToSend =10;
    private RelativeLayout evaluateTheAppButton;
    private RelativeLayout popupCancelButton;
    private PopupWindow popupWindow;
    private View popupView;
    private ProgressBar progressBar;
    private ProgressBar loadingProgressBar;
    private TextView uploading_progress;
    private RelativeLayout logoutButton;

    /**
     * Created in onCreate from the fragment's context; the setter can replace it afterwards.
     */
    @Nullable
    private ISettingsModel settingsModel;

    @Nullable
    public ISettingsModel getSettingsModel() {
        return settingsModel;
    }

    public void setSettingsModel(@NonNull final ISettingsModel settingsModel) {
        this.settingsModel = settingsModel;
    }
    /**
     * Event store created when logout is confirmed; UploadDataTask re-reads its event count, so
     * the task must start only after this is set.
     */
    private MovementDataModelImpl model;

    /**
     * Registered on the application context just before the upload task starts and unregistered in
     * onPostExecute; while it is non-null, the task triggers periodic database flushes.
     */
    private MovementEventsLoaderReceiver movementEventsLoaderReceiver;

    /**
     * A reference to the AsyncTask waiting for the remaining movement events to be uploaded before logout.
     */
    private UploadDataTask popupTask;

    /**
     * Example: an activation eight days ago gives a difference above 604800000 ms, so the stored
     * flag is written as false; at six days the stored choice is kept, and
     * isDebugLogShouldBeActive is only logged.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsModel = new SettingsModelImpl(getContext());
        final Long lastTimeDebugLogActivated = settingsModel.getLastTimeDebugLogActivated();
        // debug log stays enabled for one week (604800000 ms)
        final boolean isDebugLogActivatedWithinWeek = System.currentTimeMillis() - lastTimeDebugLogActivated < 604800000L;
        final boolean isDebugLogShouldBeActive = isDebugLogActivatedWithinWeek && settingsModel.getDebugLog();
        if (!isDebugLogActivatedWithinWeek) {
            settingsModel.setDebugLog(false);
        }
        LogUtils.LOGD(TAG, "isLastTimeDebugLogActivatedOldEnough = " + isDebugLogActivatedWithinWeek + "settingsModel.getDebugLog() = " + settingsModel.getDebugLog() + "isDebugLogShouldBeActive = " + isDebugLogShouldBeActive);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened settings fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // initViews must run before setOnClickListener, which attaches this fragment to the
        // buttons it found; updateView then lets subclasses fill in state.
        initViews(view);
        setOnClickListener();
        updateView();
    }

    /**
     * Hook for subclasses, empty here; called after the view is built and again on return from
     * notification settings.
     */
    protected void updateView() {
    }

    /**
     * setOnClickListener uses both of these buttons, so the layout must contain both ids.
     */
    protected void initViews(@NonNull final View view) {
        evaluateTheAppButton = view.findViewById(R.id.setting_rate_the_app);
        logoutButton = view.findViewById(R.id.setting_log_out);
    }

    /**
     * This fragment listens to both buttons, but the abstract class defines no onClick, so
     * subclasses must provide one to dispatch the clicks.
     */
    protected void setOnClickListener() {
        for (final View button : new View[]{evaluateTheAppButton, logoutButton}) {
            button.setOnClickListener(this);
        }
    }

    public void showAppStatusNotificationClick() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings. Change notifications enable");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        setUpNotifications();
    }

    /**
     * The dialog is given LaunchSettingsActivity as its action, which opens the system settings
     * screen.
     */
    private void setUpNotifications() {
        new InfoAlertDialog(getContext(), getString(R.string.fragment_settings_enable_notification),
                getString(R.string.fragment_settings_notifications_dialog_message),
                new LaunchSettingsActivity());
    }

    private class LaunchSettingsActivity implements Runnable {
        @Override
        public void run() {
            openApplicationManagerSettings();
        }
    }

    private void openApplicationManagerSettings() {
        // Tries the per-app notification settings action first; resolveActivity tells whether any
        // activity handles it on this device.
        Intent intent = new Intent(APP_NOTIFICATION_SETTINGS);

        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            // notification settings screen is unavailable, fall back to the app details screen
            final Uri uri = Uri.fromParts(PACKAGE_SCHEME, getContext().getPackageName(), null);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri);
        } else {
            // These extras name this app to the notification settings screen.
            intent.putExtra(EXTRA_APP_PACKAGE, getActivity().getPackageName())
                    .putExtra(EXTRA_APP_UID, getActivity().getApplicationInfo().uid);
        }
        // onActivityResult matches NOTIFICATION_SETTINGS_REQUEST_CODE and calls updateView, so the
        // screen shows any change made in system settings.
        startActivityForResult(intent, NOTIFICATION_SETTINGS_REQUEST_CODE);
    }

    public void evaluateTheAppClick() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings. Open google play");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        openGooglePlay();
    }

    private void openGooglePlay() {
        // Passes this app's own package name to the base activity's Play Store opener.
        final String appPackageName = getContext().getPackageName();
        getBaseActivity().openGooglePlay(appPackageName);
    }
    public void logOutClick() {
        confirmedLogout();
    }
    /**
     * The single parameter is the event count at logout confirmation. Progress values are sent so
     * far, then 1 if online or 0 if offline, then the starting total. The result string is shown
     * in the popup title before logout.
     */
    private class UploadDataTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            int countLineToSend = 0;
            int modelCount = params[0];
            int totalCount = params[0];
            // The count is re-read only while online, so the loop ends once the device is online
            // and the store reports zero events, or when the popup's cancel cancels the task.
            while (modelCount > 0 && !isCancelled()) {
                try {
                    if (!NetworkUtils.isOnline()) {
                        // While offline it publishes the offline state and loops again at once,
                        // without sleeping or re-reading the count.
                        publishProgress(countLineToSend, 0, params[0]);
                    } else {
                        count++;
                        // On every 15th value of the shared counter, and only while the receiver
                        // is registered, it asks for a database flush.
                        if (count % 15 == 0 && movementEventsLoaderReceiver != null) {
                            MovementEventsLoaderReceiver.flushDatabase(App.getContext());
                        }
                        // Waits a second between polls. cancel(true) interrupts this sleep, the
                        // exception is caught, and the loop condition then sees isCancelled.
                        Thread.sleep(1000);
                        modelCount = model.getEventsCount();
                        // Example: the task started with 40 events and 25 remain now, so 15 are
                        // reported as sent.
                        countLineToSend = totalCount - modelCount;
                        if (countLineToSend < 0) {
                            // more events than before: count again from the current amount
                            progressBar.setMax(modelCount);
                            // Example: a total of 40 with 50 stored now gives -10, so the total
                            // becomes 50 and progress restarts at 0; values[2] still carries the
                            // original count.
                            totalCount = modelCount;
                            countLineToSend = 0;
                        }
                        publishProgress(countLineToSend, 1, params[0]);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Task Completed.";
        }

        /**
         * Runs only when the loop ends without cancellation, since AsyncTask skips onPostExecute
         * for cancelled tasks; that is why the cancel button calls logout itself.
         */
        @Override
        protected void onPostExecute(String result) {

            // Clears the logout flag set in confirmedLogout, then the popup closes and the
            // receiver is released.
            SharedPreferencesUtils.updateBoolPrefs("tddc.ellis_car.service_status.logout",false);
            progressBar.setVisibility(View.GONE);
            uploading_progress.setText(result);
            popupWindow.dismiss();
            // The null check and reset keep the receiver from being unregistered twice and let a
            // later logout register a fresh one.
            if (movementEventsLoaderReceiver != null) {
                App.getContext().unregisterReceiver(movementEventsLoaderReceiver);
                movementEventsLoaderReceiver = null;
            }

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings. Log out");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            logout();
        }

        @Override
        protected void onPreExecute() {
            uploading_progress.setText(App.getContext().getResources().getString(R.string.fragment_settings_logout_popup_title));
        }

        /**
         * Example: values (15, 1, 40) switch from the spinning loader to the bar and show the
         * title followed by (15/40); (0, 1, 40) keeps the plain title and the loader; a values[1]
         * of 0 shows the no-connection text.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[1] == 1) {
                if (values[0] <= 0) {
                    uploading_progress.setText(App.getContext().getResources().getString(R.string.fragment_settings_logout_popup_title));
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    uploading_progress.setText(App.getContext().getResources().getString(R.string.fragment_settings_logout_popup_title) + " (" + values[0] + "/" + values[2] + ")");
                    progressBar.setProgress(values[0]);
                }
            } else {
                uploading_progress.setText(App.getContext().getResources().getString(R.string.no_connexion_found));
            }
        }
    }

    /**
     * Nothing happens until the user confirms, and the action is dropped if the fragment is no
     * longer attached to an activity.
     */
    private void confirmedLogout() {
        new ConfirmAlertDialog(getContext(), "",
                getString(R.string.fragment_settings_quit_confirm),
                new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            model = new MovementDataModelImpl(getContext());
                            // With zero stored events, logout happens at once without a popup.
                            lineToSend = model.getEventsCount();
                            if (lineToSend > 0) {
                                // The stop-foreground action is sent only when the beacon service
                                // is running.
                                if (BaseBeaconService.isMyBeaconServiceRunning(getActivity())) {
                                    BaseBeaconService.sendIntentToBeaconService(App.getContext(), "tddc.ellis_car.action.stopforground", TAG);
                                }
                                // The logout preference flag stays true until onPostExecute clears
                                // it.
                                SharedPreferencesUtils.updateBoolPrefs("tddc.ellis_car.service_status.logout",true);
                                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                                layoutInflater.inflate(R.layout.dialog_layout, null);
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                popupView = inflater.inflate(R.layout.logout_db_dump, null);
                                popupCancelButton = popupView.findViewById(R.id.popup_cancel_button);
                                progressBar = (ProgressBar) popupView.findViewById(R.id.logout_popup_progressBar);
                                loadingProgressBar = (ProgressBar) popupView.findViewById(R.id.logout_popup_loading);
                                uploading_progress = (TextView) popupView.findViewById(R.id.logout_popup_title);
                                progressBar.setMax(10);
                                // The popup is focusable and not closed by outside touches, so it
                                // stays up until the task finishes or cancel is pressed. It is
                                // centred over settings_layout_view, which the host activity must
                                // contain.
                                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                                popupWindow.showAtLocation((View) getActivity().findViewById(R.id.settings_layout_view), Gravity.CENTER, 0, 0);
                                popupWindow.setOutsideTouchable(false);
                                // The bar's maximum equals the event count, so each setProgress
                                // value maps directly to events sent.
                                progressBar.setMax(lineToSend);
                                LogUtils.LOGD(TAG, "SERVICE_STATUS.LOGOUT = " + SharedPreferencesUtils.getBoolPrefs("tddc.ellis_car.service_status.logout",false));
                                // Registered before the task starts because the task only flushes
                                // while this field is non-null; the null check avoids a second
                                // registration.
                                if (movementEventsLoaderReceiver == null) {
                                    IntentFilter filter = new IntentFilter("com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.FLUSH_DATA_BASE");
                                    movementEventsLoaderReceiver = new MovementEventsLoaderReceiver();
                                    App.getContext().registerReceiver(movementEventsLoaderReceiver, filter);
                                }
                                // popupTask is stored before the cancel listener is set, so the
                                // listener can cancel it.
                                popupTask = new UploadDataTask();
                                popupTask.execute(lineToSend);
                                popupCancelButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // Cancelling skips onPostExecute, so this path records the
                                        // analytics event and logs out on its own.
                                        popupWindow.dismiss();
                                        // Stop the AsyncTask if it is still executing
                                        if (popupTask != null) {
                                            popupTask.cancel(true);
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings. Log out");
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                        logout();
                                    }
                                });
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings. Log out");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                logout();
                            }
                        }
                    }
                });
    }

   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NOTIFICATION_SETTINGS_REQUEST_CODE) {
            updateView();
        }
    }
}
