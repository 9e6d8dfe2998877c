package com.brasadex.elliscar.common.cameraKotlin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

/**
 * Camera mode as the real-time screen opens it: the camera permission first, then the recording
 * camera with its alert-sounds menu and the button that moves it to the floating widget.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraKotlinActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CameraKotlinActivity> controller;

    /**
     * Closing camera mode stops its recording loop.
     */
    @After
    public void closeCameraMode() {
        controller.pause().stop().destroy();
    }

    private CameraKotlinActivity openCameraMode() {
        controller = Robolectric.buildActivity(CameraKotlinActivity.class).setup();
        return controller.get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void asksForTheCameraThenRecordsAndSavesTheAlertSoundsChoice() {
        CameraKotlinActivity activity = openCameraMode();
        idleFor(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_kotlin_container) instanceof PermissionsFragment);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idleFor(1000);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_kotlin_container) instanceof CameraKotlinFragment);
        File[] clips = new File(Environment.getExternalStorageDirectory(), "DashCamRecordings").listFiles();
        assertEquals(1, clips.length);

        activity.findViewById(R.id.alerts_btn).performClick();
        activity.findViewById(R.id.alert_option2).performClick();
        idleFor(500);

        assertFalse(SharedPreferencesUtils.getBoolPrefs("rtSoundAlerts", true));
        assertEquals(activity.getString(R.string.alerts_off), ((TextView) activity.findViewById(R.id.alertTextView)).getText().toString());
    }

    @Test
    public void floatingCameraButtonStartsTheWidgetAndLeavesCameraMode() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        CameraKotlinActivity activity = openCameraMode();
        idleFor(1000);

        activity.findViewById(R.id.widget_btn).performClick();

        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(started -> started.getComponent() != null
                && FloatWidgetKotlinService.class.getName().equals(started.getComponent().getClassName())));
        assertTrue(activity.isFinishing());
    }
}
