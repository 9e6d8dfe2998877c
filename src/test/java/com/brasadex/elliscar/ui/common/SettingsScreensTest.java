package com.brasadex.elliscar.ui.common;

import static com.brasadex.elliscar.Wait.settle;
import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.cameraKotlin.CameraKotlinActivity;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.model.movement.MovementDataModelImpl;
import com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.model.preferences.Emergency;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The settings screen and the two it opens, each opened as the app opens it: through
 * ContentActivity with the fragment's class name.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static final String ID = "settings@example.com";

    @ClassRule
    public static final Backend server = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final MovementDataModelImpl db = new MovementDataModelImpl(app);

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
        assertEquals(activity.getString(R.string.real_time_settings_title),
                ((TextView) activity.findViewById(R.id.activity_content_title)).getText().toString());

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
    public void wifiOnlyAndRoamingSwitchesAreKeptAndTheUploadsFollowThem() {
        server.logIn(ID, "secret1");
        // A point waits while the service runs.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, BaseBeaconService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
        waitingPoint();
        MovementEventsLoaderReceiver receiver = new MovementEventsLoaderReceiver();
        // The server's roaming status leaves the switch free.
        ContentActivity activity = open(SettingsFragment.class);
        settle(1000);

        activity.findViewById(R.id.allow_roaming_arrow).performClick();
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        roaming.setRoaming(true);
        connect(roaming);
        receiver.onReceive(app, MovementEventsLoaderReceiver.getFlushDatabaseEventIntent());
        assertEquals(1, db.getMovementEventsCount());

        activity.findViewById(R.id.only_use_wifi_arrow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        receiver.onReceive(app, MovementEventsLoaderReceiver.getFlushDatabaseEventIntent());
        assertEquals(1, db.getMovementEventsCount());

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        waitFor(() -> {
            receiver.onReceive(app, MovementEventsLoaderReceiver.getFlushDatabaseEventIntent());
            return server.store().user(ID).points.size() == 1;
        });

        activity = open(SettingsFragment.class);
        settle(1000);
        assertFalse(((SwitchCompat) activity.findViewById(R.id.allow_roaming_arrow)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.only_use_wifi_arrow)).isChecked());
    }

    /**
     * Offline, logging out with a point still waiting opens the upload popup. Its cancel logs out
     * and ends the upload, so the app's next background task runs.
     */
    @Test
    public void cancellingTheLogoutUploadEndsIt() throws Exception {
        server.logIn(ID, "secret1");
        waitingPoint();
        connect(null);
        ContentActivity activity = open(SettingsFragment.class);
        activity.findViewById(R.id.setting_log_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonImage).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_cancel_button).performClick();

        CountDownLatch next = new CountDownLatch(1);
        AsyncTask.execute(next::countDown);
        assertTrue(next.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void roamingLockedByTheServerShowsItsSwitchOffAtOnce() {
        server.logIn("roaming@example.com", "secret1").profile.addProperty("roamingStatus", 1);
        ContentActivity activity = open(SettingsFragment.class);
        SwitchCompat roaming = activity.findViewById(R.id.allow_roaming_arrow);
        waitFor(() -> !roaming.isClickable());
        // Roaming, allowed until the server's answer, shows off at once.
        assertFalse(roaming.isChecked());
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

    private void connect(NetworkInfo network) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /** A GPS point recorded and not yet sent. */
    private void waitingPoint() {
        MovementEvent point = new MovementEvent();
        point.setDate("2026-12-15");
        point.setDateTime("2026-12-15 08:00:10");
        point.setTimestamp(1000L);
        point.setLatitude(48.85);
        point.setLongitude(2.35);
        point.setG("");
        db.insert(point);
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
