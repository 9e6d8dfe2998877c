package com.brasadex.elliscar.model.camera;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.brasadex.elliscar.common.BaseBroadcastReceiver;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.camera.objects.AlertEvent;
import com.brasadex.elliscar.model.camera.objects.DrivingBehaviourData;

import java.lang.ref.WeakReference;

public class CameraEventsLoaderReceiver extends BaseBroadcastReceiver<CameraDataModel>{

    private static final String TAG = "CameraEventsLoaderReceiver";

    /**
     * The extra keys and action strings here must match exactly between the intent builders and
     * action(). A mismatch makes the receiver ignore the broadcast or read a null extra.
     */
    public static final String ALERT_EVENT_KEY = "alert_event";

    public static final String DRIVING_BEHAVIOUR_EVENT_KEY = "driving_behaviour_event";

    public static final String DELETE_DRIVING_BEHAVIOUR_EVENT_KEY = "validate_driving_behaviour_event";

    public static final String TIME_START_KEY = "time_start";

    public static final String TIME_END_KEY = "time_end";

    /**
     * Sends a broadcast for putting a new AlertEvent
     */
    public static void putAlertEvent(Context context, AlertEvent alertEvent) {
        sendIntent(context, getAlertEventIntent(alertEvent));
    }

    /**
     * Sends a broadcast for putting a new DrivingBehaviourData
     */
    public static void putDrivingBehaviourEvent(Context context, DrivingBehaviourData drivingBehaviourEvent) {
        sendIntent(context, getDrivingBehaviourEventIntent(drivingBehaviourEvent));
    }

    /**
     * Sends a broadcast for deleting DrivingBehaviourData in the received time range
     */
    public static void deleteDrivingBehaviourEvent(Context context, DrivingBehaviourData drivingBehaviourEvent, long timeStart, long timeEnd) {
        sendIntent(context, deleteDrivingBehaviourEventIntent(drivingBehaviourEvent, timeStart, timeEnd));
    }

    /**
     * Generate an intent with action ADD_ALERT_EVENT and 1 param [
     * first alert event
     * ]
     * @param event AlertEvent to be stored in DB
     * @return Intent to notify the broadcast receiver when putting new AlertEvent
     */
    public static Intent getAlertEventIntent(AlertEvent event) {
        return new Intent("com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.ADD_ALERT_EVENT")
                .putExtra(ALERT_EVENT_KEY, event);
    }

    /**
     * Generate an intent with action ADD_DRIVING_BEHAVIOUR_EVENT and 1 param [
     * DrivingBehaviourData
     * ]
     * @param event DrivingBehaviourData to be stored in DB
     * @return Intent to notify the broadcast receiver when putting new DrivingBehaviourData
     */
    public static Intent getDrivingBehaviourEventIntent(DrivingBehaviourData event) {
        return new Intent("com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.ADD_DRIVING_BEHAVIOUR_EVENT")
                .putExtra(DRIVING_BEHAVIOUR_EVENT_KEY, event);
    }

    /**
     * Generate an intent with action DELETE_DRIVING_BEHAVIOUR_EVENT and 3 params [
     * DrivingBehaviourData, time start, time end
     * ]
     * @param drivingBehaviourEvent DrivingBehaviourData to be cleaned
     * @return Intent to notify the broadcast receiver when deleting DrivingBehaviourData
     */
    public static Intent deleteDrivingBehaviourEventIntent(DrivingBehaviourData drivingBehaviourEvent, long timeStart, long timeEnd) {
        return new Intent("com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.DELETE_DRIVING_BEHAVIOUR_EVENT")
                .putExtra(DELETE_DRIVING_BEHAVIOUR_EVENT_KEY, drivingBehaviourEvent)
                .putExtra(TIME_START_KEY, timeStart)
                .putExtra(TIME_END_KEY, timeEnd);
    }

    @Override
    public CameraDataModel getDataModel(Context context) {
        // Each call builds a new CameraDataModelImpl.
        return new CameraDataModelImpl(context);
    }

