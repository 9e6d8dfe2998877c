/*
 * Serves as the base for broadcast receivers that, on each accepted broadcast, refresh weak
 * handles to the context, a settings model and a data model from the subclass, then pass control
 * to the subclass's action. Subclasses call upload(), which checks an error cool-down, a live
 * context or data model, connectivity and the Wi-Fi-only and roaming settings. If all pass, it
 * asks uploadIfNeed for a Volley request and queues it. Success goes through UploadListener, which
 * marks the uploaded rows as sent, clears them and may call upload() again, so uploads chain one
 * after another. Failure goes through ErrorListener, which sets the rows back to inserted and
 * stores the error time that restarts the cool-down.
 */
package com.brasadex.elliscar.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.model.appStatus.objects.AppStatusData;
import com.brasadex.elliscar.model.common.IBaseDBModel;
import com.brasadex.elliscar.model.common.objects.DBObject;
import com.brasadex.elliscar.model.inattention.objects.InattentionEvent;
import com.brasadex.elliscar.model.movement.IMovementDataModel;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.model.movement.objects.TripAnalyzeEvent;
import com.brasadex.elliscar.model.preferences.ISettingsModel;
import com.brasadex.elliscar.model.preferences.SettingsModelImpl;
import com.brasadex.elliscar.utils.NetworkUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the database model type that the subclass builds in getDataModel and receives in action and
 * uploadIfNeed.
 */
public abstract class BaseBroadcastReceiver<T extends IBaseDBModel> extends BroadcastReceiver {

    /**
     * Built from the runtime class, so log lines and the Volley request tag name the concrete
     * subclass rather than this base class.
     */
    private final String TAG = this.getClass().getSimpleName();
    private WeakReference<Context> context;
    private WeakReference<T> dataModel;
    private WeakReference<ISettingsModel> settings;
    private CountDownTimer connectingTimer = null;
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

        // The broadcast is dropped only when the beacon service is not running and the logout
        // preference is false or unset; either condition alone lets it through.
        if (!BaseBeaconService.isMyBeaconServiceRunning(context) &&
                !SharedPreferencesUtils.getBoolPrefs("tddc.ellis_car.service_status.logout", false)) {
            return;
        }

        logConnectivityStatus(context, intent);

        // A new settings model is built on every accepted broadcast, replacing the previous
        // handle. The data model below is instead reused for as long as it is still reachable.
        this.context = new WeakReference<>(context);
        settings = new WeakReference<>(new SettingsModelImpl(context));

        WeakReference<T> dataModelWeakReference = getDataModelWeakReference(context);

