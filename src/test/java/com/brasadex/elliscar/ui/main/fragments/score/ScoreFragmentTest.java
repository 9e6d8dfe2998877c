package com.brasadex.elliscar.ui.main.fragments.score;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import backend.Store;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My scores: until the driver has 7 trips and 200 km, the page shows what is left to drive.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreFragmentTest {

    private static final String ID = "scores@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    @Test
    public void newDriverSeesTheTripsAndKilometresStillToDrive() {
        Store.User user = server.logIn(ID, PASSWORD);
        for (int i = 0; i < 3; i++) {
            JsonObject trip = new JsonObject();
            trip.addProperty("date", "2026-12-1" + i);
            trip.addProperty("mileage", 7.5);
            user.trips.add(trip);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_scores, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // 3 of 7 trips and 23 (22.5 rounded) of 200 km.
        waitFor(() -> activity.findViewById(R.id.bottom_text) != null
                && ((TextView) activity.findViewById(R.id.bottom_text)).getText().toString().contains("4 trips"));
        assertEquals("3", ((TextView) activity.findViewById(R.id.right_progress).findViewById(R.id.main_number)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.view_pager).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.right_text)).getText().toString().contains("177 km"));
    }
}
