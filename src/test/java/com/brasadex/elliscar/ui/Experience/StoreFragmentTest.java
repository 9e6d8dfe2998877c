package com.brasadex.elliscar.ui.Experience;

import static com.brasadex.elliscar.Wait.waitFor;
import static com.brasadex.elliscar.ui.Ranking.RankingFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BuildConfig;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.Views;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The XP screen's store lists the company's items and sells one for XP coins.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    private static final String ID = "driver@example.com";

    @ClassRule
    public static final Backend server = new Backend();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void listsTheStoreItemsAndBuysOneWithCoins() {
        server.logIn(ID, "secret1").profile.addProperty("xp", "30000");
        SharedPreferencesUtils.updateStringPrefs("local_user_experience", "30000");
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                        .putExtra(ContentActivity.CONTENT_TYPE_KEY, ExperienceFragment.class.getCanonicalName()))
                .setup().get();

        waitFor(() -> page(activity, StoreFragment.class) != null && ((ListView) page(activity, StoreFragment.class)
                .findViewById(R.id.exp_store_list)).getAdapter().getCount() == 3);
        Views.assertTabsReadable(activity.findViewById(R.id.tab_layout_experience));
        JsonObject query = server.store().records(ID, "storeQuery").get(0);
        assertEquals("2", query.get("deviceType").getAsString());
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), query.get("version").getAsString());
        ListView items = page(activity, StoreFragment.class).findViewById(R.id.exp_store_list);
        View carWash = items.getAdapter().getView(0, null, items);
        assertEquals("Car wash", ((TextView) carWash.findViewById(R.id.exp_store_item_title)).getText().toString());
        assertTrue(((TextView) carWash.findViewById(R.id.exp_store_item_xp)).getText().toString().endsWith("10K"));

        carWash.findViewById(R.id.exp_store_item_buy_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonImage).performClick();
        waitFor(() -> "20000".equals(SharedPreferencesUtils.getStringPrefs("local_user_experience", null)));
        assertEquals("Car wash", server.store().records(ID, "purchase").get(0).get("item").getAsString());
        assertEquals("20000", server.store().user(ID).profile.get("xp").getAsString());

        // Without enough coins the store only warns.
        items.getAdapter().getView(2, null, items).findViewById(R.id.exp_store_item_buy_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You do not have enough XP coins for this item.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alertDialogContent)).getText().toString());
    }
}
