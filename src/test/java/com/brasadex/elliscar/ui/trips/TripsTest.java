package com.brasadex.elliscar.ui.trips;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.Views;
import com.brasadex.elliscar.common.camera.Alert;
import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.ui.tripsDataResponse.TripsDataResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import backend.Store;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * My trips: the list the server answers, grouped by day; the driver switch; a trip's details with
 * its coloured map; deleting a trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    private static final String ID = "trips@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    @Before
    public void driverWithThreeTripsOnTwoDays() {
        Store.User user = server.logIn(ID, PASSWORD);
        user.trips.clear();
        user.points.clear();
        user.trips.add(trip("1", "2026-12-14", "08:00:00", "08:30:00", 12.5));
        user.trips.add(trip("2", "2026-12-14", "10:00:00", "10:20:00", 7.0));
        user.trips.add(trip("3", "2026-12-15", "09:00:00", "09:03:00", 3.2));
        // Trip 3 was driven slowly, then fast.
        addPoint(user, "2026-12-15 09:00:00", 48.8500, 2.3500);
        addPoint(user, "2026-12-15 09:01:00", 48.8510, 2.3500);
        addPoint(user, "2026-12-15 09:02:00", 48.8520, 2.3500);
        addPoint(user, "2026-12-15 09:03:00", 48.8720, 2.3500);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsTheServersTripsGroupedByDay() {
        RecyclerView list = openTripsList();
        // Drawn as a device draws it, day headers included.
        Views.draw(list.getRootView());

        assertEquals(3, list.getAdapter().getItemCount());
        // Oldest first: both trips of the 14th, then the one of the 15th.
        assertEquals("12.50", ((TextView) list.getChildAt(0).findViewById(R.id.km_text_view)).getText().toString());
        assertEquals("3.20", ((TextView) list.getChildAt(2).findViewById(R.id.km_text_view)).getText().toString());
        // A day header sits above the first trip of each day only.
        int header = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.header);
        assertEquals(Arrays.asList(header, 0, header), Arrays.asList(headerSpace(list, 0), headerSpace(list, 1), headerSpace(list, 2)));
    }

    @Test
    public void driverSwitchTellsTheServer() {
        RecyclerView list = openTripsList();
        View row = list.getChildAt(0);
        Switch driver = row.findViewById(R.id.driver_image_view);
        assertTrue(driver.isChecked());

        driver.setPressed(true);
        driver.performClick();

        waitFor(() -> server.store().trips(ID).get(0).get("driverConfirmed").getAsDouble() == 0.0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.i_wasnt_the_driver),
                ((TextView) row.findViewById(R.id.driver_text_view)).getText().toString());
    }

    @Test
    public void detailsShowTheTripAndItsColouredSegmentsOnTheMap() {
        TripDetailsActivity details = openDetailsOfRow(2);
        List<PolylineOptions> drawn = new ArrayList<>();
        details.mapFragment.onMapReady(recordingMap(drawn));

        waitFor(() -> details.tripData.size() == 3 && !drawn.isEmpty());
        assertEquals("3.20", ((TextView) details.findViewById(R.id.km_text_view)).getText().toString());
        // One line per run of equally coloured segments, joined end to end along the trip's points.
        List<LatLng> path = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        for (PolylineOptions line : drawn.subList(drawn.size() - runs(details.tripData), drawn.size())) {
            if (!path.isEmpty()) {
                assertEquals(path.get(path.size() - 1), line.getPoints().get(0));
                path.addAll(line.getPoints().subList(1, line.getPoints().size()));
            } else {
                path.addAll(line.getPoints());
            }
            colours.add(line.getColor());
        }
        assertEquals(Arrays.asList(new LatLng(48.8510, 2.35), new LatLng(48.8520, 2.35), new LatLng(48.8720, 2.35)), path);
        assertEquals(details.tripData.get(0).getSpeedColor(), (int) colours.get(0));
        assertEquals(details.tripData.get(2).getSpeedColor(), (int) colours.get(colours.size() - 1));
    }

    @Test
    public void deletingATripRemovesItOnTheServer() {
        TripDetailsActivity details = openDetailsOfRow(1);

        details.findViewById(R.id.delete_trip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> server.store().trips(ID).size() == 2);
        for (JsonObject trip : server.store().trips(ID)) {
            assertFalse("2".equals(trip.get("tripID").getAsString()));
        }
    }

    /** A trip the server sends without its end time still opens on its details page. */
    @Test
    public void aTripWithoutItsEndTimeStillOpens() {
        server.store().user(ID).trips.get(2).remove("endTime");

        TripDetailsActivity details = openDetailsOfRow(2);

        waitFor(() -> "3.20".equals(((TextView) details.findViewById(R.id.km_text_view)).getText().toString()));
    }

    @Test
    public void mapJoinsSegmentsOfOneColourAndStartsEachRunWhereTheLastEnded() {
        Intent intent = new Intent().putExtra(ContentActivity.CONTENT_TYPE_KEY, MapFragment.class.getCanonicalName())
                .putExtra(ContentActivity.DATA_BUNDLE_KEY, MapFragment.getDataBundle(new Gson().fromJson("{}", Trip.class)));
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_container);
        List<PolylineOptions> drawn = new ArrayList<>();
        map.onMapReady(recordingMap(drawn));

        map.generateColorsAndPoints(Arrays.asList(segment("1,1", 5), segment("[2,2],[3,3]", 5),
                segment("", 7), segment("4,4", 9)));

        assertEquals(2, drawn.size());
        assertEquals(Arrays.asList(new LatLng(1, 1), new LatLng(2, 2), new LatLng(3, 3)), drawn.get(0).getPoints());
        assertEquals(5, drawn.get(0).getColor());
        assertEquals(Arrays.asList(new LatLng(3, 3), new LatLng(4, 4)), drawn.get(1).getPoints());
        assertEquals(9, drawn.get(1).getColor());
        assertNull(map.getTripAlert(new LatLng(1, 1)));
    }

    @Test
    public void highlightsPlayAlertsOldestFirst() {
        List<Alert> alerts = new ArrayList<>(Arrays.asList(new Alert(true, "brak", 1, 300L),
                new Alert(true, "spee", 2, 100L), new Alert(true, "acce", 3, 200L)));

        alerts.sort(new SortByTime());

        assertEquals(Arrays.asList(100L, 200L, 300L), Arrays.asList(alerts.get(0).timestamp, alerts.get(1).timestamp, alerts.get(2).timestamp));
    }

    private RecyclerView openTripsList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_trips, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.trips_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return list;
    }

    private TripDetailsActivity openDetailsOfRow(int row) {
        RecyclerView list = openTripsList();
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TripDetailsActivity.class.getName(), intent.getComponent().getClassName());
        TripDetailsActivity details = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static int headerSpace(RecyclerView list, int row) {
        Rect rect = new Rect();
        list.getItemDecorationAt(0).getItemOffsets(rect, list.getChildAt(row), list, new RecyclerView.State());
        return rect.top;
    }

    private static int runs(List<TripsDataResponse> data) {
        int runs = 0;
        for (int i = 0; i < data.size(); i++) {
            if (i == 0 || data.get(i).getSpeedColor() != data.get(i - 1).getSpeedColor()) {
                runs++;
            }
        }
        return runs;
    }

    /** A map whose lines are recorded: the map-ready callback object, which never comes under Robolectric. */
    private static GoogleMap recordingMap(List<PolylineOptions> drawn) {
        ClassLoader loader = TripsTest.class.getClassLoader();
        Class<?> polylineDelegate = com.google.android.gms.internal.maps.zzz.class;
        Object polyline = Proxy.newProxyInstance(loader, new Class<?>[]{polylineDelegate}, (p, m, a) -> defaultValue(m.getReturnType()));
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(loader, new Class<?>[]{IGoogleMapDelegate.class},
                (p, m, a) -> {
                    if (m.getName().equals("addPolyline")) {
                        drawn.add((PolylineOptions) a[0]);
                        return polyline;
                    }
                    return defaultValue(m.getReturnType());
                });
        return new GoogleMap(delegate);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        } else if (type == long.class) {
            return 0L;
        }
        return null;
    }

    private static TripsDataResponse segment(String miniways, int colour) {
        JsonObject o = new JsonObject();
        o.addProperty("miniways", miniways);
        TripsDataResponse segment = new Gson().fromJson(o, TripsDataResponse.class);
        segment.setSpeedColor(colour);
        return segment;
    }

    private static JsonObject trip(String id, String date, String start, String end, double km) {
        JsonObject trip = new JsonObject();
        trip.addProperty("id", ID);
        trip.addProperty("tripID", id);
        trip.addProperty("date", date);
        trip.addProperty("startTime", start);
        trip.addProperty("endTime", end);
        trip.addProperty("mileage", km);
        trip.addProperty("driveTime", "00:20:00");
        trip.addProperty("driverConfirmed", 1.0);
        trip.addProperty("englishCommentTrip", "Smooth driving");
        for (String kind : new String[]{"Speed", "Acceleration", "Brake", "Lane", "Fatigue", "Turn"}) {
            trip.addProperty("numberOf" + kind + "AlertsBySeverity", "0/0/0");
        }
        for (String count : new String[]{"numberOfRoundabout", "numberOfTrafficLights", "numberOfCrossing",
                "percentageOfCity", "percentageOfTrunk", "percentageOfHighway"}) {
            trip.addProperty(count, 0.0);
        }
        return trip;
    }

    private static void addPoint(Store.User user, String datetime, double lat, double lng) {
        Store.Point point = new Store.Point();
        point.datetime = datetime;
        point.time = java.sql.Timestamp.valueOf(datetime).getTime();
        point.latitude = lat;
        point.longitude = lng;
        point.beacon = "";
        user.points.add(point);
    }
}
