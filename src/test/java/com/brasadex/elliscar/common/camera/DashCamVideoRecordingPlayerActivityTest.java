package com.brasadex.elliscar.common.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.camera.CameraDataModelImpl;
import com.brasadex.elliscar.model.camera.objects.AlertEvent;
import com.brasadex.elliscar.model.camera.objects.DrivingBehaviourData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * A trip's dash-cam clips: only those recorded during the trip are played, in turn, each with its
 * alert and the speed stored while it was recorded.
 * <p>
 * The player measures playback with System.currentTimeMillis(). Instrumenting its package routes
 * that call to Robolectric's clock, which stands still while the paused looper idles, so a slow
 * start-up can't move the position past the speed sample (it is matched within 999 ms).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brasadex.elliscar.common.camera")
public class DashCamVideoRecordingPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A 10 s clip of the given size, named by its start time.
     */
    private void recordClip(long start, String width, String height) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DashCamRecordings");
        dir.mkdirs();
        File clip = new File(dir, start + ".mp4");
        clip.createNewFile();
        clip.setLastModified(start);
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(clip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
    }

    @Test
    public void playsTheTripClipsInTurnWithTheirAlertAndSpeed() throws IOException {
        long tripStart = 1_600_000_000_000L;
        recordClip(tripStart - 60_000, "720", "480");
        recordClip(tripStart + 10_000, "720", "480");
        recordClip(tripStart + 20_000, "480", "720");
        CameraDataModelImpl model = new CameraDataModelImpl(app);
        AlertEvent overspeed = new AlertEvent();
        overspeed.setTimestamp(tripStart + 15_000);
        overspeed.setAlertEventType(0);
        model.insertAlertEvent(overspeed);
        DrivingBehaviourData sample = new DrivingBehaviourData();
        sample.setTimestamp(tripStart + 10_000);
        sample.setSpeed(42);
        sample.setRisk(0.5);
        model.insertDrivingBehaviour(sample);

        DashCamVideoRecordingPlayerActivity activity = Robolectric.buildActivity(DashCamVideoRecordingPlayerActivity.class,
                new Intent(app, DashCamVideoRecordingPlayerActivity.class)
                        .putExtra("start_timestamp", tripStart)
                        .putExtra("end_timestamp", tripStart + 60_000))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String story = ((TextView) activity.findViewById(R.id.story_info_text)).getText().toString();
        assertTrue(story, story.startsWith(activity.getString(R.string.overspeeding_alert) + "\n"));
        assertTrue(story, story.endsWith("0 / 2"));
        assertEquals("42", ((TextView) activity.findViewById(R.id.speed_current)).getText().toString());
        // A wide clip turns the screen to landscape, a tall one to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The next clip shows its own start time, not the previous clip's.
        story = ((TextView) activity.findViewById(R.id.story_info_text)).getText().toString();
        assertTrue(story, story.endsWith(new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault())
                .format(new Date(tripStart + 20_000)) + "\n1 / 2"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
