package com.brasadex.elliscar.ui.Tools;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.TextView;

import com.brasadex.elliscar.App;
import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.Views;
import com.brasadex.elliscar.ui.Tools.CameraUtils.PreviewSurfaceView;
import com.brasadex.elliscar.ui.Tools.ToolsAPI.OdometerRequest;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * A vehicle's tools: the odometer reading sent with its photo, and the four-photo check-up.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static final String ID = "tools@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    @Before
    public void driverWhoAllowsTheCamera() {
        server.logIn(ID, PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void odometerReadingIsSentWithItsPhoto() {
        OdometerActivity odometer = openTool(R.id.odom, OdometerActivity.class);
        // The camera preview starts once the surface exists.
        PreviewSurfaceView surface = odometer.findViewById(R.id.preview_surface);
        surface.layout(0, 0, 1080, 1920);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertNotNull(((ScanOdometerFragment) odometer.getSupportFragmentManager().findFragmentById(R.id.camera)));

        // The cropped odometer picture, as the scanning step hands it over.
        odometer.scanningFinished(jpegBase64());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) odometer.findViewById(R.id.photo_desc)).setText("12345");
        // The send button's progress arc spins for ever: from now on frames are drawn only when asked.
        ShadowChoreographer.setPaused(true);
        odometer.findViewById(R.id.odom_photo_dialog).findViewById(R.id.fabProgressCircle).performClick();

        waitFor(() -> server.store().records(ID, "odometer").size() == 1);
        JsonObject sent = server.store().records(ID, "odometer").get(0);
        assertEquals("12345", sent.get("reading").getAsString());
        assertEquals("100", sent.get("beaconMajor").getAsString());
        assertEquals("7", sent.get("beaconMinor").getAsString());
        assertFalse(sent.get("photo").getAsString().isEmpty());
    }

    @Test
    public void odometerReadingLowerThanTheLastOneIsRefused() {
        String driver = "odometer@example.com";
        server.logIn(driver, PASSWORD);
        // The vehicle's last reading, 12345, is already on the server.
        App.getInstance().getVolleyProvider().addRequest(new OdometerRequest(driver, PASSWORD, "7", "100", jpegBase64(), "12345",
                response -> { }, error -> { }), "test");
        waitFor(() -> server.store().records(driver, "odometer").size() == 1);

        OdometerActivity odometer = openTool(R.id.odom, OdometerActivity.class);
        odometer.scanningFinished(jpegBase64());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) odometer.findViewById(R.id.photo_desc)).setText("12000");
        ShadowChoreographer.setPaused(true);
        odometer.findViewById(R.id.odom_photo_dialog).findViewById(R.id.fabProgressCircle).performClick();

        String title = RuntimeEnvironment.getApplication().getString(R.string.odom_inconsistency_title);
        waitFor(() -> dialogsText().contains(title));
        assertEquals(1, server.store().records(driver, "odometer").size());
    }

    @Test
    public void checkupSendsTheFourPhotosWithTheirComments() {
        VehicleCheckupActivity checkup = openTool(R.id.health, VehicleCheckupActivity.class);
        int[] frames = {R.id.checkup_photo_1, R.id.checkup_photo_2, R.id.checkup_photo_3, R.id.checkup_photo_4};
        for (int i = 0; i < frames.length; i++) {
            assertFalse(checkup.findViewById(R.id.checkup_send).isEnabled());
            checkup.findViewById(frames[i]).performClick();
            Intent camera = shadowOf(checkup).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            shadowOf(checkup).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Image " + (i + 1) + "/4", ((TextView) checkup.findViewById(R.id.dialog_subtitle)).getText().toString());
            ((EditText) checkup.findViewById(R.id.photo_desc)).setText("side " + (i + 1));
            checkup.findViewById(R.id.photo_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(checkup.findViewById(R.id.checkup_send).isEnabled());

        checkup.findViewById(R.id.checkup_send).performClick();

        waitFor(() -> server.store().records(ID, "checkup").size() == 1 && checkup.isFinishing());
        JsonObject sent = server.store().records(ID, "checkup").get(0);
        assertEquals("100", sent.get("beaconMajor").getAsString());
        for (int i = 1; i <= 4; i++) {
            assertEquals("side " + i, sent.get("comment" + i).getAsString());
            assertFalse(sent.get("photo" + i).getAsString().isEmpty());
        }
    }

    /** Opens the tools of the vehicle with beacon 100/7 and taps one tool. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openTool(int tile, Class<T> tool) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("beaconMajor", "100").putExtra("beaconMinor", "7");
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        tools.findViewById(tile).performClick();
        Intent started = shadowOf(tools).getNextStartedActivity();
        assertEquals(tool.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(tool, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        return bitmap;
    }

    private static String jpegBase64() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 50, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** The texts of the dialogs on screen. */
    private static String dialogsText() {
        StringBuilder text = new StringBuilder();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                for (TextView view : Views.textViews(dialog.getWindow().getDecorView())) {
                    text.append(view.getText()).append('\n');
                }
            }
        }
        return text.toString();
    }
}
