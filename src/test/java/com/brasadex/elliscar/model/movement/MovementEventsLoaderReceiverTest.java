package com.brasadex.elliscar.model.movement;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.model.movement.objects.TripAnalyzeEvent;

import java.util.Collections;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A trip analysis queued while driving goes to the server on the next upload: once the server has
 * it, it leaves the queue; when the server can't be reached, it waits in the queue for a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementEventsLoaderReceiverTest {

    private static final String ID = "movement@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final MovementEventsLoaderReceiver receiver = new MovementEventsLoaderReceiver();
    private final MovementDataModelImpl db = new MovementDataModelImpl(app);

    @Before
    public void drivingWithTheServiceOn() {
        System.setProperty("elliscar.backend", server.baseUrl());
        server.logIn(ID, PASSWORD);
        // The receiver only works while the beacon service runs.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, BaseBeaconService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));

        TripAnalyzeEvent trip = new TripAnalyzeEvent();
        trip.setDate("2026-12-15");
        trip.setStart("08:00:00");
        trip.setEnd("08:30:00");
        receiver.onReceive(app, MovementEventsLoaderReceiver.getTripAnalyzeEventIntent(trip));
        assertEquals(1, db.getAnalyzeEventsCount());
    }

    /**
     * The receiver holds its settings only weakly, so a garbage collection can skip one upload; the
     * beacon service calls upload every 15 s, and so does this until the analysis is on its way.
     */
    private void uploadUntilSent() {
        waitFor(() -> {
            receiver.upload();
            return db.getAnalyzeEventsCount() == 0;
        });
    }

    @Test
    public void analysisTheServerReceivedLeavesTheQueue() {
        uploadUntilSent();

        waitFor(() -> db.getEventsCount() == 0);
    }

    @Test
    public void analysisThatCouldNotBeSentIsPendingAgain() {
        System.setProperty("elliscar.backend", "http://127.0.0.1:1");

        uploadUntilSent();

        waitFor(() -> db.getAnalyzeEventsCount() == 1);
        assertEquals("2026-12-15", db.readTripAnalyzeEvent().getDate());
    }
}
