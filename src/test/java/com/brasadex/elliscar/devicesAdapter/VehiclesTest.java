package com.brasadex.elliscar.devicesAdapter;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.beaconModel.LastSeenAnimationThread;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.utils.ECBeaconComparator;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import backend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * My vehicles: the saved list merged with the server's, adding a vehicle from a scanned beacon, and
 * the rules that tell two vehicles apart and order them.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    private static final String ID = "vehicles@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    @BeforeClass
    public static void useRealSpinnerSelection() {
        // Without this, Robolectric's Spinner.setSelection(int) calls the listener itself and then
        // again through the real layout path: each choice would send its request twice, and the
        // late duplicate reply rebinds the next spinner after it has been chosen.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void clearSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void driverWithOneCompanyCar() {
        Store.User user = server.logIn(ID, PASSWORD);
        user.vehicles.clear();
        JsonObject companyCar = new JsonObject();
        companyCar.addProperty("beaconMajor", 100);
        companyCar.addProperty("beaconMinor", 7);
        companyCar.addProperty("make", "Peugeot");
        companyCar.addProperty("model", "208");
        companyCar.addProperty("licencePlate", "AB-123-CD");
        companyCar.addProperty("vehicleTypeID", 101);
        user.vehicles.add(companyCar);
    }

    @Test
    public void listKeepsPersonalCarsTakesTheServersAndDropsCompanyCarsItNoLongerLists() {
        HashSet<ECBeacon> saved = new HashSet<>(Arrays.asList(
                vehicle(200, 1, "Renault", "Clio", true), vehicle(300, 2, "Volkswagen", "Golf", false)));
        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(saved));

        RecyclerView list = openVehicles();
        waitFor(() -> SharedPreferencesUtils.getSavedBeacons().size() == 2 && list.getAdapter().getItemCount() == 2);

        assertEquals(new HashSet<>(Arrays.asList(vehicle(100, 7, "", "", false), vehicle(200, 1, "", "", true))),
                SharedPreferencesUtils.getSavedBeacons());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> makes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            makes.add(((TextView) list.getChildAt(i).findViewById(R.id.make)).getText().toString());
        }
        Collections.sort(makes);
        assertEquals(Arrays.asList("Peugeot", "Renault"), makes);
    }

    @Test
    public void addingAScannedBeaconAsAVehicleSavesItsMakeModelYearsTrimAndPlate() {
        RecyclerView list = openVehicles();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = (MainActivity) list.getContext();

        // AltBeacon's simulator stands for the Bluetooth radio: the company car (already saved) and a
        // new beacon are around.
        List<Beacon> around = Arrays.asList(beacon(100, 7), beacon(100, 9));
        BeaconManager.setBeaconSimulator(() -> around);

        activity.findViewById(R.id.add_beacon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddBeaconsDialogFragment scan = (AddBeaconsDialogFragment) dialog(activity);
        rangeBeacons(around);
        waitFor(() -> scan.devicesRecyclerView.getAdapter().getItemCount() == 1);
        scan.devicesRecyclerView.measure(0, 0);
        scan.devicesRecyclerView.layout(0, 0, 1000, 1000);
        View0 row = new View0(scan.devicesRecyclerView.getChildAt(0));
        assertEquals("100/9", row.text(R.id.address));
        row.click(R.id.connect);
        shadowOf(Looper.getMainLooper()).idle();

        AddVehicleDialogFragment form = (AddVehicleDialogFragment) dialog(activity);
        // Save before a make is chosen: each list, bound or not yet, shows its warning.
        waitFor(() -> position(form.makeSpinner, "Renault") > 0);
        form.getView().findViewById(R.id.confirm).performClick();
        for (CustomValoSpinner spinner : Arrays.asList(form.makeSpinner, form.modelSpinner, form.yearSpinner, form.trimSpinner)) {
            assertEquals(Color.RED, ((TextView) spinner.getSelectedView()).getCurrentTextColor());
        }
        choose(form.makeSpinner, "Renault");
        choose(form.modelSpinner, "Clio");
        choose(form.yearSpinner, "2019 - 2024");
        choose(form.trimSpinner, RuntimeEnvironment.getApplication().getString(R.string.default_trim));
        ((EditText) form.getView().findViewById(R.id.licence_plate)).setText("GH-456-JK");
        form.getView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ECBeacon added = null;
        for (ECBeacon b : SharedPreferencesUtils.getSavedBeacons()) {
            if (b.getBeaconMinor() == 9) {
                added = b;
            }
        }
        assertNotNull(added);
        assertEquals("Renault", added.getMake());
        assertEquals("Clio", added.getModel());
        assertEquals("2019 - 2024", added.getYear());
        assertEquals(201, added.getVehicleTypeID());
        assertTrue(added.isPersonal());
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(SharedPreferencesUtils.getBoolPrefs("tripStarted", false));
    }

    @Test
    public void vehiclesAreTheSameByMajorAndMinorAndConnectedOnesComeFirst() {
        ECBeacon a = vehicle(100, 7, "Peugeot", "208", false);
        ECBeacon sameBeaconOtherCar = vehicle(100, 7, "Renault", "Clio", true);
        assertEquals(a, sameBeaconOtherCar);
        assertEquals(a.hashCode(), sameBeaconOtherCar.hashCode());
        assertFalse(a.equals(vehicle(7, 100, "Peugeot", "208", false)));

        ECBeacon seenLongAgo = vehicle(1, 1, "Audi", "A3", true);
        seenLongAgo.setLastTimeSeen(1000L);
        ECBeacon seenLately = vehicle(1, 2, "BMW", "X1", true);
        seenLately.setLastTimeSeen(5000L);
        ECBeacon connected = vehicle(1, 3, "Citroen", "C3", true);
        connected.setConnected(true);
        List<ECBeacon> sorted = new ArrayList<>(Arrays.asList(seenLongAgo, seenLately, connected));
        Collections.sort(sorted, new ECBeaconComparator());
        assertEquals(Arrays.asList(connected, seenLately, seenLongAgo), sorted);
    }

    @Test
    public void removingTheLastVehicleWarnsThenForgetsItAndStopsTrips() {
        server.store().user(ID).vehicles.clear();
        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons",
                new Gson().toJson(new HashSet<>(Collections.singletonList(vehicle(200, 1, "Renault", "Clio", true)))));
        SharedPreferencesUtils.updateBoolPrefs("tripStarted", true);
        RecyclerView list = openVehicles();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);

        list.getChildAt(0).findViewById(R.id.remove_beacon_layout).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.remove_last_beacon_warning),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SharedPreferencesUtils.getSavedBeacons().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(SharedPreferencesUtils.getBoolPrefs("tripStarted", true));
        assertEquals(android.view.View.VISIBLE,
                ((MainActivity) list.getContext()).findViewById(R.id.no_beacon_text).getVisibility());
    }

    @Test
    public void whereIsMyCarOpensTheMapAtTheLastPlaceTheCarWasDriven() {
        Store.Point parked = new Store.Point();
        parked.datetime = "2026-12-15 09:03:00";
        parked.time = java.sql.Timestamp.valueOf(parked.datetime).getTime();
        parked.latitude = 48.872;
        parked.longitude = 2.35;
        parked.beacon = "100/7";
        server.store().user(ID).points.add(parked);
        RecyclerView list = openVehicles();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);

        list.getChildAt(0).findViewById(R.id.parking_layout).performClick();

        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        android.content.Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getData().toString().endsWith("&query=48.872,2.35"));
    }

    @Test
    public void vehicleInfoShowsTheKnownFiguresOfItsType() {
        VehicleInfo info = Robolectric.buildActivity(VehicleInfo.class, new android.content.Intent(
                RuntimeEnvironment.getApplication(), VehicleInfo.class).putExtra("vehicleTypeID", "101")).setup().get();

        waitFor(() -> "Peugeot".equals(((TextView) info.findViewById(R.id.make)).getText().toString()));
        assertEquals("Petrol", ((TextView) info.findViewById(R.id.fuel)).getText().toString());
        assertEquals(android.view.View.VISIBLE, info.findViewById(R.id.fuelBox).getVisibility());
        assertEquals("175 km/h", ((TextView) info.findViewById(R.id.max_speed_in_km_per_h)).getText().toString());
        assertEquals(android.view.View.VISIBLE, info.findViewById(R.id.maxSpeedBox).getVisibility());
        // No figure is known for the wheelbase, so its row stays hidden.
        assertEquals(android.view.View.GONE, info.findViewById(R.id.wheelbaseBox).getVisibility());
    }

    /** A connected vehicle's "last seen" time ticks while My vehicles is open, and stops once the screen closes. */
    @Test
    public void lastSeenClockOfAConnectedVehicleStopsWhenTheScreenCloses() throws InterruptedException {
        ECBeacon car = vehicle(200, 1, "Renault", "Clio", true);
        car.setConnected(true);
        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons",
                new Gson().toJson(new HashSet<>(Collections.singletonList(car))));
        List<Thread> before = lastSeenClocks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = openVehicles(controller.get());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<Thread> clocks = lastSeenClocks();
        clocks.removeAll(before);
        assertFalse(clocks.isEmpty());

        controller.pause().stop().destroy();

        for (Thread clock : clocks) {
            clock.join(2000);
            assertFalse("the last-seen clock still runs", clock.isAlive());
        }
    }

    private static RecyclerView openVehicles() {
        return openVehicles(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static RecyclerView openVehicles(MainActivity activity) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_vehicles, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.paired_beacons_rv);
        assertNotNull(list);
        return list;
    }

    private static Fragment dialog(MainActivity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(fragment);
        return fragment;
    }

    private static List<Thread> lastSeenClocks() {
        List<Thread> clocks = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof LastSeenAnimationThread && thread.isAlive()) {
                clocks.add(thread);
            }
        }
        return clocks;
    }

    /** What AltBeacon's scanner hands the app's range notifiers after one scan cycle. */
    private static void rangeBeacons(List<Beacon> beacons) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        for (Region region : new ArrayList<>(manager.getRangedRegions())) {
            for (RangeNotifier notifier : new ArrayList<>(manager.getRangingNotifiers())) {
                notifier.didRangeBeaconsInRegion(beacons, region);
            }
        }
    }

    /** Picks the item shown with this text, once the server's answer has filled the spinner. */
    private static void choose(CustomValoSpinner spinner, String text) {
        waitFor(() -> position(spinner, text) > 0);
        int position = position(spinner, text);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, spinner.getSelectedModel().getText());
    }

    private static int position(CustomValoSpinner spinner, String text) {
        if (spinner.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    private static Beacon beacon(int major, int minor) {
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2(String.valueOf(major)).setId3(String.valueOf(minor)).setRssi(-60).build();
    }

    private static ECBeacon vehicle(int major, int minor, String make, String model, boolean personal) {
        ECBeacon vehicle = new ECBeacon(beacon(major, minor));
        vehicle.setMake(make);
        vehicle.setModel(model);
        vehicle.setLicencePlate("XX-000-XX");
        vehicle.setPersonal(personal);
        return vehicle;
    }

    /** A list row, read and tapped as the user does. */
    private static final class View0 {
        private final android.view.View row;

        View0(android.view.View row) {
            this.row = row;
        }

        String text(int id) {
            return ((TextView) row.findViewById(id)).getText().toString();
        }

        void click(int id) {
            android.view.View view = row.findViewById(id);
            if (view == null && row.getId() == id) {
                view = row;
            }
            view.performClick();
        }
    }

    /** Turning the phone while the add-vehicle form is open closes the form and leaves My vehicles showing. */
    @Test
    public void turningThePhoneWithTheAddVehicleFormOpenClosesTheForm() {
        server.store().user(ID).vehicles.clear();
        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons",
                new Gson().toJson(new HashSet<>(Collections.singletonList(vehicle(200, 1, "Renault", "Clio", true)))));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = openVehicles(controller.get());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.getChildAt(0).findViewById(R.id.edit_vehicle_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(controller.get()) instanceof AddVehicleDialogFragment);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(controller.get().getFragmentManager().findFragmentByTag("dialog"));
        assertNotNull(controller.get().findViewById(R.id.paired_beacons_rv));
    }

}
