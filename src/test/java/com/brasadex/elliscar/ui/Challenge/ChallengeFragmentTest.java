package com.brasadex.elliscar.ui.Challenge;

import static com.brasadex.elliscar.Wait.waitFor;
import static com.brasadex.elliscar.ui.Ranking.RankingFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.Views;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The challenges the home page fetched are shown one tab each, with the goal and the team ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeFragmentTest {

    private static final String ID = "driver@example.com";

    @ClassRule
    public static final Backend server = new Backend();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void showsEachChallengeWithItsGoalAndTeams() {
        server.logIn(ID, "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page stores the challenges; the menu then opens their page.
        waitFor(() -> !SharedPreferencesUtils.getStringPrefs("challenge_data", "").isEmpty());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_challenges, 0);
        waitFor(() -> page(activity, ChallengeFragment1.class) != null);

        TabLayout tabs = activity.findViewById(R.id.tab_layout_challenge);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Safe driving", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.title)).getText().toString());
        Views.assertTabsReadable(tabs);

        RecyclerView rows = page(activity, ChallengeFragment1.class).findViewById(R.id.rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        Views.draw(rows);
        // The goal card, the table header, then the driver's team in first place.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Goal", ((TextView) rows.getChildAt(0).findViewById(R.id.challenge_title)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.challenge)).getText().toString().startsWith("Safe driving"));
        View team = rows.getChildAt(2);
        assertEquals("Team 1", ((TextView) team.findViewById(R.id.nameTxt)).getText().toString());
        assertEquals("8", ((TextView) team.findViewById(R.id.topicValue)).getText().toString());
    }

    @Test
    public void teamsSharingARankAreAllListedInRankOrder() {
        // Team 2 ties with the driver's team for first place, and Team 3 comes third.
        RecyclerView rows = ranking(new String[][]{{"3", "Team 3", "3"}, {"2", "Team 2", "1"}}, 2000);
        // The goal card, the table header, then every team.
        assertEquals(5, rows.getAdapter().getItemCount());
        for (int row = 2; row < 5; row++) {
            assertEquals("Team " + (row - 1), ((TextView) rows.getChildAt(row).findViewById(R.id.nameTxt)).getText().toString());
        }
    }

    /** Scrolling a long ranking, every other team's row looks alike: not styled as the header or as the driver's team. */
    @Test
    public void scrolledRankingRowsKeepThePlainTeamStyle() {
        String[][] others = new String[19][];
        for (int rank = 2; rank <= 20; rank++) {
            others[rank - 2] = new String[]{String.valueOf(rank), "Team " + rank, String.valueOf(rank)};
        }
        RecyclerView rows = ranking(others, 500);
        int checked = 0;
        for (int step = 0; step < 40; step++) {
            rows.scrollBy(0, step < 20 ? 150 : -150);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                TextView name = row.findViewById(R.id.nameTxt);
                String team = name.getText().toString();
                if (name.getVisibility() == View.VISIBLE && team.matches("Team ([2-9]|1[0-9]|20)")) {
                    TextView plain = row.findViewById(R.id.challenge);
                    assertEquals(team, plain.getTextSize(), name.getTextSize(), 0.01f);
                    assertEquals(team, plain.getCurrentTextColor(), name.getCurrentTextColor());
                    int card = ((CardView) row.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor();
                    assertNotEquals(team, ContextCompat.getColor(rows.getContext(), R.color.aviva_lighter_gray), card);
                    assertNotEquals(team, ContextCompat.getColor(rows.getContext(), R.color.light_green), card);
                    checked++;
                }
            }
        }
        assertTrue(checked > 19);
    }

    /**
     * The home screen's challenge page, its ranking joined by the other teams (id, name, rank),
     * laid out the given height.
     */
    private static RecyclerView ranking(String[][] others, int height) {
        server.logIn(ID, "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !SharedPreferencesUtils.getStringPrefs("challenge_data", "").isEmpty());
        JsonObject answer = JsonParser.parseString(SharedPreferencesUtils.getStringPrefs("challenge_data", "")).getAsJsonObject();
        JsonArray teams = answer.getAsJsonArray("Ranking");
        for (String[] other : others) {
            JsonObject team = teams.get(0).getAsJsonObject().deepCopy();
            team.addProperty("teamID", other[0]);
            team.addProperty("teamName", other[1]);
            team.addProperty("generalRank", other[2]);
            teams.add(team);
        }
        SharedPreferencesUtils.updateStringPrefs("challenge_data", answer.toString());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_challenges, 0);
        waitFor(() -> page(activity, ChallengeFragment1.class) != null);

        RecyclerView rows = page(activity, ChallengeFragment1.class).findViewById(R.id.rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, height);
        return rows;
    }
}
