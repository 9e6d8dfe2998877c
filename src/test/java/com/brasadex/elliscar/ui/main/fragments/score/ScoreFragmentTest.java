package com.brasadex.elliscar.ui.main.fragments.score;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.Views;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import backend.Store;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * My scores: until the driver has 7 trips and 200 km, the page shows what is left to drive; then the
 * server's grades, as graphs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreFragmentTest {

    private static final String ID = "scores@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    /** Opens My scores for a driver with a trip of km kilometres and 30 minutes on each of the dates. */
    private static MainActivity openScores(String id, String[] dates, double km) {
        Store.User user = server.logIn(id, PASSWORD);
        for (String date : dates) {
            JsonObject trip = new JsonObject();
            trip.addProperty("date", date);
            trip.addProperty("mileage", km);
            trip.addProperty("driveTime", "00:30:00");
            user.trips.add(trip);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_scores, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newDriverSeesTheTripsAndKilometresStillToDrive() {
        MainActivity activity = openScores(ID, new String[]{"2026-12-10", "2026-12-11", "2026-12-12"}, 7.5);

        // 3 of 7 trips and 23 (22.5 rounded) of 200 km.
        waitFor(() -> activity.findViewById(R.id.bottom_text) != null
                && ((TextView) activity.findViewById(R.id.bottom_text)).getText().toString().contains("4 trips"));
        assertEquals("3", ((TextView) activity.findViewById(R.id.right_progress).findViewById(R.id.main_number)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.view_pager).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.right_text)).getText().toString().contains("177 km"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void driverWithGradesSeesTheGradeGraphs() {
        MainActivity activity = openScores("graded@example.com", new String[]{"2026-12-01", "2026-12-01",
                "2026-12-02", "2026-12-03", "2026-12-03", "2026-12-04", "2026-12-05"}, 30);

        // 7 trips on 5 days, 210 km: the server's grades fill one graph point a day on each page.
        waitFor(() -> activity.findViewById(R.id.graph) != null
                && ((RecyclerView) activity.findViewById(R.id.graph)).getChildCount() == 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_pager).getVisibility());
        assertEquals("8.0", ((TextView) activity.findViewById(R.id.graph).findViewById(R.id.marker_value)).getText().toString());
        Views.assertTabsReadable(activity.findViewById(R.id.tab_layout));
    }
}
