/*
 * Queues log entries through an app-internal broadcast and uploads them in batches. putLogData
 * wraps a LogData in an intent limited to this app's package. onReceive keeps the context weakly
 * and inserts the entry into a fresh data model. When a context or model is reachable and the
 * device is online, upload picks a batch, marks it status 1 and queues a Volley request built by
 * sendLogs. The success listener marks the batch 2, clears it and calls upload again, while the
 * Volley error listener sets it back to 0.
 */
package com.brasadex.elliscar.model.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.LogInsertRequest;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.common.objects.DBObject;
import com.brasadex.elliscar.model.log.objects.LogData;
import com.brasadex.elliscar.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInsertBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = getClass().getSimpleName();

    /**
     * Action that onReceive filters on; sendIntent also pins the package, so the broadcast goes
     * only to this app.
     */
    public static final String ADD_LOG_ACTION_NAME = "com.brasadex.elliscar.model.log.LogInsertBroadcastReceiver.ADD_LOG";
    /**
     * Extra key under which the Serializable LogData travels in the intent.
     */
    private static final String LOG_KEY = "log_key";

    private static final Object SYNC_OBJECT = new Object();

    /**
     * Set on each matching onReceive; isAvailable reports false for it while it is null or
     * cleared.
     */
    private WeakReference<Context> context;
    /**
     * Assigned only inside isAvailable, which rebuilds it from the context when it is empty.
     */
    private WeakReference<ILogDataModel> logDataModel;

    /**
     * Static, so every receiver instance shares it; upload writes it under SYNC_OBJECT just before
     * it queues a request.
     */
    private static long lastUploadTime;

    private static Intent getLogDataIntent(LogData logData) {
        return new Intent(ADD_LOG_ACTION_NAME).putExtra(LOG_KEY, logData);
    }

    public static void putLogData(Context context, LogData logData) {
        sendIntent(context, getLogDataIntent(logData));
    }

    private static void sendIntent(Context context, Intent intent) {
        // Restricting the broadcast to the app's own package keeps other apps from receiving the
        // log extras.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private ILogDataModel getDataModel(Context context) {
        // Builds a new model on every call, so action never reuses one across broadcasts.
        return new LogDataModelImpl(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The context is stored before action runs because action reads
        // it back through the weak reference.
        if (intent.getAction().equals(ADD_LOG_ACTION_NAME)) {
            this.context = new WeakReference<>(context);
            action(intent);
        }
    }

    public void action(Intent intent) {
        ILogDataModel dataModel = getDataModel(context.get());
        addLog(dataModel, intent);

    }

    /**
     * Returns null unless the model counts more than 100 entries, or the first entry read is over
     * 30000 ms old or has a time that does not parse. For example, an entry stamped 31 s ago gives
     * 31000 > 30000, so it uploads. The
     * batch is set to status 1 before the request is built. The listeners later move it to 0 on
     * failure or 2 on success.
     */
    private Request uploadIfNeed(WeakReference<Context> contextWeakReference,
                                 WeakReference<ILogDataModel> logDataModelWeakReference) {
        Context context = contextWeakReference.get();
        if (context != null) {
            ILogDataModel logDataModel = logDataModelWeakReference.get();
            if (logDataModel != null) {
                int logDataCount = logDataModel.getCount();
                LogUtils.LOGD(TAG, "In the DB there are logDataCount remaining = " + logDataCount);
                List<LogData> logDataArray = logDataModel.readLogData();
                if (!logDataArray.isEmpty()) {
                    // Only the first entry returned by readLogData decides the age check. A null
                    // from strToDate makes isDiffInTime true, forcing an upload.
                    Date firstTime = strToDate(logDataArray.get(0).getTime());
                    boolean isDiffInTime = firstTime == null
                            || new Date().getTime() - firstTime.getTime() > 30000L;

                    if (logDataCount > 100 || isDiffInTime) {
                        logDataModel.updateLogDataStatus(logDataArray.toArray(new LogData[logDataArray.size()]), 1);
                        return sendLogs(logDataArray, logDataModel, context);
                    }
                }

            }
        }

        return null;
    }

    private Date strToDate(String str) {
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe. Text must
        // match this exact field order to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = null;
        try {
            d = sdf.parse(str);
        } catch (ParseException e) {
            // On failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }

        return d;
    }

    private LogInsertRequest sendLogs(List<LogData> logDataArray, ILogDataModel logDataModel,
                                      Context context) {
        // both listeners share the same array instance
        LogData[] logDatas = new LogData[logDataArray.size()];
        // Because logDatas is sized to the list, each toArray call fills and returns that same
        // array rather than allocating a new one.
        return LogInsertRequest.createLogInsertRequest(logDataArray,
                getListener(logDataArray.toArray(logDatas), logDataModel),
                getErrorListener(logDataArray.toArray(logDatas), logDataModel)
        );
    }

    private void addLog(ILogDataModel logDataModel, Intent intent) {
        // Null when the extra is absent, in which case nothing is inserted.
        LogData logData = (LogData) intent.getSerializableExtra(LOG_KEY);

        if (logData != null && logDataModel != null) {
            logDataModel.insert(logData);
        }
    }

    public WeakReference<Context> getContext() {
        return context;
    }

    public void upload() {
        LogUtils.LOGD(TAG, "UPLOAD upload() logEvents Trying to empty database !! ");
        // Needs a live context or model plus network; otherwise it only logs a debug message and
        // queues nothing.
        if (isAvailable() && NetworkUtils.isOnline()) {
            Request logRequest = uploadIfNeed(context, logDataModel);
            if (logRequest != null) {
                // The lock covers both the timestamp write and the enqueue, so concurrent upload
                // calls perform the pair one at a time.
                synchronized (SYNC_OBJECT) {
                    lastUploadTime = System.currentTimeMillis();
                    addRequest(logRequest);
                }
            }
        } else {
            LogUtils.LOGD(TAG, "is " + (isAvailable() ? "" : "NOT") + " available OR " + (NetworkUtils.isOnline() ? "" : "NOT") + " Online !... so cannot upload ! ");
        }
    }

    public void addRequest(Request logRequest) {
        LogUtils.LOGD(TAG, "addRequest: " + logRequest.getUrl() + " req = " + logRequest);
        // Queued on the app-wide Volley provider, tagged with this class's simple name.
        App.getInstance().getVolleyProvider().addRequest(logRequest, TAG);
    }

    private boolean isAvailable() {
        boolean dataModelEnable = isWeakReferenceEnable(logDataModel);
        boolean contextEnable = isWeakReferenceEnable(context);
        LogUtils.LOGD(TAG, "contextEnable = " + contextEnable + " AND !dataModelEnable = " + !dataModelEnable);

        // When the context survives but the model was collected or never made, a new model is
        // built from that context.
        if (contextEnable && !dataModelEnable) {
            LogUtils.LOGD(TAG, "So logDataModel is null, so let's define it !");
            logDataModel = new WeakReference<ILogDataModel>(getDataModel(context.get()));
        }

        // True when either reference still holds an object, so a live context alone is enough.
        return isWeakReferenceEnable(logDataModel) || contextEnable;
    }

    private boolean isWeakReferenceEnable(WeakReference reference) {
        return reference != null && reference.get() != null;
    }

    protected Response.ErrorListener getErrorListener(DBObject[] dbObjects, ILogDataModel dbModel) {
        return new ErrorListener(dbModel, dbObjects);
    }

    private class ErrorListener implements Response.ErrorListener {

        private ILogDataModel dbModel;
        private DBObject[] objects;

        public ErrorListener(ILogDataModel dbModel, DBObject[] objects) {
            this.dbModel = dbModel;
            this.objects = objects;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Batches built by sendLogs pass this check because they arrive as LogData[]; any
            // other array type is left untouched.
            if (objects instanceof LogData[]) {
                LogUtils.LOGE(TAG, "ERROR ! Log could not be sent !! e = " + error);
                error.printStackTrace();
                // Status 0 replaces the status 1 that uploadIfNeed set before sending.
                dbModel.updateLogDataStatus((LogData[]) objects, 0);
            }
        }
    }

    private <E> Response.Listener<E> getListener(DBObject[] object, ILogDataModel dbModel) {
        return new UploadListener<E>(object, dbModel);
    }

    private class UploadListener<E> extends BaseResponseListener<E> {

        private DBObject[] dbObjects;
        private ILogDataModel dbModel;

        private UploadListener(DBObject[] dbObjects, ILogDataModel logDataModel) {
            this.dbObjects = dbObjects;
            this.dbModel = logDataModel;
        }

        @Override
        public void stopLoading() {

        }

        @Override
        public boolean isActive() {
            // Delegates to isAvailable, which may rebuild the data model as a side effect.
            return LogInsertBroadcastReceiver.this.isAvailable();
        }

        @Override
        public void onError(String message) {
            LogUtils.LOGD(TAG, "onError: " + message);
            // Unlike the Volley error path, this message-level error deletes the batch rows
            // instead of resetting their status.
            dbModel.delete(dbObjects);
        }

        @Override
        public void logout() {
            LogInsertBroadcastReceiver.this.logout(context.get());
        }

        @Override
        public void parseResponse(JSONObject response) throws JSONException {
            // because all logData have been uploaded on Server
            dbModel.updateLogDataStatus((LogData[]) dbObjects, 2);
            // The casts rely on dbObjects being the LogData[] that sendLogs created. Status 2 is
            // written before the rows are cleared.
            dbModel.clearLogData((LogData[]) dbObjects);
            //Try uploading again if some logEvents has been restored during the previous upload :
            LogInsertBroadcastReceiver.this.upload();
        }
    }

    private void logout(Context context) {
        // Clears the stored session first, then asks a running beacon service to leave the
        // foreground through the action string.
        new SessionManager(context).clear();
        if (BaseBeaconService.isMyBeaconServiceRunning(context)) {
            BaseBeaconService.sendIntentToBeaconService(context, "tddc.ellis_car.action.stopforground", TAG);
        }
    }

}
