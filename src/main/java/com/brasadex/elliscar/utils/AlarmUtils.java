/*
 * Schedules, cancels and checks a one-shot broadcast alarm whose intent action is
 * CheckAppVersionAlarmReceiver.TAG. setUpAlarm cancels any matching pending alarm, then schedules
 * a new one timeInterval milliseconds from now, picking the AlarmManager call by SDK level.
 * cancelAlarm and isAlarmUp rebuild an equivalent PendingIntent to cancel it or look it up.
 */
package com.brasadex.elliscar.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brasadex.elliscar.common.CheckAppVersionAlarmReceiver;

/**
 * Utility class for scheduling the app version check alarm
 */
public class AlarmUtils {
    /**
     * All intervals are milliseconds; WEEKLY is 604,800,000, which still fits in an int whose
     * maximum is about 2.147 billion.
     */
    public static final int DEFAULT_TIME = 60_000;
    public static final int WEEKLY = 7 * 24 * 60 * 60_000;
    private static final int DAILY = 24 * 60 * 60_000;
    private static final int HOURLY = 60 * 60_000;

    public static final int ALARM_ID = 0;
    private AlarmUtils() {
        throw new IllegalAccessError("Utility class");
    }

    public static void setUpAlarm(Context context, Intent alarmIntent, int timeInterval, int alarmId) {
        // Extras travel with the broadcast but do not affect PendingIntent matching;
        // FLAG_UPDATE_CURRENT below replaces them on an existing match.
        alarmIntent.putExtra("alarmId", alarmId);
        alarmIntent.putExtra("timeInterval",timeInterval);
        alarmIntent.setAction(CheckAppVersionAlarmReceiver.TAG);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alarmId doubles as the request code, so different ids give separate PendingIntents and
        // separate alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first leaves at most one pending alarm for this id and intent.
        manager.cancel(pendingIntent);
        // API 21 and up uses setAlarmClock, API 19 and 20 use setExact, and older versions use
        // set, where delivery is exact.
        if (Build.VERSION.SDK_INT >= 21) {
            manager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + timeInterval, pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInterval, pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInterval, pendingIntent);
        }
    }


    public static void cancelAlarm(Context context, int alarmId) {
        // Only ALARM_ID, which is 0, is cancelled; any other id is ignored.
        if (alarmId == ALARM_ID) {
            // This explicit intent matches the PendingIntent from setUpAlarm only if the intent
            // passed there named the same component and action.
            Intent intent = new Intent(context, CheckAppVersionAlarmReceiver.class);
            intent.setAction(CheckAppVersionAlarmReceiver.TAG);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent mIntent = PendingIntent.getBroadcast(context, alarmId, intent, 0);
            alarmManager.cancel(mIntent);
        }
    }

        /**
         * Overwrites the action on the caller's intent, then returns true only if a PendingIntent
         * with request code ALARM_ID and an equivalent intent already exists.
         */
        public static boolean isAlarmUp(Context context, Intent intent)
    {
        intent.setAction(CheckAppVersionAlarmReceiver.TAG);
        // FLAG_NO_CREATE only looks up an existing PendingIntent.
        return PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }
}
