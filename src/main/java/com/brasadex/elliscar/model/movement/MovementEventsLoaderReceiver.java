/*
 * Routes broadcasts inside this app that carry movement, trip-analysis, inattention and app-status
 * events into an IMovementDataModel store, and builds Volley requests that upload what is stored.
 * The static helpers put each event in an intent as a Serializable extra under a key for its
 * action, then send it limited to this app's package. action() dispatches on the intent action to
 * a matching insert helper, and the flush action calls the inherited upload(). uploadIfNeed reads
 * the pending events, marks one kind with status 1 and returns a single request for it. That
 * request's listeners come from the inherited getListener and getErrorListener, which are given an
 * array of the same events.
 */
package com.brasadex.elliscar.model.movement;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brasadex.elliscar.api.AnalyzeTripRequest;
import com.brasadex.elliscar.api.AppStatusRequest;
import com.brasadex.elliscar.api.InattentionInsertRequest;
import com.brasadex.elliscar.api.InsertMultipleGpsRequest;
import com.brasadex.elliscar.api.InsertMultipleGpsRequest2;
import com.brasadex.elliscar.api.InsertMultipleGpsRequest3;
import com.brasadex.elliscar.common.BaseBroadcastReceiver;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.appStatus.objects.AppStatusData;
import com.brasadex.elliscar.model.common.objects.DBObject;
import com.brasadex.elliscar.model.inattention.objects.InattentionEvent;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.model.movement.objects.TripAnalyzeEvent;
import com.brasadex.elliscar.utils.CommonUtils;
import com.brasadex.elliscar.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

public class MovementEventsLoaderReceiver extends BaseBroadcastReceiver<IMovementDataModel> {

    private static final String TAG = MovementEventsLoaderReceiver.class.getSimpleName();

    /**
     * Each action name is paired with its own extra key, and the senders and the insert helpers
     * must use the same pair; the flush intent carries no extra.
     */
    public static final String INSERT_MOVEMENT_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.ADD_EVENT";
    public static final String EVENT_KEY = "event";
    public static final String INSERT_ANALYSIS_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.ANALYZE_TRIP";
    public static final String TRIP_ANALYZE_EVENT_KEY = "trip_analyze_event";

    public static final String ADD_SMS_ACTION_NAME = "com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.ADD_SMS";
    public static final String SMS_KEY = "sms_key";

    public static final String ADD_APP_STATUS_ACTION_NAME = "com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.ADD_APP_STATUS";
    public static final String APP_STATUS_EVENT_KEY = "app_status_event";

    public static final String FLUSH_DATA_BASE_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.FLUSH_DATA_BASE";
    public static final String FLUSH_DATA_BASE_EVENT_KEY = "flush_database_event";

    /**
     * Each static sender builds its intent with the matching get...Intent helper and hands it to
     * sendIntent.
     */
    public static void putEvent(final Context pContext, final MovementEvent pMovementEvent) {
        sendIntent(pContext, getEventIntent(pMovementEvent));
    }

    public static void analyzeTrip(final  Context pContext, final TripAnalyzeEvent pAnalyzeEvent) {
        sendIntent(pContext, getTripAnalyzeEventIntent(pAnalyzeEvent));
    }

    public static void addAppStatus(final  Context pContext, final AppStatusData appStatusEvent) {
        sendIntent(pContext, getAppStatusEventIntent(appStatusEvent));
    }

    public static void flushDatabase(final Context pContext) {
        sendIntent(pContext, getFlushDatabaseEventIntent());
    }


    /**
     * MovementEvent is Serializable, so putExtra stores it as a Serializable extra, and
     * addMovementEvent reads it back with getSerializableExtra and a cast.
     */
    public static Intent getEventIntent(final MovementEvent pMovementEvent) {
        return new Intent(MovementEventsLoaderReceiver.INSERT_MOVEMENT_EVENT_ACTION_NAME).putExtra(MovementEventsLoaderReceiver.EVENT_KEY, pMovementEvent);
    }


