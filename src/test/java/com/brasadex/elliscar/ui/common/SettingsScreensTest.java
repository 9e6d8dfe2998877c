package com.brasadex.elliscar.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.cameraKotlin.CameraKotlinActivity;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.model.preferences.Emergency;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.altbeacon.beacon.Beacon;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The two settings screens of this area, opened as the settings screen opens them: through
 * ContentActivity with the fragment's class name.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @ClassRule
    public static final Backend server = new Backend();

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
    public void dashCamSwitchShowsTheHomesCameraButtonWhichOpensCameraMode() {
        server.logIn("driver@example.com", "secret1");
        ContentActivity settings = open(RealTimeSettingsFragment.class);
        settings.findViewById(R.id.real_time_speed_alert_switch).performClick();
        settings.findViewById(R.id.real_time_camera_switch).performClick();

        // A drive is under way (GPS on, the car's beacon just seen): the home shows the speedometer.
        ECBeacon car = new ECBeacon(new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2("100").setId3("7").build());
        car.setLastTimeSeen(System.currentTimeMillis());
        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(Collections.singleton(car)));
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The battery warning was dismissed for good before.
        SharedPreferencesUtils.updateBoolPrefs("camera_consumption_alert", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View camera = home.findViewById(R.id.cam_btn);
        assertEquals(1f, camera.getAlpha(), 0f);
        camera.performClick();
        assertEquals(CameraKotlinActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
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
