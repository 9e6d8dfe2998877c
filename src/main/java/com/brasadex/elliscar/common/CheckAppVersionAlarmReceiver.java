/*
 * On each alarm, compares the installed app version with the latest Android version returned by
 * AppVersionDao. If the remote version is higher, it sets the update preference and broadcasts a
 * request to show the update dialog. In both cases it then re-arms the alarm, using the interval
 * and id that came with the intent.
 */
package com.brasadex.elliscar.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasadex.elliscar.model.AppVersionDao;
import com.brasadex.elliscar.utils.AlarmUtils;
import com.brasadex.elliscar.utils.CommonUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public class CheckAppVersionAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = CheckAppVersionAlarmReceiver.class.getSimpleName();
    public static final String TIME_INTERVAL = "timeInterval";
    public static final String ALARM_ID = "alarmId";

    private static void sendIntentToMainScreen(Context context) {
        context.sendBroadcast(new Intent("show_update_dialog_intent"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to 0 and are passed on unchanged when the alarm is re-armed.
        int timeInterval = intent.getIntExtra(TIME_INTERVAL, 0);
        int alarmId = intent.getIntExtra(ALARM_ID, 0);

        LogUtils.LOGD(TAG, "onReceive: ");
        if (CommonUtils.getAppVersion() < getRemoteAppLatestVersion()) {
            SharedPreferencesUtils.updateBoolPrefs("app_update_key", true);
            sendIntentToMainScreen(context);
        }
        AlarmUtils.setUpAlarm(context, intent, timeInterval, alarmId);
    }

    private int getRemoteAppLatestVersion() {
        AppVersionDao appVersionDao = new AppVersionDao();
        return appVersionDao.getAppVersion().getAndroidLatestVersionEllisCar();
    }
}
