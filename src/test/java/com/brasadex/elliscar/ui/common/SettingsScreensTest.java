package com.brasadex.elliscar.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.preferences.Emergency;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The two settings screens of this area, opened as the settings screen opens them: through
 * ContentActivity with the fragment's class name.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static ContentActivity open(Class<?> fragment) {
        // An empty content screen stands for the settings screen that opens the fragment.
        ContentActivity settings = Robolectric.buildActivity(ContentActivity.class).setup().get();
        ContentActivity.startActivity(settings, fragment.getCanonicalName(), null);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void realTimeSettingsStoreWhatTheBeaconServicePlays() {
        ContentActivity activity = open(RealTimeSettingsFragment.class);

        Switch speedAlert = activity.findViewById(R.id.real_time_speed_alert_switch);
        assertFalse(speedAlert.isChecked());
        speedAlert.performClick();
        assertTrue(SharedPreferencesUtils.getBoolPrefs("rt2", false));

        activity.findViewById(R.id.real_time_alert_type_tone).performClick();
        activity.findViewById(R.id.real_time_sound_frequency_1_hour).performClick();
        activity.findViewById(R.id.real_time_request_frequency_10_sec).performClick();
        assertEquals(3600000L, (long) SharedPreferencesUtils.getLongPrefs("rtAlertsFreq", 600000L));
        assertEquals(10000L, (long) SharedPreferencesUtils.getLongPrefs("rtReqFreq", 5000L));
        // A type other than "Voice" makes the service play the plain tone.
        assertEquals(R.raw.single_sound_alert, new BaseBeaconService().getChosenSound(1));

        activity.findViewById(R.id.real_time_sound_alert_switch).performClick();
        assertEquals(-1, new BaseBeaconService().getChosenSound(1));
    }

    @Test
    public void emergencyListSeedsTheDefaultNumbersAndShowsASavedOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContentActivity activity = open(EmergencyList.class);

        assertEquals("17", ((TextView) activity.findViewById(R.id.emergency_police_nr)).getText().toString());
        assertEquals("112", ((TextView) activity.findViewById(R.id.emergency_contact_general_nr)).getText().toString());
        assertEquals(9, SharedPreferencesUtils.getSavedEmergencies().size());
        // A row without a number shows the warning marker.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exc_call_office).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.exc_police).getVisibility());

        SharedPreferencesUtils.setEmergency(new Emergency(activity.getString(R.string.emergency_call_office), "0123456789"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0123456789", ((TextView) activity.findViewById(R.id.emergency_call_office_nr)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.exc_call_office).getVisibility());
    }
}
