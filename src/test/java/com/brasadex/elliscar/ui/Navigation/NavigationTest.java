package com.brasadex.elliscar.ui.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.ui.common.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static final String USER = "driver@example.com";
    private static final String TOKEN = "token-24";

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        server.store().addUser(USER, TOKEN);
        System.setProperty("elliscar.backend", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        new SessionManager(app).setLogin(USER, TOKEN);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty("elliscar.backend");
        server.stop();
    }

    /**
     * The server's line "1" (direction "Centre", stations at its first and last point) is picked
     * and driven: the greeting is spoken at the start and the arrival at the last station.
     */
    @Test
    public void drivingAServerLineSpeaksItsAlerts() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setFragment(new Navigation());
        Spinner lines = activity.findViewById(R.id.lines);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals(5, lines.getAdapter().getCount());
        assertEquals("1", lines.getAdapter().getItem(4));

        lines.setSelection(4);
        idle();
        RadioGroup directions = activity.findViewById(R.id.direction);
        assertEquals(1, directions.getChildCount());
        directions.getChildAt(0).performClick();
        activity.findViewById(R.id.start_navigation).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.navigation_container)
                instanceof NavigationMap);
        idle();

        drive(48.8566, 2.3522);
        drive(48.8600, 2.3550);
        drive(48.8640, 2.3600);
        assertEquals(Arrays.asList("Buss 1, Direction Centre", "Vous êtes arrivé à votre destination."),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    /** One GPS fix, two seconds after the previous one. */
    private void drive(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(3);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
