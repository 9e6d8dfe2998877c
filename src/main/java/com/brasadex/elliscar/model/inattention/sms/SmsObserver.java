package com.brasadex.elliscar.model.inattention.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.LogWriterDB;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.inattention.objects.InattentionEvent;
import com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reports SMS activity as "sms" inattention events whose time field carries the text length rather
 * than a duration. Repeated change notifications are filtered by message body and by a 5 second
 * gap since the last report.
 */
public class SmsObserver extends ContentObserver {

    private static final String TAG = SmsObserver.class.getSimpleName();

    private String lastSmsContent;
    private long lastSmsTimestamp;
    private WeakReference<SessionManager> sessionManager;
    private Context context;
    private LogWriterDB log;


    public SmsObserver(Handler handler, Context context) {
        super(handler);
        // Starting the gap clock at construction means changes in the first 5 seconds are never
        // reported.
        this.lastSmsTimestamp = System.currentTimeMillis();
        this.context = context;
        this.log = BaseBeaconService.log;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        String smsBody = null;
        Uri uriSMSURI = Uri.parse("content://sms");
        // Only the body of the first row returned, in the provider's default order, is examined.
        Cursor cur = context.getContentResolver().query(uriSMSURI, null, null, null, null);
        if (cur != null && cur.moveToNext()) {
            int indexBody = cur.getColumnIndex("body");
            if (indexBody != -1) {
                smsBody = cur.getString(indexBody);
            }
        }
        if (cur != null) cur.close();

        Date date = strToDate(getCurrentDate());
        long now = System.currentTimeMillis();
        long textLength = 0;
        if (smsBody != null) {
            textLength = smsBody.length();
            BaseBeaconService.sendLogWriter(5, "Time = " + date.getTime() + " Length = " + smsBody.length());

        } else {
            BaseBeaconService.sendLogWriter(5, "Time = " + date.getTime() + " Length = " + 0);
        }

        long timeSinceLastReport = (now - lastSmsTimestamp);
        // isNotTheSameSms runs first and remembers a new body even when the gap check fails. So a
        // different text arriving 3 s after the last report is dropped, and a later notification
        // with that body counts as a repeat. Swapping the operands changes this.
        if (isNotTheSameSms(smsBody) && timeSinceLastReport > 5000) {
            saveAndSendSmsData(date, textLength);
        }
    }

    /**
     * Compares the text with the last remembered one and remembers it if it differs.
     *
     * @param textToAnalyze the text of the latest sms
     * @return true, if the text is null or not equal to the last one
     */
    private boolean isNotTheSameSms(String textToAnalyze) {
        // A missing body, such as an empty result or no "body" column, always counts as new, so it
        // is reported with length 0 once the gap has passed.
        if (textToAnalyze == null) {
            return true;
        }
        if (textToAnalyze.equals(lastSmsContent)) {
            return false;
        } else {
            lastSmsContent = textToAnalyze;
            return true;
        }
    }


    private void saveAndSendSmsData(Date startTime, long textLength) {

        BaseBeaconService.sendLogWriter(5, "saveAndSendSmsData");
        // Only a report resets the clock. Skipped notifications do not extend the gap.
        this.lastSmsTimestamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        InattentionEvent eventToSend = new InattentionEvent();
        eventToSend.setTime(textLength);
        eventToSend.setDate(format.format(startTime));
        eventToSend.setType("sms");
        MovementEventsLoaderReceiver.putSmsData(context, eventToSend);

    }

    private String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();

        LogUtils.LOGD(TAG, dateFormat.format(date));
        return dateFormat.format(date);
    }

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