            action(intent, this.context, dataModelWeakReference);

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error occured in onReceive of BaseBroadcastReceiver ! e = " + e.getMessage());
        }
    }

    private void logConnectivityStatus(Context context, Intent intent) {
        // Only connectivity-change broadcasts are written to the service log, and only while that
        // log writer exists.
        if (intent.getAction().equals(ACTION_CONNECTIVITY_CHANGE)) {
            if (BaseBeaconService.log != null) {
                final String statusLine = "The connectivity has just changed to " + NetworkUtils.getConnectivityStatusAsString();
                BaseBeaconService.sendLogWriter(-1, statusLine);
            }
        }
    }

    /**
     * Calls the subclass factory only when no handle exists yet or its referent has been
     * collected.
     */
    private WeakReference<T> getDataModelWeakReference(Context context) {
        if (dataModel == null || dataModel.get() == null) {
            dataModel = new WeakReference<>(getDataModel(context));
        }
        return dataModel;
    }

    /**
     * Rebuilds the settings model from the stored context when it has been collected. Before the
     * first broadcast, or once the context is also gone, this returns null or a cleared reference,
     * so callers check both the reference and what it holds.
     */
    protected WeakReference<ISettingsModel> getSettingsModelWeakReference() {
        if (settings == null || settings.get() == null) {
            if (context != null) {
                Context c = context.get();
                if (c != null) {
                    settings = new WeakReference<>(new SettingsModelImpl(c));
                }
            }
        }
        return settings;
    }

    public void upload() {

        LogUtils.LOGD(TAG, "isLastErrorOldEnough = " + isLastErrorOldEnough() + ", " +
                "isDataModelAndContextReady = " + isDataModelAndContextReady() + ", " +
                "isOnline = " + NetworkUtils.isOnline());

        // Each check logged above runs again here, and isDataModelAndContextReady may replace
        // dataModel as a side effect.
        if (isLastErrorOldEnough() && isDataModelAndContextReady() && NetworkUtils.isOnline()) {
            LogUtils.LOGD(TAG, "UPLOAD upload() movementEvents Trying to empty database !! ");
            // This reads: on Wi-Fi, or (not Wi-Fi-only and (not roaming or roaming allowed)).
            // For example, Wi-Fi-only on mobile data gives false, roaming or not; any Wi-Fi
            // connection gives true.
            if (NetworkUtils.isWiFi() || (!getOnlyWiFiMode() && (!NetworkUtils.isRoaming() || isRoamingAllowed()))) {

                // Passes the fields, not fresh locals, so a data model rebuilt by the readiness
                // check is the one used. A null result means there is nothing to send, and nothing
                // is queued.
                Request request = uploadIfNeed(context, dataModel);
                if (request != null) {
                    addRequest(request);
                }
            }
        }
    }

    public void addRequest(Request request) {
        // Requests go to the app-wide Volley provider under this receiver's tag.
        App.getInstance().getVolleyProvider().addRequest(request, TAG);
    }

    /**
     * Returns false when no settings model is available, so upload() does nothing until settings
     * can be read. For example, with a 60 s cool-down, an error stored 30 s ago gives 30000 >
     * 60000, which is false, and upload() skips.
     */
    private boolean isLastErrorOldEnough() {

        WeakReference<ISettingsModel> settingsModelWeakReference = getSettingsModelWeakReference();
        boolean isLastErrorOldEnough = false;
        if (settingsModelWeakReference != null) {
            ISettingsModel settingsModel = settingsModelWeakReference.get();
            if (settingsModel != null) {
                Date lastErrorTime = settingsModel.getLastErrorTime();
                isLastErrorOldEnough = (Calendar.getInstance().getTimeInMillis() - lastErrorTime.getTime()) > BaseConstants.NETWORK_REQUESTS.ERROR_COOL_DOWN;
                if (!isLastErrorOldEnough) {
                    LogUtils.LOGD(TAG, "CAUTION isLastErrorOldEnough UPLOAD IS NOT READY: " + (Calendar.getInstance().getTimeInMillis() - lastErrorTime.getTime()) + " < ERROR_COOL_DOWN !! So We wait a bit more...");
                }
            }
        }
        return isLastErrorOldEnough;
    }


    /**
     * Returns true when either the context or the data model is alive. If the context is alive but
     * the model was collected, the model is rebuilt from the context. The result uses the flags
     * read before that rebuild, which does not change it, because the live context already makes
     * it true.
     */
    private boolean isDataModelAndContextReady() {
        boolean isDataModelEnable = isWeakReferenceEnable(dataModel);
        boolean isContextEnabled = isWeakReferenceEnable(context);
        LogUtils.LOGD(TAG, "dataModelEnable = " + isDataModelEnable + ", contextEnable = " + isContextEnabled + ", dataModel = " + dataModel + ", context = " + context);

        if (isContextEnabled && !isDataModelEnable) {
            dataModel = new WeakReference<>(getDataModel(context.get()));
        }
        return isDataModelEnable || isContextEnabled;
    }

    /**
     * A null reference and a cleared referent both count as not enabled.
     */
    private boolean isWeakReferenceEnable(WeakReference weakReferenceObject) {
        boolean isWeakReferenceEnable = false;
        if (weakReferenceObject != null) {
            Object object = weakReferenceObject.get();
            isWeakReferenceEnable = object != null;
        }
        return isWeakReferenceEnable;
    }

    /**
     * Defaults to false when settings are unavailable, so the Wi-Fi-only restriction is not
     * applied.
     */
    private boolean getOnlyWiFiMode() {
        WeakReference<ISettingsModel> settingsModelWeakReference = getSettingsModelWeakReference();
        boolean isOnlyWiFiMode = false;
        if (settingsModelWeakReference != null) {
            ISettingsModel settingsModel = settingsModelWeakReference.get();
            if (settingsModel != null) {
                isOnlyWiFiMode = settingsModel.getOnlyWiFiMode();
            }
        }
        return isOnlyWiFiMode;
    }

    /**
     * Defaults to true when settings are unavailable, so roaming alone does not block an upload.
     */
    private boolean isRoamingAllowed() {
        WeakReference<ISettingsModel> settingsModelWeakReference = getSettingsModelWeakReference();
        boolean isAllowRoamingMode = true;
        if (settingsModelWeakReference != null) {
            ISettingsModel settingsModel = settingsModelWeakReference.get();
            if (settingsModel != null) {
                isAllowRoamingMode = settingsModel.getAllowRoaming();
            }
        }
        return isAllowRoamingMode;
    }

    /**
     * The listener keeps the settings model directly rather than through the weak handle, so it
     * stays reachable until the response arrives.
     */
    protected Response.ErrorListener getErrorListener(DBObject[] movementObjects, IMovementDataModel movementDataModel) {
        return new ErrorListener(getSettingsModelWeakReference().get(), movementDataModel, movementObjects);
    }

    protected <E> Response.Listener<E> getListener(DBObject[] movementObjects, IMovementDataModel movementDataModel) {
        return new UploadListener<E>(movementObjects, movementDataModel, getSettingsModelWeakReference().get());
    }

    /**
     * Reverts the status of the rows in a failed upload so they can be picked up again later.
     */
    private class ErrorListener implements Response.ErrorListener {

        private ISettingsModel settingsModel;
        private IMovementDataModel dbModel;

        private DBObject[] objects;

        public ErrorListener(ISettingsModel settingsModel, IMovementDataModel dbModel, DBObject[] objects) {
            this.settingsModel = settingsModel;
            this.dbModel = dbModel;
            this.objects = objects;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.LOGD(TAG, "ErrorListener The Movement data could not be sent so back to status 0 ! Error = " + error.getMessage());
            // The array's runtime type chooses the path. Every movement event in the array is
            // reverted, but for the other types only the first element is.
            if (objects instanceof MovementEvent[]) {
                dbModel.updateMovementEventsStatus((MovementEvent[]) objects, BaseConstants.EVENT_STATUS.STATUS_INSERTED);
            } else if (objects instanceof TripAnalyzeEvent[]) {
                dbModel.updateAnalysisEventStatus((TripAnalyzeEvent) objects[0], BaseConstants.EVENT_STATUS.STATUS_INSERTED);
            } else if (objects instanceof InattentionEvent[]) {
                dbModel.updateInattentionEventStatus((InattentionEvent) objects[0], BaseConstants.EVENT_STATUS.STATUS_INSERTED);
            } else if (objects instanceof AppStatusData[]) {
                dbModel.updateAppStatusEventStatus((AppStatusData) objects[0], BaseConstants.EVENT_STATUS.STATUS_INSERTED);
            }
            FirebaseCrashlytics.getInstance().recordException(error);

            // This timestamp is what isLastErrorOldEnough compares against, so it blocks further
            // uploads until the cool-down has passed.
            if (settingsModel != null)
                settingsModel.setLastErrorTime(Calendar.getInstance().getTime());
        }
    }

    /**
     * Handles successful uploads, then decides whether to chain another upload() call.
     */
    private class UploadListener<E> extends BaseResponseListener<E> {
        private DBObject[] dbObjects;
        private IMovementDataModel movementDataModel;
        private ISettingsModel settingsModel;

        private UploadListener(DBObject[] dbObjects, IMovementDataModel movementDataModel, ISettingsModel settingsModel) {
            this.dbObjects = dbObjects;
            this.movementDataModel = movementDataModel;
            this.settingsModel = settingsModel;
        }

        @Override
        public boolean isActive() {
            // Uses the same readiness check as upload(), which may also rebuild the data model.
            return isDataModelAndContextReady();
        }

        @Override
        public void stopLoading() {
        }

        @Override
        public void onError(String error) {
            LogUtils.LOGD(TAG, "ERROR !! UploadListener ! Could not upload Movement data (mouvemet/analysis/inattention) !! onError = " + error);
        }

        @Override
        public void logout() {
            BaseBroadcastReceiver.this.logout(context.get());
        }

        @Override
        public void parseResponse(JSONObject jsonObject) throws JSONException {
            // Rows are marked sent before they are cleared from the store, and then the remaining
            // counts are read.
            if (dbObjects instanceof MovementEvent[]) {
                movementDataModel.updateMovementEventsStatus((MovementEvent[]) dbObjects, BaseConstants.EVENT_STATUS.STATUS_SENT);
                movementDataModel.clearMovementEvents((MovementEvent[]) dbObjects);
                LogUtils.LOGD(TAG, "UPLOAD CONTINUE continuing the infinite Cycle for MovementEvent!");

                int movementEventsCount = movementDataModel.getMovementEventsCount();
                int analyzeEventsCount = movementDataModel.getAnalyzeEventsCount();
                int inattentionEventsCount = movementDataModel.getInattentionEventsCount();

                // More than 10 movement events still queued starts another upload straight away.
                // For example, 11 triggers one and 10 does not.
                if (movementEventsCount > 10) {
                    LogUtils.LOGD(TAG, "Upload because there are more than 10 MovementEvent !");
                    upload();
                } else {
                    // Analyses and inattention events are only chained once no movement events
                    // remain. For example, 0 movement events and 1 analysis gives true. If neither
                    // case applies, the chain stops until the next call to upload().
                    boolean canSendAnalyze = movementEventsCount == 0 && (analyzeEventsCount > 0 || inattentionEventsCount > 0);
                    // Compares the timestamp of the first event returned by readMovementEvents
                    // with the maximum allowed wait, reading the events twice. With no movement
                    // events left, this is false.
                    boolean isOldestEventOverdue = movementDataModel.readMovementEvents().length > 0 && System.currentTimeMillis() - movementDataModel.readMovementEvents()[0].getTimestamp() > BaseConstants.TIME.MAX_TIME_ACCEPTABLE_FOR_NOT_UPLOADING;
                    if (canSendAnalyze) {
                        BaseBeaconService.sendLogWriter(-1, "Upload because there are still some analyses or inattention to send !");
                        LogUtils.LOGD(TAG, "Upload because there are still some analyses or inattention to send !");
                        upload();
                    } else if (isOldestEventOverdue) {
                        LogUtils.LOGD(TAG, "Upload because it has been more than 15 seconds since last upload !");
                        BaseBeaconService.sendLogWriter(-1, "Upload because it has been more than 15 seconds since last upload !");
                        upload();
                    }
                }
            } else if (dbObjects instanceof TripAnalyzeEvent[]) {
                // Each of these single-event paths handles only the first element, then always
                // calls upload(), leaving uploadIfNeed to decide whether anything else is left to
                // send.
                movementDataModel.updateAnalysisEventStatus((TripAnalyzeEvent) dbObjects[0], BaseConstants.EVENT_STATUS.STATUS_SENT);
                movementDataModel.clearAnalysisEvent(((TripAnalyzeEvent) dbObjects[0]).getEventID());
                LogUtils.LOGD(TAG, "Upload an ANALYSIS Event !");
                BaseBeaconService.sendLogWriter(-1, "Upload an ANALYSIS Event !");
                upload();
            } else if (dbObjects instanceof InattentionEvent[]) {
                movementDataModel.updateInattentionEventStatus((InattentionEvent) dbObjects[0], BaseConstants.EVENT_STATUS.STATUS_SENT);
                movementDataModel.clearInattentionEvent(((InattentionEvent) dbObjects[0]).getEventID());
                BaseBeaconService.sendLogWriter(-1, "Upload an INATTENTION Event !");
                LogUtils.LOGD(TAG, "Upload an INATTENTION Event !");
                upload();
            } else if (dbObjects instanceof AppStatusData[]) {
                movementDataModel.updateAppStatusEventStatus((AppStatusData) dbObjects[0], BaseConstants.EVENT_STATUS.STATUS_SENT);
                movementDataModel.clearAppStatusEvent(((AppStatusData) dbObjects[0]).getEventID());
                BaseBeaconService.sendLogWriter(-1, "Upload an INATTENTION Event !");
                LogUtils.LOGD(TAG, "Upload an INATTENTION Event !");
                upload();
            }
        }

    }

    /**
     * Clears the session. The stop-foreground intent is sent only when the beacon service is
     * running.
     */
    private void logout(Context context) {
        BaseBeaconService.sendLogWriter(-2, "LOGOUT REQUESTED !");
        LogUtils.LOGD(TAG, "LOGOUT REQUESTED !");
        SessionManager sessionManager = new SessionManager(context);
        // The session is cleared before the foreground-stop intent is sent to the service.
        sessionManager.clear();

        if (BaseBeaconService.isMyBeaconServiceRunning(context)) {
            BaseBeaconService.sendIntentToBeaconService(context, "tddc.ellis_car.action.stopforground", TAG);
        }
    }

    /**
     * May return null before the first accepted broadcast.
     */
    public WeakReference<T> getDataModel() {
        return dataModel;
    }

    /**
     * Builds the next upload request from the stored handles. Returning null means nothing is
     * queued.
     */
    public abstract Request uploadIfNeed(WeakReference<Context> context, WeakReference<T> dataModel);

    public WeakReference<Context> getContext() {
        return context;
    }

    /**
     * Factory that is called whenever the data-model handle is missing or has been collected.
     */
    public abstract T getDataModel(Context con);

    /**
     * Called once per accepted broadcast, after the context and settings handles have been
     * refreshed.
     */
    public abstract void action(Intent intent, WeakReference<Context> context, WeakReference<T> dataModel);

    protected void parseResponse(JSONObject jsonObject) throws JSONException {
    }
}
