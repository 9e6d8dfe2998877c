package com.brasadex.elliscar.ui.common;

import static com.brasadex.elliscar.Wait.settle;
import static com.brasadex.elliscar.Wait.waitFor;
import static com.brasadex.elliscar.ui.Ranking.RankingFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.ui.Experience.StoreFragment;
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
import org.robolectric.shadows.ShadowDialog;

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
