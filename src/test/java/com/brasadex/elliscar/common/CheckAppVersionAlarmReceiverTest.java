package com.brasadex.elliscar.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.brasadex.elliscar.BuildConfig;
import com.brasadex.elliscar.api.objects.AppVersion;
import com.brasadex.elliscar.model.AppVersionDao;
import com.brasadex.elliscar.utils.AlarmUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The weekly version check: a newer known version flags the update and tells the main screen; the
 * check always arms itself again.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckAppVersionAlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void aNewerVersionIsFlaggedAndAnnouncedAndTheCheckIsArmedAgain() {
        AlarmUtils.setUpAlarm(app, new Intent(app, CheckAppVersionAlarmReceiver.class), AlarmUtils.WEEKLY, AlarmUtils.ALARM_ID);

        saveLatestVersion(BuildConfig.VERSION_CODE);
        fireAlarm();
        assertFalse(SharedPreferencesUtils.getBoolPrefs("app_update_key", false));

        saveLatestVersion(BuildConfig.VERSION_CODE + 1);
        long fired = System.currentTimeMillis();
        fireAlarm();
        assertTrue(SharedPreferencesUtils.getBoolPrefs("app_update_key", false));
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("show_update_dialog_intent", last.getAction());

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(fired + AlarmUtils.WEEKLY, alarms.getNextScheduledAlarm().getTriggerAtMs(), 5000);
    }

    private static void saveLatestVersion(int version) {
        AppVersion appVersion = new AppVersion();
        appVersion.setAndroidLatestVersionEllisCar(version);
        new AppVersionDao().saveAppVersion(appVersion);
    }

    /** What the system does when the alarm is due: the receiver gets the alarm's intent. */
    private void fireAlarm() {
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new CheckAppVersionAlarmReceiver().onReceive(app, alarm);
    }
}