    /**
     * Sends the received intent to the broadcast data context
     * @param context context to send the context
     * @param intent Intent to be sent
     */
    private static void sendIntent(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void action(Intent intent, WeakReference<Context> ctx, WeakReference<CameraDataModel> dataModelWeakReference) {

        String intentAction = intent.getAction();
        LogUtils.LOGD(TAG, "action = " + intentAction);

        // Actions not listed here fall through the switch and are ignored.
        switch (intentAction) {
            case "com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.ADD_ALERT_EVENT":
                addAlertEvent(getDataModel(), intent);
                break;

            case "com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.ADD_DRIVING_BEHAVIOUR_EVENT":
                addDrivingBehaviourEvent(getDataModel(), intent);
                break;

            case "com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.DELETE_DRIVING_BEHAVIOUR_EVENT":
                // Bundle.getLong returns 0 for a missing key, so absent bounds become 0.
                long timeStart = intent.getExtras().getLong(TIME_START_KEY);
                long timeEnd = intent.getExtras().getLong(TIME_END_KEY);
                deleteDrivingBehaviourEvent(getDataModel(), timeStart, timeEnd, intent);
                break;
        }
    }

    @Override
    public Request uploadIfNeed(WeakReference<Context> ctx, WeakReference<CameraDataModel> dataModelWeakReference) {
        // This receiver builds no upload request and always returns null.
        return null;
    }

    /**
     * Get the AlertEvent from the intent and insert it in DB
     * @param cameraDataModelWeakReference data model reference
     * @param intent Intent with action to ADD_ALERT_EVENT and an AlertEvent
     */
    private void addAlertEvent(WeakReference<CameraDataModel> cameraDataModelWeakReference, Intent intent) {

        AlertEvent alertEvent = (AlertEvent) intent.getSerializableExtra(ALERT_EVENT_KEY);

        // The model is only weakly held. If it has been collected the event is dropped without
        // error, as it is when the extra is missing.
        CameraDataModel cameraDataModel = cameraDataModelWeakReference.get();
        if ((alertEvent != null) && (cameraDataModel != null)) {
            cameraDataModel.insert((alertEvent));
        }
    }

    /**
     * Get the DrivingBehaviourData from the intent and insert it in DB
     * @param cameraDataModelWeakReference data model reference
     * @param intent Intent with action to ADD_DRIVING_BEHAVIOUR_EVENT and a DrivingBehaviourData
     */
    private void addDrivingBehaviourEvent(WeakReference<CameraDataModel> cameraDataModelWeakReference, Intent intent) {

        DrivingBehaviourData drivingBehaviourEvent = (DrivingBehaviourData) intent.getSerializableExtra(DRIVING_BEHAVIOUR_EVENT_KEY);

        CameraDataModel cameraDataModel = cameraDataModelWeakReference.get();
        if ((drivingBehaviourEvent != null) && (cameraDataModel != null)) {
            cameraDataModel.insert(drivingBehaviourEvent);
        }
    }

    /**
     * Get the DrivingBehaviourData from the intent and delete the events in the received time range from DB
     * @param cameraDataModelMutableWeakReference data model reference
     * @param intent Intent with action to DELETE_DRIVING_BEHAVIOUR_EVENT and a DrivingBehaviourData
     */
    @SuppressWarnings("unused")
    private void deleteDrivingBehaviourEvent(WeakReference<CameraDataModel> cameraDataModelMutableWeakReference, long timeStart, long timeEnd, Intent intent) {

        LogUtils.LOGD(TAG, "timeStart = " + timeStart + ", timeEnd" + timeEnd);
        DrivingBehaviourData drivingBehaviourEvent = (DrivingBehaviourData) intent.getSerializableExtra(DELETE_DRIVING_BEHAVIOUR_EVENT_KEY);
        CameraDataModel cameraDataModel = cameraDataModelMutableWeakReference.get();
        // Both the event extra and the model must be present. Otherwise no rows are deleted, even
        // when the time range is valid.
        if ((drivingBehaviourEvent != null) && (cameraDataModel != null)) {
            cameraDataModel.deleteDrivingBehaviourEvents(timeStart, timeEnd);
        }
    }
}
