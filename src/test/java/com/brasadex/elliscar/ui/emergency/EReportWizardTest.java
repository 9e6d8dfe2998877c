package com.brasadex.elliscar.ui.emergency;

import static com.brasadex.elliscar.Wait.waitFor;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.ID;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.click;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.open;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.screen;
import static com.brasadex.elliscar.ui.emergency.EmergencyActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.elliscar.Backend;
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

import java.time.Duration;
import java.util.Collections;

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

    private static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    private static android.view.View row(Activity list) {
        ListView rows = list.findViewById(R.id.list_view);
        return rows.getAdapter().getView(0, null, rows);
    }

    @Test
    public void storesWitnessesAndVehiclesAndSendsTheReport() {
        // A witness is added through the form, then edited.
        Activity list = open(screen("EmergencyEReport2Drivers1PhoneFragment"));
        list.findViewById(R.id.right).performClick();
        Activity form = open(started(list));
        type(form, R.id.ereport_form_name, "Bob");
        type(form, R.id.ereport_form_surname, "Stone");
        type(form, R.id.ereport_form_tel, "0612345678");
        type(form, R.id.ereport_form_email, "bob@example.com");
        type(form, R.id.ereport_form_adresse, "1 Main Street");
        type(form, R.id.ereport_form_postal, "75001");
        type(form, R.id.ereport_form_ville, "Paris");
        click(form, "Save");
        assertTrue(form.isFinishing());

        list = open(screen("EmergencyEReport2Drivers1PhoneFragment"));
        assertEquals("Bob", ((TextView) row(list).findViewById(R.id.first_name)).getText().toString());
        row(list).findViewById(R.id.edit).performClick();
        Activity edit = open(started(list));
        type(edit, R.id.ereport_form_ville, "Lyon");
        click(edit, "Save");
        assertEquals(Collections.singleton("Bob;Stone;0612345678;bob@example.com;1 Main Street;75001;Lyon;1"),
                SharedPreferencesUtils.getSavedWitnesses());

        // Vehicles A and B are registered from the vehicles step.
        click(list, "Next");
        Activity vehicles = open(started(list));
        int[] slots = {R.id.car_1, R.id.car_2};
        String[] plates = {"AB-123-CD", "EF-456-GH"};
        for (int i = 0; i < 2; i++) {
            vehicles.findViewById(slots[i]).performClick();
            Activity car = open(started(vehicles));
            type(car, R.id.insurance_company, "Insurer " + i);
            type(car, R.id.license_plate_e1, plates[i]);
            click(car, "Next");
            vehicles = open(started(car));
        }
        assertEquals("Insurer 0 AB-123-CD", ((TextView) vehicles.findViewById(R.id.text1)).getText().toString());
        assertEquals("Insurer 1 EF-456-GH", ((TextView) vehicles.findViewById(R.id.text2)).getText().toString());

        // The last step sends both vehicles and the witness to the server.
        open(screen("ERE5").putExtra("insurance_form_A", new InsuranceForm().toString())
                .putExtra("insurance_form_B", new InsuranceForm().toString()));
        waitFor(() -> server.store().records(ID, "accidentReport").size() == 1);
        JsonObject report = server.store().records(ID, "accidentReport").get(0);
        assertEquals("AB-123-CD", report.get("vehicleALicenseplate").getAsString());
        assertEquals("EF-456-GH", report.get("vehicleBLicenseplate").getAsString());
        assertEquals("Bob", report.get("witness1FirstName").getAsString());
        assertEquals("Lyon", report.get("witness1City").getAsString());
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
