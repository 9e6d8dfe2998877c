package com.brasadex.elliscar.model.inattention.phone;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.inattention.objects.InattentionEvent;
import com.brasadex.elliscar.model.movement.IMovementDataModel;
import com.brasadex.elliscar.model.movement.MovementDataModelImpl;
import com.brasadex.elliscar.model.preferences.SettingsModelImpl;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns call state changes into phone inattention events. OFFHOOK records the start, and the next
 * IDLE stores the call with its length. While Bluetooth A2DP audio is on, state changes are only
 * logged, so no start is recorded and no event is sent.
 */
public class PhoneStateListener extends android.telephony.PhoneStateListener {

    private static final String TAG = PhoneStateListener.class.getSimpleName();

    private WeakReference<IMovementDataModel> phoneDataModel;

    private SettingsModelImpl settingsModel;

    private Date startDate;

    public PhoneStateListener() {
        settingsModel = new SettingsModelImpl(App.getContext());

        LogUtils.LOGD(TAG, "PhoneStateListener has been initiated ! So now if call are being " +
                "made there will be an inattention request made !");
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        AudioManager mAudioManager = (AudioManager)App.getContext().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        // If the audio service is unavailable, calls are tracked exactly as when A2DP is off.
        if (mAudioManager != null) {
            if (mAudioManager.isBluetoothA2dpOn()) {
                BaseBeaconService.sendLogWriter(5, "Bluetooth handsfree is connected!");
            } else {
                BaseBeaconService.sendLogWriter(5, "Bluetooth handsfree is not connected so alert will be sent!!");

                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        LogUtils.LOGD(TAG, "onCallStateChanged: CALL_STATE_RINGING");
                        BaseBeaconService.sendLogWriter(5, "RINGS");
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtils.LOGD(TAG, "onCallStateChanged: CALL_STATE_IDLE" + strToDate(getCurrentDateString()));
                        BaseBeaconService.sendLogWriter(5, "Time = " + strToDate(getCurrentDateString()));
                        // The current time is cut to whole seconds by format-then-parse, but
                        // startDate keeps its milliseconds. A call from 10:00:00.700 to
                        // 10:00:00.900 therefore compares 10:00:00.000 against 10:00:00.700 and is
                        // not sent. An IDLE with no earlier OFFHOOK sends nothing because
                        // startDate is null.
                        if (startDate != null && startDate.getTime() < strToDate(getCurrentDateString()).getTime())
                            sendPhoneCallData(this.startDate, strToDate(getCurrentDateString()));
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        LogUtils.LOGD(TAG, "onCallStateChanged: CALL_STATE_OFFHOOK");
                        // Only OFFHOOK sets the start. RINGING never does.
                        this.startDate = getCurrentDate();
                        BaseBeaconService.sendLogWriter(5, "HOOK OFF time  = " + startDate);
                        break;
                }
            }
        } else {
            BaseBeaconService.sendLogWriter(5, "mAudioManager is null!");

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.LOGD(TAG, "onCallStateChanged: CALL_STATE_RINGING");
                    BaseBeaconService.sendLogWriter(5, "RINGS");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtils.LOGD(TAG, "onCallStateChanged: CALL_STATE_IDLE" + strToDate(getCurrentDateString()));
                    BaseBeaconService.sendLogWriter(5, "Time = " + strToDate(getCurrentDateString()));
                    if (startDate != null && startDate.getTime() < strToDate(getCurrentDateString()).getTime())
                        sendPhoneCallData(this.startDate, strToDate(getCurrentDateString()));
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtils.LOGD(TAG, "onCallStateChanged: CALL_STATE_OFFHOOK");
                    this.startDate = getCurrentDate();
                    BaseBeaconService.sendLogWriter(5, "HOOK OFF time  = " + startDate);
                    break;
            }
        }
    }


    /**
     * The event's date is the start time as text, and its time field holds the duration in
     * milliseconds. With the end cut to seconds, a start of 10:00:00.250 and an end of 10:02:05
     * give 124750.
     */
    private void sendPhoneCallData(Date _dateTimeStart, Date _dateTimeEnd) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        LogUtils.LOGD(TAG, "sendPhoneCallData: sendPhoneCallData dateTimeStart = " + format
                .format(_dateTimeStart) + " duration = " + (_dateTimeEnd.getTime() -
                _dateTimeStart.getTime()));
        IMovementDataModel phoneDataModel = getPhoneDataModel();
        InattentionEvent inattentionEvent = new InattentionEvent();
        inattentionEvent.setDate(format.format(_dateTimeStart));
        inattentionEvent.setTime(_dateTimeEnd.getTime() - _dateTimeStart.getTime());
        inattentionEvent.setType(getCallEventType());

        phoneDataModel.insert(inattentionEvent);
    }

    /**
     * The type follows the stored Bluetooth setting, not the live A2DP state checked in
     * onCallStateChanged. The "bluetooth " value keeps its trailing space.
     */
    private String getCallEventType() {
        String typeEvent = "phonecall";
        if (settingsModel.getBluetooth()) {
            typeEvent = "bluetooth ";
        }
        return typeEvent;
    }

    /**
     * The model is held weakly and is rebuilt whenever the reference was never set or has been
     * cleared.
     */
    private IMovementDataModel getPhoneDataModel() {
        IMovementDataModel model = phoneDataModel == null ? null : phoneDataModel.get();
        if (model == null) {
            model = new MovementDataModelImpl(App.getContext());
            this.phoneDataModel = new WeakReference<>(model);
        }
        return model;
    }

    private String getCurrentDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();

        LogUtils.LOGD(TAG, dateFormat.format(date));
        return dateFormat.format(date);
    }
    private Date getCurrentDate() {
        Date date = new Date();

        LogUtils.LOGD(TAG, "NOW: " + date.toString());
        return date;
    }

    /**
     * Returns null when the text does not parse. Formatting and parsing with the same pattern
     * drops the milliseconds.
     */
    private Date strToDate(String date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date d = null;
        try {
            d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
