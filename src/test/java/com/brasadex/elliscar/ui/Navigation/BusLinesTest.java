package com.brasadex.elliscar.ui.Navigation;

import static com.brasadex.elliscar.Wait.settle;
import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.brasadex.elliscar.App;
import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.InsertBusRouteRequest;
import com.brasadex.elliscar.model.busLine.BusLineDataModelImpl;
import com.brasadex.elliscar.model.busLine.RouteCoordinates;
import com.brasadex.elliscar.ui.BusLineCreator.BusLineCreatorMap;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.main.MainFragment;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.facebook.FacebookSdk;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The bus line pages, opened from the home screen's menu: driving a line the server knows, and
 * recording a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class BusLinesTest {

    private static final String USER = "driver@example.com";
    private static final String TOKEN = "token-42";

    @Rule
    public final Backend server = new Backend();
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server.logIn(USER, TOKEN);
        // The SDK keeps the context of the first application it saw; each test has a new one.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The server's lines follow the four the app lists. Line 181 is picked and driven with the
     * server's route (direction "Créteil la Gaité", stations at its first and last point), at city
     * speed, so the fixes pass the stations 10 m off: the route is drawn, the greeting is spoken at
     * the start and the arrival at the last station.
     */
    @Test
    public void drivingAServerLineSpeaksItsAlerts() {
        NavigationMap map = navigate(5, "Créteil la Gaité");
        waitFor(() -> !graphics(map).isEmpty());

        drive(48.787836, 2.437515);
        drive(48.782395, 2.458124);
        drive(48.780975, 2.473857);
        assertEquals(Arrays.asList("Buss 181, Direction Créteil la Gaité", "Vous êtes arrivé à votre destination."),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    /** A page chosen from the menu while navigating is the only page shown: the map is closed. */
    @Test
    public void aPageChosenFromTheMenuClosesTheMap() {
        navigate(5, "Créteil la Gaité");
        openPage(R.id.nav_home);
        idle();
        assertNull(shownOver());
        assertNull(activity.findViewById(R.id.quit_tracking));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
    }

    /** With the network down, line 181 runs its built-in route. */
    @Test
    public void withoutTheNetworkALineRunsItsBuiltInRoute() {
        System.setProperty("elliscar.backend", "http://127.0.0.1:1");
        NavigationMap map = navigate(4, "Sud");
        waitFor(() -> !graphics(map).isEmpty());

        drive(48.787746, 2.437515);
        assertEquals(Collections.singletonList("Bus 181 direction Créteil la Gaité"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    /**
     * A new line is typed, four fixes are driven (one too close to the last to count, the last one
     * marked as a station) and the recording is finished: the server has the route and the local
     * copy is gone.
     */
    @Test
    public void drivenNewLineIsRecordedAndUploaded() throws Exception {
        runBeaconService();
        startRecording();
        waitFor(() -> shownOver() instanceof BusLineCreatorMap);
        Fragment map = shownOver();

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

    /**
     * Turning the device while line 181 is driven brings its map back: the route is drawn again
     * and the greeting is spoken at the first point.
     */
    @Test
    public void aTurnedScreenKeepsDrivingTheLine() {
        navigate(5, "Créteil la Gaité");
        controller.recreate();
        activity = controller.get();
        idle();
        NavigationMap map = (NavigationMap) shownOver();
        waitFor(() -> !graphics(map).isEmpty());

        drive(48.787746, 2.437515);
        assertEquals(Collections.singletonList("Buss 181, Direction Créteil la Gaité"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    /**
     * Turning the device while a new line is recorded brings its editor back: the fixes driven
     * after the turn are uploaded for that line.
     */
    @Test
    public void aTurnedScreenKeepsRecordingTheLine() throws Exception {
        runBeaconService();
        startRecording();
        waitFor(() -> shownOver() instanceof BusLineCreatorMap);
        controller.recreate();
        activity = controller.get();
        idle();
        Fragment map = shownOver();

        drive(48.85660, 2.35220);
        drive(48.85690, 2.35220);
        map.getView().findViewById(R.id.quit_tracking).performClick();
        waitFor(() -> !map.isAdded());
        assertEquals(2, storedRoute("42", "Nord").length());
    }

    /**
     * Line SAVAC to Nanterre is picked from the server's lines, then the network goes down: its
     * short built-in route is driven to the end and the arrival is spoken.
     */
    @Test
    public void aServerLineWithoutItsRouteRunsTheBuiltInRouteToTheEnd() throws Exception {
        listStoredLine("SAVAC", "Nanterre");
        System.setProperty("elliscar.backend", "http://127.0.0.1:1");
        NavigationMap map = startLine(5, "Nanterre");
        waitFor(() -> !graphics(map).isEmpty());

        double[][] route = {{48.877573, 2.342384}, {48.877326, 2.342293}, {48.877443, 2.341614},
                {48.877543, 2.341056}, {48.877591, 2.340756}, {48.877364, 2.340677}, {48.877102, 2.340605},
                {48.877032, 2.341010}, {48.876919, 2.341724}, {48.876870, 2.341944}, {48.877022, 2.342239}};
        for (double[] point : route) {
            drive(point[0], point[1]);
        }
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        assertEquals("vous êtes arrivé à votre destination", spoken.get(spoken.size() - 1));
    }

    /** A line to Nanterre with a one-station route has no alert: it is driven and nothing is said. */
    @Test
    public void aOneStationLineToNanterreIsDrivenSilently() {
        listStoredLine("42", "Nanterre");
        NavigationMap map = startLine(5, "Nanterre");
        waitFor(() -> !graphics(map).isEmpty());

        drive(48.877573, 2.342384);
        assertEquals(Collections.emptyList(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    /**
     * With the network down, a new line is typed and started, and the home page is chosen from the
     * menu before the failed request comes back: the home page stays, with no map editor over it.
     */
    @Test
    public void aFailedLineRequestAfterThePageIsLeftOpensNoEditor() {
        System.setProperty("elliscar.backend", "http://127.0.0.1:1");
        startRecording();
        openPage(R.id.nav_home);
        activity.getSupportFragmentManager().executePendingTransactions();

        settle(1000);
        assertNull(shownOver());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
    }

    /** The app runs with its beacon service, which the route point receiver waits for. */
    private void runBeaconService() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, BaseBeaconService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(service));
    }

    /** Types line 42 towards Nord on the bus line creator page and starts it. */
    private void startRecording() {
        openPage(R.id.nav_bus_line_creator);
        idle();
        ((EditText) activity.findViewById(R.id.busLine)).setText("42");
        ((EditText) activity.findViewById(R.id.busDirection)).setText("Nord");
        activity.findViewById(R.id.start_navigation).performClick();
    }

    /** Opens the page of the menu item, as a tap in the drawer does. */
    private void openPage(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Opens bus-line navigation, which offers the given number of lines, and starts line 181 in
     * its first direction.
     */
    private NavigationMap navigate(int lineCount, String direction) {
        Spinner lines = openNavigation();
        assertEquals(lineCount, lines.getAdapter().getCount());
        assertEquals("181", lines.getAdapter().getItem(2));
        return startLine(2, direction);
    }

    /** Picks the line at the position of the shown list and starts it in the given first direction. */
    private NavigationMap startLine(int position, String direction) {
        ((Spinner) activity.findViewById(R.id.lines)).setSelection(position);
        idle();
        RadioGroup directions = activity.findViewById(R.id.direction);
        assertEquals(direction, ((RadioButton) directions.getChildAt(0)).getText().toString());
        directions.getChildAt(0).performClick();
        activity.findViewById(R.id.start_navigation).performClick();
        waitFor(() -> shownOver() instanceof NavigationMap);
        idle();
        return (NavigationMap) shownOver();
    }

    private static List<Graphic> graphics(NavigationMap map) {
        return ((MapView) map.getView().findViewById(R.id.mapView)).getGraphicsOverlays().get(0).getGraphics();
    }

    /** The fragment the bus line screens put over the page. */
    private Fragment shownOver() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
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

    /**
     * Puts a one-point route, a station, for the line on the server and opens bus-line navigation,
     * which lists the line sixth.
     */
    private void listStoredLine(String busName, String direction) {
        storeRoute(busName, direction);
        assertEquals(busName, openNavigation().getAdapter().getItem(5));
    }

    /** Opens bus-line navigation from the menu and gives its list of lines, once it is filled. */
    private Spinner openNavigation() {
        openPage(R.id.nav_navigation);
        idle();
        Spinner lines = activity.findViewById(R.id.lines);
        waitFor(() -> lines.getAdapter() != null);
        return lines;
    }

    /** Puts a one-point route, a station, for the line on the server, with the app's own upload request. */
    private void storeRoute(String busName, String direction) {
        RouteCoordinates point = new RouteCoordinates();
        point.setBusName(busName);
        point.setBusDirection(direction);
        point.setLatitude(48.877573);
        point.setLongitude(2.342384);
        point.setStation(1);
        AtomicReference<Object> answer = new AtomicReference<>();
        App.getInstance().getVolleyProvider().addRequest(InsertBusRouteRequest.newInstance(
                new RouteCoordinates[] {point}, answer::set, answer::set), "test");
        waitFor(() -> answer.get() != null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
