package com.brasadex.elliscar.ui.BusLineCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.model.busLine.BusLineDataModelImpl;
import com.brasadex.elliscar.ui.Navigation.BusRouteRequest;
import com.brasadex.elliscar.ui.common.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BusLineCreatorTest {

    private static final String USER = "driver@example.com";
    private static final String TOKEN = "token-42";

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
        // The app runs with its beacon service, which the route point receiver waits for.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, BaseBeaconService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(service));
    }

    @After
    public void tearDown() {
        System.clearProperty("elliscar.backend");
        server.stop();
    }

    /**
     * A new line is typed, four fixes are driven (one too close to count, the last one marked as a
     * station) and the recording is finished: the server has the route and the local copy is gone.
     */
    @Test
    public void drivenLineIsRecordedAndUploaded() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new android.content.Intent(app, MainActivity.class).putExtra(com.brasadex.elliscar.BaseConstants.ACTION.DETECTED_OPTIMIZATION, true)).setup().get();
        activity.setFragment(new BusLineCreator());
        idle();

        ((EditText) activity.findViewById(R.id.busLine)).setText("42");
        ((EditText) activity.findViewById(R.id.busDirection)).setText("Nord");
        activity.findViewById(R.id.start_navigation).performClick();
        waitFor(() -> mapFragment(activity) != null);
        Fragment map = mapFragment(activity);

        drive(48.85660, 2.35220);
        drive(48.85670, 2.35220);
        drive(48.85671, 2.35220);
        map.getView().findViewById(R.id.add_station).performClick();
        drive(48.85690, 2.35220);

        map.getView().findViewById(R.id.quit_tracking).performClick();
        waitFor(() -> !map.isAdded());
        assertEquals(0, new BusLineDataModelImpl(app).readRouteCoordinates("42", "Nord").length);

        JSONArray route = storedRoute("42", "Nord");
        assertEquals(3, route.length());
        assertEquals(0, route.getJSONObject(0).getInt("station"));
        assertEquals(48.8567, route.getJSONObject(1).getDouble("latitude"), 1e-6);
        assertEquals(2, route.getJSONObject(2).getInt("pointIndex"));
        assertEquals(1, route.getJSONObject(2).getInt("station"));
    }

    private static Fragment mapFragment(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
        return fragment instanceof BusLineCreatorMap ? fragment : null;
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

    /** The route the server now gives for the line, asked with the app's own request. */
    private JSONArray storedRoute(String busName, String direction) throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        App.getInstance().getVolleyProvider().addRequest(new BusRouteRequest(USER, TOKEN, busName, direction,
                body::set, error -> body.set(String.valueOf(error))), "test");
        waitFor(() -> body.get() != null);
        return new JSONObject(body.get()).getJSONArray("bus_route");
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
