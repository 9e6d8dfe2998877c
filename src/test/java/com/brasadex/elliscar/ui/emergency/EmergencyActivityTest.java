package com.brasadex.elliscar.ui.emergency;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.Views;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The emergency screens as the app opens them: after a detected crash, and from the home screen's
 * Emergency page.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {

    static final String ID = "driver@example.com";

    @ClassRule
    public static final Backend server = new Backend();

    @BeforeClass
    public static void addDriver() {
        server.store().addUser(ID, "secret1");
    }

    @Before
    public void logIn() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLogin(ID, "secret1");
        session.setUserData("Ann", "Lee", "Renault", "Clio", "2020-01-01");
    }

    /** Opens EmergencyActivity on the screen a sender names, as Navigator and the crash detector do. */
    static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(EmergencyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The home screen on its Emergency page, opened from the menu. */
    static MainActivity emergencyPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_emergency, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen the Emergency page's tile opens. */
    static Activity tile(MainActivity main, int tile) {
        main.findViewById(tile).performClick();
        return open(started(main));
    }

    static Intent screen(String fragmentKey) {
        return new Intent(RuntimeEnvironment.getApplication(), EmergencyActivity.class).putExtra("fragmentKey", fragmentKey);
    }

    /** The next screen the activity started, waiting for a server answer if need be. */
    static Intent started(Activity activity) {
        // Also lets ButterKnife's click debouncer re-enable clicks.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the view whose label reads text, or its parent (the halves of the bottom menu). */
    static void click(Activity activity, String text) {
        View label = find(activity.getWindow().getDecorView(), text);
        if (!label.performClick()) {
            ((View) label.getParent()).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View root, String text) {
        for (TextView view : Views.textViews(root)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void afterACrashTheContactsScreenCallsAndTextsTheEmergencyLine() {
        Location here = new Location("gps");
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        BaseBeaconService.lastKnownLocation = here;
        Activity activity = open(screen("EmergencyContactsFragment")
                .putExtra("tddc.ellis_car.action.accident_occurred", true));

        assertEquals("Emergency", ((TextView) activity.findViewById(R.id.currentMenuTitle)).getText().toString());
        String[] choices = {"Call the emergency line", "Text the emergency line", "Call friends and family",
                "Text friends and family"};
        int[] buttons = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
        for (int i = 0; i < 4; i++) {
            assertEquals(choices[i], ((TextView) activity.findViewById(buttons[i])).getText().toString());
        }
        // The first visit seeds the saved numbers from the built-in list.
        assertTrue(SharedPreferencesUtils.getSavedEmergencies().contains("Police,17"));

        // The line's numbers come from the server once, then from the cache.
        activity.findViewById(R.id.textView1).performClick();
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
        assertEquals("114", SharedPreferencesUtils.getStringPrefs("sms_emergency_nr", null));

        activity.findViewById(R.id.textView2).performClick();
        Intent sms = started(activity);
        assertEquals("sms:114", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("Ann Lee") && body.contains("query=48.85,2.35"));
    }

    /** Offline, calling for assistance after a crash or calling the emergency line says so. */
    @Test
    public void withoutTheNetworkCallingForHelpSaysSo() {
        Activity crash = open(screen(EmergencyCrashFragment.TAG));
        Activity contacts = open(screen("EmergencyContactsFragment"));
        System.setProperty("elliscar.backend", "http://127.0.0.1:1");
        try {
            for (Activity activity : new Activity[] {crash, contacts}) {
                ShadowToast.reset();
                activity.findViewById(R.id.textView1).performClick();
                waitFor(() -> "No connection found".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        } finally {
            System.setProperty("elliscar.backend", server.baseUrl());
        }
    }

    @Test
    public void friendsAndFamilyWithoutANumberLeadsToTheContactPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity activity = open(screen("EmergencyContactsFragment"));

        activity.findViewById(R.id.textView3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonImage).performClick();

        Intent pick = started(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
    }

    /** Drawn, the first tile fills its quarter of the page; then a tap in its middle. */
    private static void tapFirstTile(Activity activity) {
        View page = activity.findViewById(R.id.emergency_layout);
        View tile = activity.findViewById(R.id.textView1);
        Views.draw(activity.getWindow().getDecorView());
        assertTrue(tile.getWidth() > page.getWidth() * 2 / 5 && tile.getHeight() > page.getHeight() * 2 / 5);
        Views.tap(tile);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emergencyPageTilesDialHelpAndAssistanceAndOpenTheCrashScreen() {
        MainActivity main = emergencyPage();
        String[] tiles = {"Help", "Breakdown", "Accident", "Report"};
        int[] buttons = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
        for (int i = 0; i < 4; i++) {
            assertEquals(tiles[i], ((TextView) main.findViewById(buttons[i])).getText().toString());
        }

        // Help: the police tile dials the saved number.
        tapFirstTile(main);
        Activity help = open(started(main));
        help.findViewById(R.id.textView2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The help dialog: the home page may show its own prompts meanwhile, of another dialog class.
        AlertDialog police = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            police = dialog instanceof AlertDialog ? (AlertDialog) dialog : police;
        }
        police.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("tel:17", started(help).getDataString());

        // Breakdown: the one visible button dials the server's assistance number.
        Activity breakdown = tile(main, R.id.textView2);
        assertEquals("Breakdown assistance", ((TextView) breakdown.findViewById(R.id.textView1)).getText().toString());
        tapFirstTile(breakdown);
        Intent dial = started(breakdown);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800000000", dial.getDataString());

        Activity crash = tile(main, R.id.textView3);
        assertEquals("Call assistance", ((TextView) crash.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void reportMenuLeadsThroughTheStatementToTheEReport() {
        Activity menu = tile(emergencyPage(), R.id.textView4);
        assertEquals("E-report", ((TextView) menu.findViewById(R.id.textView1)).getText().toString());
        menu.findViewById(R.id.textView1).performClick();

        Activity constat = open(started(menu));
        assertTrue(((TextView) constat.findViewById(R.id.constat_text)).getText().toString()
                .contains("European accident statement"));
        click(constat, "Start");

        Activity intro = open(started(constat));
        click(intro, "Next");
        assertEquals("EmergencyEReportStartFragment", started(intro).getStringExtra("fragmentKey"));
    }
}
