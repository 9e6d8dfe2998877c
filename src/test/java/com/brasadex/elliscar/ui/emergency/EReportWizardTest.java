package com.brasadex.elliscar.ui.emergency;

import static com.brasadex.elliscar.Wait.waitFor;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.ID;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.click;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.open;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.screen;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.brasadex.elliscar.utils.Witness;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The accident report wizard: witnesses and vehicles are kept on the phone, and the last step sends
 * the report.
 */
@RunWith(RobolectricTestRunner.class)
public class EReportWizardTest {

    @ClassRule
    public static final Backend server = new Backend();

    @BeforeClass
    public static void addDriver() {
        server.store().addUser(ID, "secret1");
    }

    @Before
    public void logIn() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(ID, "secret1");
    }

    /** Types into a field the user can edit. */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static android.view.View row(Activity list) {
        ListView rows = list.findViewById(R.id.list_view);
        return rows.getAdapter().getView(0, null, rows);
    }

    /** The list row that shows the witness of this first name. */
    private static android.view.View row(Activity list, String name) {
        ListView rows = list.findViewById(R.id.list_view);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (name.contentEquals(((TextView) row.findViewById(R.id.first_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** Taps Next and opens the step it leads to. */
    private static Activity next(Activity step) {
        click(step, "Next");
        return open(started(step));
    }

    @Test
    public void aFullReportReachesTheServerAsEnteredAndIsConfirmed() throws Exception {
        // The phone has a camera app for the photos of the damage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);

        // Four witnesses are added through the form, then one is edited and another removed.
        Activity list = open(screen("EmergencyEReport2Drivers1PhoneFragment"));
        for (String name : new String[] {"Bob", "Ann", "Cy", "Dee"}) {
            list.findViewById(R.id.right).performClick();
            Activity form = open(started(list));
            type(form, R.id.ereport_form_name, name);
            type(form, R.id.ereport_form_surname, "Stone");
            type(form, R.id.ereport_form_tel, "0612345678");
            type(form, R.id.ereport_form_email, name + "@example.com");
            type(form, R.id.ereport_form_adresse, "1 Main Street");
            type(form, R.id.ereport_form_postal, "75001");
            type(form, R.id.ereport_form_ville, "Paris");
            click(form, "Save");
            assertTrue(form.isFinishing());
            list = open(screen("EmergencyEReport2Drivers1PhoneFragment"));
        }
        row(list, "Dee").findViewById(R.id.edit).performClick();
        Activity edit = open(started(list));
        type(edit, R.id.ereport_form_ville, "Lyon");
        click(edit, "Save");
        list = open(screen("EmergencyEReport2Drivers1PhoneFragment"));
        row(list, "Ann").findViewById(R.id.remove_from_list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Vehicles A and B are registered from the vehicles step.
        Activity vehicles = next(list);
        int[] slots = {R.id.car_1, R.id.car_2};
        String[] plates = {"AB-123-CD", "EF-456-GH"};
        for (int i = 0; i < 2; i++) {
            vehicles.findViewById(slots[i]).performClick();
            Activity car = open(started(vehicles));
            type(car, R.id.insurance_company, "Insurer " + i);
            type(car, R.id.license_plate_e1, plates[i]);
            vehicles = next(car);
        }
        assertEquals("Insurer 0 AB-123-CD", ((TextView) vehicles.findViewById(R.id.text1)).getText().toString());
        assertEquals("Insurer 1 EF-456-GH", ((TextView) vehicles.findViewById(R.id.text2)).getText().toString());

        // Each vehicle's steps: contract, driver, vehicle type, point of impact, then the statement.
        Activity step = next(vehicles);
        for (String car : new String[] {"A", "B"}) {
            type(step, R.id.numeroDeContrat, "C-" + car);
            type(step, R.id.nomDeLAssureRaisonSociale, "Insured " + car);
            type(step, R.id.prenomDeLAssure, "Max");
            type(step, R.id.codePostal, "7500" + car);
            step = next(step);
            type(step, R.id.nomDeConductor, "Driver " + car);
            type(step, R.id.prenomDeConductor, "Sam");
            type(step, R.id.numDeTel, "0600000000");
            type(step, R.id.addresseMail, "sam@example.com");
            step = next(step);
            step.findViewById(R.id.car).performClick();
            step = next(step);
            step.findViewById(R.id.l3).performClick();
            step = next(step);
            for (int size : new int[] {4, 6}) {
                step.findViewById(R.id.addPhoto).performClick();
                shadowOf(step).receiveResult(shadowOf(step).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
            }
            type(step, R.id.text, "Statement of " + car);
            // A leads back to the vehicles, opened for B; B leads to the circumstances.
            step = next("A".equals(car) ? next(step) : step);
        }

        // Each vehicle's record keeps its two photos apart.
        for (String record : SharedPreferencesUtils.getSavedRegisteredCars()) {
            String[] fields = record.split(";");
            String car = fields[1].toLowerCase();
            assertArrayEquals(new String[] {SharedPreferencesUtils.getStringPrefs("constat_car_" + car + "_picture_1", ""),
                    SharedPreferencesUtils.getStringPrefs("constat_car_" + car + "_picture_2", "")},
                    fields[16].split("\\[pic\\]"));
        }

        // The circumstances: A was driving round a roundabout, changing lanes, and its situation is not
        // listed; B was entering a roundabout and overtaking. The summary shows each tick's own line once.
        for (int box : new int[] {R.id.cb5_a, R.id.cb8_a, R.id.cb15_a, R.id.cb4_b, R.id.cb9_b}) {
            step.findViewById(box).performClick();
        }
        Activity summary = next(step);
        assertEquals("+ Was driving round a roundabout\n+ Was changing lanes\n+ My situation is not listed",
                ((TextView) summary.findViewById(R.id.A)).getText().toString().trim());
        assertEquals("+ Was entering a roundabout\n+ Was overtaking",
                ((TextView) summary.findViewById(R.id.B)).getText().toString().trim());

        // Date and time, place, then the scene: a photo, and a sketch drawn and saved, which the last
        // step sends in the photo's place.
        Activity scene = next(next(next(summary)));
        scene.findViewById(R.id.l2).performClick();
        shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        String photo = SharedPreferencesUtils.getStringPrefs("constat_accident_scene", "");
        scene.findViewById(R.id.l1).performClick();
        Activity sketch = open(started(scene));
        View paper = sketch.findViewById(R.id.paintView);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float at = action == MotionEvent.ACTION_DOWN ? 10 : 60;
            paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
        }
        click(sketch, "Save");
        next(next(sketch));
        waitFor(() -> server.store().records(ID, "accidentReport").size() == 1);
        JsonObject report = server.store().records(ID, "accidentReport").get(0);
        byte[] drawing = Files.readAllBytes(new File(sketch.getCacheDir(), "images/accidentScene.png").toPath());
        assertArrayEquals(drawing, java.util.Base64.getMimeDecoder().decode(report.get("sketch").getAsString()));
        // Without a sketch, the scene photo is sent.
        next(scene);
        waitFor(() -> server.store().records(ID, "accidentReport").size() == 2);
        assertEquals(photo, server.store().records(ID, "accidentReport").get(1).get("sketch").getAsString());
        Set<String> witnesses = new HashSet<>();
        for (int i = 1; report.has("witness" + i + "FirstName"); i++) {
            witnesses.add(report.get("witness" + i + "FirstName").getAsString() + " "
                    + report.get("witness" + i + "City").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Bob Paris", "Cy Paris", "Dee Lyon")), witnesses);
        for (String car : new String[] {"A", "B"}) {
            String[] expected = {car.equals("A") ? "AB-123-CD" : "EF-456-GH", "Insured " + car, "C-" + car,
                    "Max", "7500" + car, "Statement of " + car};
            String[] keys = {"Licenseplate", "InsuranceName", "ContractNumber", "InsuredLasttName", "InsuredzipCode", "Statement"};
            for (int i = 0; i < keys.length; i++) {
                assertEquals(expected[i], report.get("vehicle" + car + keys[i]).getAsString());
            }
        }
        assertEquals("true", report.get("vehicleAAccidentCircumstances").getAsString());
        // The app confirms what the server answered.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof InfoAlertDialog
                && "Your accident report was sent to your insurer.".contentEquals(
                ((TextView) dialog.findViewById(R.id.alertDialogContent)).getText())));
    }

    @Test
    public void aWitnessNeedsADigitsOnlyPhoneAndCanBeRemoved() {
        SharedPreferencesUtils.addWitness(new Witness("Eve", "Moss", "0600000000", "", "2 High Street", "69001",
                "Lyon", "1"));

        Activity form = open(screen("EmergencyEReport2Drivers2PhonesFormFragment").putExtra("last_witness_id", "1"));
        type(form, R.id.ereport_form_name, "Tom");
        type(form, R.id.ereport_form_surname, "Hart");
        type(form, R.id.ereport_form_tel, "06 12");
        type(form, R.id.ereport_form_adresse, "3 Low Road");
        type(form, R.id.ereport_form_ville, "Nice");
        click(form, "Save");
        assertEquals("Enter a phone number, digits only.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alertDialogContent)).getText().toString());
        assertEquals(1, SharedPreferencesUtils.getSavedWitnesses().size());

        Activity list = open(screen("EmergencyEReport2Drivers1PhoneFragment"));
        row(list).findViewById(R.id.remove_from_list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonImage).performClick();
        // The list reloads half a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
        assertTrue(SharedPreferencesUtils.getSavedWitnesses().isEmpty());
    }
}