    public static Intent getTripAnalyzeEventIntent(TripAnalyzeEvent pTripAnalyzeEvent) {
        return new Intent(MovementEventsLoaderReceiver.INSERT_ANALYSIS_EVENT_ACTION_NAME).putExtra(MovementEventsLoaderReceiver.TRIP_ANALYZE_EVENT_KEY, pTripAnalyzeEvent);
    }

    public static Intent getAppStatusEventIntent(final AppStatusData pAppStatusData) {
        return new Intent(MovementEventsLoaderReceiver.ADD_APP_STATUS_ACTION_NAME).putExtra(MovementEventsLoaderReceiver.APP_STATUS_EVENT_KEY, pAppStatusData);
    }

    public static Intent getFlushDatabaseEventIntent() {
        return new Intent(MovementEventsLoaderReceiver.FLUSH_DATA_BASE_EVENT_ACTION_NAME);
    }

    /**
     * Creates a new MovementDataModelImpl on every call; action and uploadIfNeed instead use the
     * inherited no-argument getDataModel(), which returns a WeakReference.
     */
    @Override
    public IMovementDataModel getDataModel(final Context pContext) {

        return new MovementDataModelImpl(pContext);
    }

    /**
     * The SMS action carries an InattentionEvent under SMS_KEY, which addInattentionEvent reads
     * back.
     */
    public static Intent getSmsDataIntent (InattentionEvent pEvent) {
        final Intent intent =  new Intent(MovementEventsLoaderReceiver.ADD_SMS_ACTION_NAME);
        intent.putExtra(MovementEventsLoaderReceiver.SMS_KEY, pEvent);
        return intent;
    }

    public static void putSmsData(final Context pContext, final InattentionEvent pEvent) {
        sendIntent(pContext, getSmsDataIntent(pEvent));
    }

    /**
     * The intent is limited to this app's package, so delivery depends on a receiver in this app
     * being registered for these action names.
     */
    private static void sendIntent(final Context pContext, final Intent pIntent) {
        pIntent.setPackage(pContext.getPackageName());
        pContext.sendBroadcast(pIntent);
    }

    /**
     * The pContext and pDataModel arguments are not used here, because each branch takes the model
     * from getDataModel(); an action not listed below does nothing.
     */
    @Override
    public void action(Intent pIntent, WeakReference<Context> pContext, WeakReference<IMovementDataModel> pDataModel) {

        final String action = pIntent.getAction();

        LogUtils.LOGD(TAG, "action = " + action);
        switch (action) {
            case INSERT_MOVEMENT_EVENT_ACTION_NAME:
                addMovementEvent(getDataModel(), pIntent);
                break;
            case INSERT_ANALYSIS_EVENT_ACTION_NAME:
                addTripAnalyzeEvent(getDataModel(), pIntent);
                break;
            case FLUSH_DATA_BASE_EVENT_ACTION_NAME:
                sendAllEvent(pIntent);
                break;
            case ADD_SMS_ACTION_NAME:
                addInattentionEvent(getDataModel(), pIntent);
                break;
            case ADD_APP_STATUS_ACTION_NAME:
                addAppStatusEvent(getDataModel(), pIntent);
                break;
        }

    }

