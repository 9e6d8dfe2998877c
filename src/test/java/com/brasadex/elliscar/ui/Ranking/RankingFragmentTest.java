package com.brasadex.elliscar.ui.Ranking;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.facebook.FacebookActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ranking page fetches the driver's ranks and its first tab shows the weekly and fleet cards, which
 * the driver can share.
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

    /** The ranking page, once its first tab shows the server's ranks. */
    private static ContentActivity openRanking() {
        server.logIn(ID, "secret1");
        // The manifest's Picasso provider, which hands Picasso its context on a device.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                        .putExtra(ContentActivity.CONTENT_TYPE_KEY, RankingFragment.class.getCanonicalName()))
                .setup().get();

        waitFor(() -> page(activity, GeneralFragment.class) != null
                && "50".equals(text(page(activity, GeneralFragment.class), R.id.s1_text1)));
        return activity;
    }

    @Test
    public void showsTheServersWeeklyAndFleetRanks() {
        View general = page(openRanking(), GeneralFragment.class);
        assertEquals("out of 200 drivers", text(general, R.id.s1_text3));
        assertEquals("You are in the top 25% of drivers", text(general, R.id.s1_text5));
        assertEquals("50", text(general, R.id.s2_text1));
        assertEquals("out of 100 drivers", text(general, R.id.s2_text3));
        assertEquals(View.VISIBLE, general.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void sharesTheRankCardThroughFacebooksDialog() {
        ContentActivity activity = openRanking();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(activity, GeneralFragment.class).findViewById(R.id.shareBtn).performClick();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
