package com.brasadex.elliscar.common.cameraKotlin;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.camera.CameraDataModelImpl;
import com.brasadex.elliscar.model.camera.objects.AlertEvent;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The floating dash-cam widget: it opens over other apps, records clips into DashCamRecordings and
 * keeps only the clips around a manual event when it is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWidgetKotlinServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File recordings = new File(Environment.getExternalStorageDirectory(), "DashCamRecordings");

    /**
     * A back camera with its 480p time-lapse profile, and the beacon service running, as during a
     * trip.
     */
    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_480P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_TIME_LAPSE_480P, 2, 2,
                        1000000, 30, 720, 480, 3, 96000, 44100, 1));
        ActivityManager.RunningServiceInfo beacon = new ActivityManager.RunningServiceInfo();
        beacon.service = new ComponentName(app, BaseBeaconService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(beacon));
    }

    private View startWidget(ServiceController<FloatWidgetKotlinService> controller) {
        controller.create();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> windows = windowManager.getViews();
        return windows.get(windows.size() - 1);
    }

    @Test
    public void recordsIntoDashCamRecordingsAndDropsTheClipWhenClosed() {
        ServiceController<FloatWidgetKotlinService> controller = Robolectric.buildService(FloatWidgetKotlinService.class);
        View widget = startWidget(controller);

        assertNotNull(widget.findViewById(R.id.view_finder));
        File[] clips = recordings.listFiles();
        assertEquals(1, clips.length);
        assertTrue(clips[0].getName().matches("\\d+\\.mp4"));

        widget.findViewById(R.id.closeWidget).performClick();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();

        // The unflagged clips are deleted on a background thread.
        waitFor(() -> recordings.listFiles().length == 0);
    }

    /** On a trip with real-time alerts, driving under the speed limit earns coins. */
    @Test
    public void drivingUnderTheLimitEarnsCoins() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPreferencesUtils.updateBoolPrefs("rt2", true);
        SharedPreferencesUtils.updateBoolPrefs("tripStarted", true);
        SharedPreferencesUtils.updateStringPrefs("local_user_experience", "100");
        ServiceController<FloatWidgetKotlinService> controller = Robolectric.buildService(FloatWidgetKotlinService.class);
        startWidget(controller);
        app.sendBroadcast(new Intent("tddc.ellis_car.intent.alert").setPackage(app.getPackageName())
                .putExtra("tddc.ellis_car.action.realtimealert", true)
                .putExtra("tddc.ellis_car.action.speedLimit", 50)
                .putExtra("tddc.ellis_car.action.speedLimitTimeRecorded", System.currentTimeMillis()));
        // A coin needs more than half a second since the widget started, on whichever clock the
        // widget reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setSpeed(10);
        controller.get().getMLocationCallback().onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // At 36 km/h, three coins a second.
        assertTrue(Integer.parseInt(SharedPreferencesUtils.getStringPrefs("local_user_experience", null)) >= 103);
        controller.destroy();
    }

    @Test
    public void manualEventKeepsTheClipAndStoresTheEvent() {
        ServiceController<FloatWidgetKotlinService> controller = Robolectric.buildService(FloatWidgetKotlinService.class);
        View widget = startWidget(controller);
        long before = System.currentTimeMillis();

        widget.findViewById(R.id.doubleTap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, recordings.listFiles().length);
        AlertEvent[] events = new CameraDataModelImpl(app).readAlertEvents(before, System.currentTimeMillis());
        assertEquals(1, events.length);
        assertEquals(1, events[0].getAlertEventType());
    }
}