    /**
     * Returns null if the context is gone, the device is offline, the model reference is cleared
     * or no kind has anything pending. Otherwise it returns a request for exactly one kind, in the
     * order app status, movement, inattention, trip analysis. For example, with 3 app-status rows
     * and 10 movement events pending, only the app-status request is returned on this call, and
     * the movement events wait for a later call.
     */
    @Override
    public Request uploadIfNeed(WeakReference<Context> pContext, WeakReference<IMovementDataModel> pDataModel) {
        if (pContext.get() != null && NetworkUtils.isOnline()) {
            IMovementDataModel dataModel = getDataModel().get();
            if (dataModel != null) {
                // readMovementEvents supplies the batch to upload, while readAllMovementEvents is
                // read only for the debug log below.
                final MovementEvent[] movementEvents = dataModel.readMovementEvents();
                final MovementEvent[] allMovementEvent = dataModel.readAllMovementEvents();
                LogUtils.LOGD(TAG, "Here are all the Movement Events in DB before deleting = " + Arrays.toString(allMovementEvent));
                // The counts are read before any status update below, so they reflect the state at
                // the start of this call.
                int analysisEventsCount = dataModel.getAnalyzeEventsCount();
                int inattentionEventsCount = dataModel.getInattentionEventsCount();
                int appStatusDataCount = dataModel.getAppStatusEventsCount();
                AppStatusData appStatusData = dataModel.readAppStatusEvents();

                // Only one kind of pending event is uploaded per call, each marked as in progress (status 1) first
                if (appStatusData != null && appStatusDataCount > 0) {
                    dataModel.updateAppStatusEventStatus(appStatusData, 1);
                    LogUtils.LOGD(TAG, "uploadIfNeed: appStatusDataCount > 0 -> sendAppStatus request !");
                    return sendAppStatus(appStatusData, dataModel);
                }
                else if (movementEvents != null && movementEvents.length > 0) {
                    // The whole batch is marked before the request is built, and that same array
                    // is passed to both listeners.
                    dataModel.updateMovementEventsStatus(movementEvents, 1);
                    // The last-analyse time is stamped for movement, inattention and trip-analysis
                    // uploads, but not for app status.
                    getSettingsModelWeakReference().get().setLastAnaliseTime(Calendar.getInstance().getTime());
                    LogUtils.LOGD(TAG, "uploadIfNeed: movementEvents.length > 0 -> sendInsertMultipleGps !");
                    return sendInsertMultipleGps3(movementEvents, dataModel);
                }
                else {
                    // The inattention event is read only when neither an app-status nor a movement
                    // upload was chosen.
                    final InattentionEvent inattentionEvent = dataModel.readInattentionEvent();
                    if (inattentionEvent != null && inattentionEventsCount > 0) {
                        dataModel.updateInattentionEventStatus(inattentionEvent, 1);
                        getSettingsModelWeakReference().get().setLastAnaliseTime(Calendar.getInstance().getTime());
                        LogUtils.LOGD(TAG, "uploadIfNeed: inattentionEventsCount > 0 -> request !");
                        return sendInattention(inattentionEvent, dataModel);
                    }
                    else {
                        // Trip analysis comes last, so it is sent only when no other kind was
                        // pending.
                        TripAnalyzeEvent analyzeEvent = dataModel.readTripAnalyzeEvent();
                        if (analyzeEvent != null && analysisEventsCount > 0) {
                            dataModel.updateAnalysisEventStatus(analyzeEvent, 1);
                            getSettingsModelWeakReference().get().setLastAnaliseTime(Calendar.getInstance().getTime());
                            LogUtils.LOGD(TAG, "uploadIfNeed: analysisEventsCount > 0 -> sendAnalyseTrip request !");
                            return sendAnalyseTrip(analyzeEvent, dataModel);
                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * The insert helpers do nothing when the extra is missing or the model reference has been
     * cleared.
     */
    private void addMovementEvent(final WeakReference<IMovementDataModel> pDataModel, final Intent pIntent) {
        final MovementEvent movementEvent = (MovementEvent) pIntent.getSerializableExtra(MovementEventsLoaderReceiver.EVENT_KEY);
        final IMovementDataModel dataModel = pDataModel.get();
        if (movementEvent != null && dataModel != null) {
            dataModel.insert(movementEvent);
        }
    }

    private void addTripAnalyzeEvent(final WeakReference<IMovementDataModel> pDataModel, final Intent pIntent) {
        final TripAnalyzeEvent analyzeEvent = (TripAnalyzeEvent) pIntent.getSerializableExtra(MovementEventsLoaderReceiver.TRIP_ANALYZE_EVENT_KEY);

        final IMovementDataModel dataModel = pDataModel.get();
        if (analyzeEvent != null && dataModel != null) {
            dataModel.insert(analyzeEvent);
        }
    }


    private void sendAllEvent(Intent pIntent) {
        LogUtils.LOGD(TAG, "sendAllEvent");
        // This repeats the switch case, so sendAllEvent calls upload() only for the flush action
        // even if it is reached another way.
        if (Objects.equals(pIntent.getAction(), FLUSH_DATA_BASE_EVENT_ACTION_NAME)) {
            LogUtils.LOGD(TAG, "sendAllEvent Upload!!");
            upload();
        }
    }


    private void addInattentionEvent(final WeakReference<IMovementDataModel> pDataModel, final Intent pIntent) {
        // The action is checked again before the extra is read, so an intent with another action
        // inserts nothing.
        if (pIntent.getAction().equals(ADD_SMS_ACTION_NAME)) {
            final InattentionEvent inattentionEvent = (InattentionEvent) pIntent.getSerializableExtra(MovementEventsLoaderReceiver.SMS_KEY);
            final IMovementDataModel dataModel = pDataModel.get();
            if (inattentionEvent != null && dataModel != null) {
                dataModel.insert(inattentionEvent);
            }
        }
    }

    private void addAppStatusEvent(final WeakReference<IMovementDataModel> pDataModel, final Intent pIntent) {
        final AppStatusData appStatusEvent = (AppStatusData) pIntent.getSerializableExtra(MovementEventsLoaderReceiver.APP_STATUS_EVENT_KEY);
        final IMovementDataModel dataModel = pDataModel.get();
        if (appStatusEvent != null && dataModel != null) {
            LogUtils.LOGD(TAG, "appStatusData: " + appStatusEvent);
            dataModel.insert(appStatusEvent);
        }
    }

    private InsertMultipleGpsRequest sendInsertMultipleGps(MovementEvent[] pMovementEvent, final IMovementDataModel pDataModel) {
        return InsertMultipleGpsRequest.newInstance(pMovementEvent, getListener(pMovementEvent, pDataModel), getErrorListener(pMovementEvent, pDataModel));
    }

    private InsertMultipleGpsRequest2 sendInsertMultipleGps2(MovementEvent[] pMovementEvent, final IMovementDataModel pDataModel) {
        return InsertMultipleGpsRequest2.newInstance(pMovementEvent, getListener(pMovementEvent, pDataModel), getErrorListener(pMovementEvent, pDataModel));
    }

    /**
     * uploadIfNeed builds the movement request through this method, giving the same event array to
     * the request and to both listeners.
     */
    private InsertMultipleGpsRequest3 sendInsertMultipleGps3(MovementEvent[] pMovementEvent, final IMovementDataModel pDataModel) {
        return InsertMultipleGpsRequest3.newInstance(pMovementEvent, getListener(pMovementEvent, pDataModel), getErrorListener(pMovementEvent, pDataModel));
    }

    private AnalyzeTripRequest sendAnalyseTrip(TripAnalyzeEvent pTripAnalyzeEvent, final IMovementDataModel pDataModel) {
        // Single events are wrapped in one-element arrays of their own type, which both listener
        // helpers test to pick the table.
        final Response.Listener<String> listener = getListener(new TripAnalyzeEvent[]{pTripAnalyzeEvent}, pDataModel);
        // The error listener gets its own new one-element array that holds the same event as the
        // success listener's array.
        return new AnalyzeTripRequest(pTripAnalyzeEvent, listener, getErrorListener(new TripAnalyzeEvent[]{pTripAnalyzeEvent}, pDataModel), 2, CommonUtils.getAppVersion());
    }

    private InattentionInsertRequest sendInattention(InattentionEvent pEvent, final IMovementDataModel pDataModel) {
        final Response.Listener<String> listener = getListener(new InattentionEvent[] {pEvent}, pDataModel);
        LogUtils.LOGD(TAG, "event: " + pEvent.toString());
        return new InattentionInsertRequest(pEvent, listener, getErrorListener(new InattentionEvent[]{pEvent}, pDataModel));
    }

    /**
     * Builds the request the same way as sendInattention, wrapping the single AppStatusData in
     * arrays for the two listeners.
     */
    private AppStatusRequest sendAppStatus(AppStatusData appStatusData, final IMovementDataModel pDataModel) {

        final Response.Listener<String> listener = getListener(new AppStatusData[]{appStatusData}, pDataModel);
        LogUtils.LOGD(TAG, "event: " + appStatusData.toString());
        return new AppStatusRequest(appStatusData, listener,
        getErrorListener(new AppStatusData[]{appStatusData}, pDataModel));
        }
}
