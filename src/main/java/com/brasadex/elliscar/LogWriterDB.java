/*
 * Writes a timestamped debug line to logcat and, only while the user's debug log is active, also
 * stores it as LogData through LogInsertBroadcastReceiver. Storing needs three things: the
 * debug-log setting, the "settings_list" preference, and an activation time less than a week old.
 */
package com.brasadex.elliscar;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.log.LogInsertBroadcastReceiver;
import com.brasadex.elliscar.model.log.objects.LogData;
import com.brasadex.elliscar.model.preferences.ISettingsModel;
import com.brasadex.elliscar.model.preferences.SettingsModelImpl;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LogWriterDB {
    private static final String TAG = LogWriterDB.class.getSimpleName();

    private static final String LOG_WRITER_DATA_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private ISettingsModel settingsModel;

    public LogWriterDB(Context context){
        settingsModel = new SettingsModelImpl(context);
    }

    public void writeLog(float step, String message) {
        writeLog(TAG, step, message);
    }

    public void writeLog(String tag,float step, String message) {
        // A new SimpleDateFormat is made on each call, since instances of that class are not
        // thread-safe.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(LOG_WRITER_DATA_PATTERN, Locale.getDefault());
        String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
        LogUtils.LOGD(tag, "writeLog: " + currentDateTimeString + " - " + message);

        boolean isAdvancedStatsEnabled = SharedPreferencesUtils.getBoolPrefs("settings_list", false);
        Long timeDebugLogDebugActivated = settingsModel.getLastTimeDebugLogActivated(); // timestamp from last activated condition

        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. For example, activation 8 days ago gives
        // a larger difference, so the line is not stored.
        boolean isWithinDebugLogWeek = System.currentTimeMillis() - timeDebugLogDebugActivated < 604800000L;
        boolean isDebugLogEnabled = settingsModel.getDebugLog() && isAdvancedStatsEnabled;

        //logs are only stored during 1 week after the user enabled the debug log
        if (isWithinDebugLogWeek && isDebugLogEnabled) {
            LogData logData = new LogData(message, currentDateTimeString, step);
            // Uses the application context from FacebookSdk, not the context given to the
            // constructor.
            LogInsertBroadcastReceiver.putLogData(FacebookSdk.getApplicationContext(), logData);
        }

    }

}
