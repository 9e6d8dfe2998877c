package com.brasadex.elliscar.ui.Ranking;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.Views;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.facebook.FacebookActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ranking page, opened from the home screen's menu, fetches the driver's ranks and its first tab
 * shows the weekly and fleet cards, which the driver can share.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    private static final String ID = "driver@example.com";

    @ClassRule
    public static final Backend server = new Backend();

    /** A view of the opened page of the given class, once it exists. */
    public static View page(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The ranking page, opened from the menu, once its first tab shows the server's ranks. */
    private static MainActivity openRanking() {
        server.logIn(ID, "secret1");
        // The manifest's Picasso provider, which hands Picasso its context on a device.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ranking, 0);

        waitFor(() -> page(activity, GeneralFragment.class) != null
                && "50".equals(text(page(activity, GeneralFragment.class), R.id.s1_text1)));
        return activity;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void showsTheServersWeeklyAndFleetRanks() {
        MainActivity activity = openRanking();
        View general = page(activity, GeneralFragment.class);
        assertEquals("out of 200 drivers", text(general, R.id.s1_text3));
        assertEquals("You are in the top 25% of drivers", text(general, R.id.s1_text5));
        assertEquals("50", text(general, R.id.s2_text1));
        assertEquals("out of 100 drivers", text(general, R.id.s2_text3));
        assertEquals(View.VISIBLE, general.findViewById(R.id.content).getVisibility());
        assertEquals(7, ((TabLayout) activity.findViewById(R.id.tab_layout_ranking)).getTabCount());
        Views.assertTabsReadable(activity.findViewById(R.id.tab_layout_ranking));
    }

    @Test
    public void aDriverWithoutRanksOfHerOwnYetSeesNoDataOnEveryTab() {
        MainActivity activity = openRanking();
        // The fleet's ranks come back, but none of the new driver's own.
        JsonObject answer = JsonParser.parseString(SharedPreferencesUtils.getStringPrefs("Ranking", "")).getAsJsonObject();
        answer.add("Ranking", new JsonArray());
        SharedPreferencesUtils.updateStringPrefs("Ranking", answer.toString());

        Class<?>[] tabs = {GeneralFragment.class, SpeedFragment.class, AccelerationFragment.class, BrakingFragment.class,
                TurningFragment.class, LaneChangesFragment.class, InAttentionFragment.class};
        ViewPager pager = activity.findViewById(R.id.view_pager_ranking);
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i].getSimpleName(), View.VISIBLE, page(activity, tabs[i]).findViewById(R.id.no_data).getVisibility());
        }
    }

    @Test
    public void sharesTheRankCardThroughFacebooksDialog() {
        MainActivity activity = openRanking();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(activity, GeneralFragment.class).findViewById(R.id.shareBtn).performClick();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
