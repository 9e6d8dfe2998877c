package com.brasadex.elliscar.ui.common;

import static com.brasadex.elliscar.Wait.settle;
import static com.brasadex.elliscar.Wait.waitFor;
import static com.brasadex.elliscar.ui.Ranking.RankingFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.BuildConfig;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.Views;
import com.brasadex.elliscar.ui.Experience.StoreFragment;
import com.brasadex.elliscar.api.objects.AppVersion;
import com.brasadex.elliscar.common.CheckAppVersionAlarmReceiver;
import com.brasadex.elliscar.model.AppVersionDao;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.altbeacon.beacon.Beacon;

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

import java.time.Duration;
import java.util.Collections;

/**
 * The home screen of a logged-in driver: its menu pages, what it does with its senders' extras, and its
 * XP coins, kept with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ID = "driver@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    @BeforeClass
    public static void addDriver() {
        server.store().addUser(ID, PASSWORD);
    }

    @Before
    public void logIn() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(ID, PASSWORD);
    }

    @Test
    public void menuOpensEachPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_home, R.id.nav_vehicles, R.id.nav_scores, R.id.nav_trips, R.id.nav_emergency,
                R.id.nav_settings, R.id.nav_information};
        String[] pages = {"MainFragment", "VehicleFragment", "ScoreFragment", "TripsFragment",
                "EmergencyFragment", "SettingsFragment", "InformationFragment"};
        for (int i = 0; i < items.length; i++) {
            navigationView.getMenu().performIdentifierAction(items[i], 0);
            // Lets the page load as a user who looks at it would: its requests answered for 1 s.
            settle(1000);

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(pages[i], page.getClass().getSimpleName());
            assertEquals(navigationView.getMenu().findItem(items[i]).getTitle().toString(),
                    ((TextView) activity.findViewById(R.id.currentMenuTitle)).getText().toString());
        }
    }

    @Test
    public void actsOnTheExtrasOfItsSenders() {
        // Where is my car (voice command): the vehicles page, told so.
        SharedPreferencesUtils.updateIntPrefs("NOGEO", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("where_is_my_car", true)).setup().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("VehicleFragment", page.getClass().getSimpleName());
        assertTrue(page.getArguments().getBoolean("where_is_my_car"));
        // Every start stores the company's geolocalisation flag, read by the home page.
        waitFor(() -> SharedPreferencesUtils.getIntPrefs("NOGEO", 0) == 1);

        // Battery optimisation detected (its notification): the battery tutorial.
        MainActivity optimized = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(BaseConstants.ACTION.DETECTED_OPTIMIZATION, true)).setup().get();
        assertEquals("BatteryOptimizationTutorial",
                optimized.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());

        // Inactive driver: accepting the offer opens a support ticket.
        Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(BaseConstants.ACTION.INACTIVE_DRIVER, true)).setup();
        shown(ConfirmAlertDialog.class).findViewById(R.id.okButtonImage).performClick();
        waitFor(() -> server.store().records(ID, "ticket").size() == 1);

        // App review: the rating and comment are sent.
        Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(BaseConstants.ACTION.APP_REVIEW, true)).setup();
        Dialog dialog = shown(AlertDialog.class);
        ((RatingBar) dialog.findViewById(R.id.app_review_rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.app_review_text)).setText("Nice");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store().records(ID, "appReview").size() == 1);
        assertEquals("4", server.store().records(ID, "appReview").get(0).get("rating").getAsString());
    }

    @Test
    public void sharesTheExperienceWithTheServer() {
        server.store().user(ID).profile.addProperty("xp", "20000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The home reads the server's coins into the toolbar counter.
        waitFor(() -> "20 000".equals(((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.xp_textView)).getText().toString()));

        // A reward is sent, so the store's purchase that the counter allows passes on the server too.
        activity.rewardExperienceCoinsOnTrip(15000);
        waitFor(() -> "35000".equals(server.store().user(ID).profile.get("xp").getAsString()));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.xp_view).performClick();
        waitFor(() -> page(activity, StoreFragment.class) != null && ((ListView) page(activity, StoreFragment.class)
                .findViewById(R.id.exp_store_list)).getAdapter().getCount() == 3);
        ListView items = page(activity, StoreFragment.class).findViewById(R.id.exp_store_list);
        items.getAdapter().getView(1, null, items).findViewById(R.id.exp_store_item_buy_btn).performClick();
        shown(ConfirmAlertDialog.class).findViewById(R.id.okButtonImage).performClick();
        waitFor(() -> server.store().records(ID, "purchase").size() == 1);
        assertEquals("10000", server.store().user(ID).profile.get("xp").getAsString());

        // However often the home showed the toolbar, it holds one counter, laid out with its number.
        Toolbar toolbar = activity.findViewById(R.id.myAvivaToolbar);
        int counters = 0;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            counters += toolbar.getChildAt(i).findViewById(R.id.xp_textView) != null ? 1 : 0;
        }
        assertEquals(1, counters);
        TextView xp = activity.getSupportActionBar().getCustomView().findViewById(R.id.xp_textView);
        assertTrue(xp.getWidth() > 0 && xp.getText().length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHomeDrawsOnOpeningAndReopening() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        settle(1000);
        Views.draw(activity.getWindow().getDecorView());

        navigationView.getMenu().performIdentifierAction(R.id.nav_trips, 0);
        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        settle(1000);
        Views.draw(activity.getWindow().getDecorView());
    }

    @Test
    public void belowTheMinimumVersionOkLogsOutAndOpensTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed app is older than the server's minimum (100).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 99;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> titled(app.getString(R.string.min_update_app_dialog_title)) != null);

        titled(app.getString(R.string.min_update_app_dialog_title)).findViewById(R.id.okButtonImage).performClick();
        assertFalse(new SessionManager(app).isLogedIn());
        // The last started: the store's page, after the welcome screen.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
    }

    @Test
    public void theArmedVersionCheckShowsTheUpdateDialogOnTheHome() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The home's version check keeps the server's latest version (193) for the alarm.
        waitFor(() -> new AppVersionDao().getAppVersion().getAndroidLatestVersionEllisCar() == 193);

        AppVersion newer = new AppVersion();
        newer.setAndroidLatestVersionEllisCar(BuildConfig.VERSION_CODE + 1);
        new AppVersionDao().saveAppVersion(newer);
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent();
        new CheckAppVersionAlarmReceiver().onReceive(app, alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(titled(app.getString(R.string.update_app_dialog_title)).isShowing());
    }

    @Test
    public void theAlertSoundChoiceSurvivesReopeningTheHome() {
        Application app = RuntimeEnvironment.getApplication();
        // A driving speed reached just now with a saved car, GPS on and the real-time screen allowed:
        // the home shows the speedometer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SharedPreferencesUtils.updateBoolPrefs("rt2", true);
        SharedPreferencesUtils.updateBoolPrefs("real_time_widget", false);
        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(Collections.singleton(
                new ECBeacon(new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("100")
                        .setId3("7").build()))));
        SharedPreferencesUtils.updateLongPrefs("recover_time_min_speed_reached", System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_fragment_speedometer).getVisibility());

        activity.findViewById(R.id.alerts_btn).performClick();
        activity.findViewById(R.id.alert_option2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_trips, 0);
        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.rt_alerts_btn_bg_off,
                shadowOf(activity.findViewById(R.id.alerts_btn).getBackground()).getCreatedFromResId());
    }

    /** The last shown InfoAlertDialog with that title. */
    private static Dialog titled(String title) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof InfoAlertDialog
                    && title.equals(((TextView) dialog.findViewById(R.id.alertDialogTitle)).getText().toString())) {
                found = dialog;
            }
        }
        return found;
    }

    /** The last shown dialog of the class: the home page may show its own prompts after it. */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = dialog;
            }
        }
        return found;
    }
}
