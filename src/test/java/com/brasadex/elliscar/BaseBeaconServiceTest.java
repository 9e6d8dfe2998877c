package com.brasadex.elliscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.model.movement.MovementDataModelImpl;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.emergency.EmergencyActivity;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;

/**
 * Trip recording: the car's beacon comes close, the phone moves with the car, and the ride reaches the
 * server as GPS points and an analysed trip.
 *
 * <p>The service is instrumented so that it reads the scheduler's clock, as the GPS fixes do: minutes
 * of driving pass at once while the server answers in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.brasadex.elliscar.BaseBeaconService", "com.brasadex.elliscar.model.inattention"})
public class BaseBeaconServiceTest {

    private static final String ID = "driver@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private Sensor accelerometer;
    private double longitude = 2.3500;

    @Before
    public void loggedInDriverWithHerCarsBeacon() throws Exception {
        assertTrue(SystemClock.setCurrentTimeMillis(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-12-15 08:00:00").getTime()));
        server.logIn(ID, PASSWORD);
        // A new process: AltBeacon's manager, a singleton, keeps no listener of an earlier test's service.
        BeaconManager.getInstanceForApplication(app).removeAllRangeNotifiers();
        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons",
                new Gson().toJson(Collections.singleton(new ECBeacon(beacon(-60)))));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The device plays the alert sounds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // The system lists the service as running once it is started.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BaseBeaconService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    }

    @Test
    public void aDriveNearTheCarsBeaconIsUploadedAndAnalysedWhenGpsIsSwitchedOff() {
        startRecording();

        ride(90, 14);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));

        waitFor(() -> !server.store().trips(ID).isEmpty());
        JsonObject trip = server.store().trips(ID).get(0);
        assertEquals("2026-12-15", trip.get("date").getAsString());
        assertTrue(trip.get("startTime").getAsString().startsWith("08:00:"));
        assertTrue(trip.get("endTime").getAsString().startsWith("08:01:"));
        // 14 m/s for about 88 s.
        assertEquals(1.2, trip.get("mileage").getAsDouble(), 0.1);
        assertEquals("100/7", server.store().user(ID).points.get(0).beacon);
        // The app status sent meanwhile tells that notifications are on.
        assertEquals("1", server.store().records(ID, "appStatus").get(0).get("notification").getAsString());
        // The status notification tells that GPS is off.
        Notification status = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(app.getString(R.string.persistent_notification_gps_off), shadowOf(status).getContentTitle().toString());
    }

    @Test
    public void aTripEndsByItselfWhenTheCarStaysParkedWithThePhoneBesideTheBeacon() {
        startRecording();

        ride(90, 14);
        ride(360, 0);

        waitFor(() -> !server.store().trips(ID).isEmpty());
        JsonObject trip = server.store().trips(ID).get(0);
        assertTrue(trip.get("startTime").getAsString().startsWith("08:00:"));
        assertTrue(trip.get("endTime").getAsString().startsWith("08:01:"));
    }

    @Test
    public void walkingBesideTheCarIsUploadedButNotAnalysedAsATrip() {
        startRecording();

        // 1.4 m/s is 5 km/h, below the 15 km/h taken for driving.
        ride(120, 1.4);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));

        MovementDataModelImpl db = new MovementDataModelImpl(app);
        waitFor(() -> db.getEventsCount() == 0);
        assertTrue(server.store().user(ID).points.size() > 100);
        assertTrue(server.store().trips(ID).isEmpty());
    }

    @Test
    public void overTheSpeedLimitTheDriverIsAlerted() {
        SharedPreferencesUtils.updateBoolPrefs("rt2", true);
        startRecording();

        // 14 m/s is 50.4 km/h; the server's limit here is 50. An answer counts only within 5 s of the
        // last request, so each second of the ride leaves the server real time to answer.
        for (int second = 0; second < 30 && alert() == null; second++) {
            ride(1, 14);
            Wait.settle(200);
        }

        waitFor(() -> alert() != null);
        assertEquals(50, alert().getIntExtra("tddc.ellis_car.action.speedLimit", 0));
        assertTrue(alert().getBooleanExtra("tddc.ellis_car.action.realtimealert", false));
        assertEquals("50", BaseBeaconService.getSpeedLimit());
    }

    @Test
    public void aStolenCarPassedOnTheWayIsReportedWhereItWasSeen() {
        JsonObject stolen = new JsonObject();
        stolen.addProperty("beaconMajor", 200);
        stolen.addProperty("beaconMinor", 3);
        server.store().addStolenVehicle(stolen);
        SharedPreferencesUtils.updateStringPrefs("list_of_lost_vehicles",
                new Gson().toJson(Collections.singleton(new ECBeacon(beacon(200, 3, -80)))));
        startRecording();
        // Parked beside the driver's car, it is seen before the phone has a GPS fix: nothing is sent yet.
        rangeBeacons(Arrays.asList(beacon(-60), beacon(200, 3, -80)));
        assertTrue(server.store().records(ID, "foundNotification").isEmpty());
        ride(10, 14);

        rangeBeacons(Arrays.asList(beacon(-60), beacon(200, 3, -80)));

        waitFor(() -> SharedPreferencesUtils.getLostVehicles().isEmpty());
        JsonObject report = server.store().records(ID, "foundNotification").get(0);
        assertEquals(48.85, report.get("latitude").getAsDouble(), 1e-6);
        assertEquals(longitude, report.get("longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void aCrashOpensTheEmergencyScreen() {
        startRecording();
        ride(20, 25);

        // A violent shock, and within a second the car is down from 25 to 2 m/s.
        shake(4);
        fix(2);
        shake(6);

        Intent emergency = shadowOf(app).getNextStartedActivity();
        assertEquals(EmergencyActivity.class.getName(), emergency.getComponent().getClassName());
        assertEquals("EmergencyContactsFragment", emergency.getStringExtra("fragmentKey"));
    }

    @Test
    public void aTextWrittenWhileDrivingIsUploadedAsAnSmsInattention() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        startRecording();
        ride(30, 14);

        RoboCursor inbox = new RoboCursor();
        inbox.setColumnNames(Collections.singletonList("body"));
        inbox.setResults(new Object[][]{{"On my way"}});
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms"), inbox);
        app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        ride(30, 14);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));

        waitFor(() -> !server.store().records(ID, "inattention").isEmpty());
        JsonObject text = server.store().records(ID, "inattention").get(0);
        assertEquals("sms", text.get("type").getAsString());
        assertEquals("9", text.get("time").getAsString());
    }

    @Test
    public void aCallWhileDrivingWithTheHeadsetOnIsUploadedAsABluetoothCall() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.sendBroadcast(new Intent("android.bluetooth.headset.action.STATE_CHANGED")
                .putExtra("android.bluetooth.headset.extra.STATE", 2));
        startRecording();
        ride(30, 14);

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // A call of at least a second (the listener counts whole seconds of the wall clock).
        Thread.sleep(1000);
        ride(10, 14);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));

        waitFor(() -> !server.store().records(ID, "inattention").isEmpty());
        assertEquals("bluetooth ", server.store().records(ID, "inattention").get(0).get("type").getAsString());
    }

    @Test
    public void theDebugLogSwitchedOnInTheSettingsReachesTheServer() {
        // The home page reads the server's settings, which allow the debug log.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.waitFor(() -> SharedPreferencesUtils.getBoolPrefs("settings_list", false));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.advances_statistics_arrow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        startRecording();
        ride(30, 14);

        waitFor(() -> !server.store().records(ID, "log").isEmpty());
    }

    @Test
    public void loggingOutMidTripSendsTheWaitingPointAndTheTripFirst() {
        // A returning driver opens the app: the home asks the system to start the recording service.
        new SessionManager(app).setAccountType("Android");
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(activityManager.getRunningServices(1));
        shadowOf(activityManager).setServices(Collections.emptyList());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<BaseBeaconService> service =
                Robolectric.buildService(BaseBeaconService.class, BackgroundStartTest.beaconServiceStart()).create().startCommand(0, 1);
        shadowOf(activityManager).setServices(running);
        ride(90, 14);
        MovementDataModelImpl db = new MovementDataModelImpl(app);
        waitFor(() -> db.getEventsCount() == 0);
        int sent = server.store().user(ID).points.size();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ride(1, 14);
        assertEquals(1, db.getEventsCount());

        home.findViewById(R.id.setting_log_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonImage).performClick();
        // The system hands the service the app's stop request: the trip ends and its analysis waits too.
        service.withIntent(BackgroundStartTest.beaconServiceStart()).startCommand(0, 2);

        // The popup asks for an upload every 15 s until nothing waits.
        Wait.waitFor(() -> !new SessionManager(app).isLogedIn());
        assertEquals(sent + 1, server.store().user(ID).points.size());
        assertEquals(1, server.store().trips(ID).size());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the service as the app does once the driver is logged in. */
    private void startRecording() {
        Robolectric.buildService(BaseBeaconService.class,
                new Intent(app, BaseBeaconService.class).setAction("tddc.ellis_car.action.startforground"))
                .create().startCommand(0, 1);
    }

    /** The last real-time alert the service broadcast. */
    private Intent alert() {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("tddc.ellis_car.intent.alert".equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * The phone rides in the car for the given seconds, east at the given speed: the beacon is ranged
     * close every 10 s and the accelerometer reports every 200 ms; while the car moves a GPS fix comes
     * every second (a still phone gets none, as updates ask for 1 m of movement).
     */
    private void ride(int seconds, double metresPerSecond) {
        for (int step = 0; step < seconds * 5; step++) {
            if (step % 50 == 0) {
                rangeBeacons(Collections.singletonList(beacon(-60)));
            }
            sense(new float[]{0.1f * (step % 3), 0.2f, 9.81f});
            if (step % 5 == 4 && metresPerSecond > 0) {
                fix(metresPerSecond);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private void shake(int samples) {
        for (int i = 0; i < samples; i++) {
            sense(new float[]{i % 2 == 0 ? 30 : -30, 0, 9.81f});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private void sense(float[] values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(values).build());
    }

    /** A GPS fix one second on from the last, at the given speed. */
    private void fix(double metresPerSecond) {
        longitude += metresPerSecond / 73_300.0;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8500);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setSpeed((float) metresPerSecond);
        fix.setTime(ShadowSystem.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** What AltBeacon's scanner hands the range notifiers after one scan cycle. */
    private void rangeBeacons(Collection<Beacon> beacons) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        for (Region region : new ArrayList<>(manager.getRangedRegions())) {
            for (RangeNotifier notifier : new ArrayList<>(manager.getRangingNotifiers())) {
                notifier.didRangeBeaconsInRegion(beacons, region);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Beacon beacon(int rssi) {
        return beacon(100, 7, rssi);
    }

    private static Beacon beacon(int major, int minor, int rssi) {
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2(String.valueOf(major)).setId3(String.valueOf(minor)).setRssi(rssi).build();
    }

    /** Lets the scheduler run (the 15 s upload cycle included) until the server holds the result. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                // real time for the server's answers, even on a loaded machine
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }
}
