package com.brasadex.elliscar.ui.information;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import backend.BackendServer;

import java.io.FileReader;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "Trips missing?" on the trips page opens the battery optimisation tutorial the server links to.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizationTutorialTest {

    private static final String ID = "battery@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    @Test
    public void missingTripsLinkShowsTheServersTutorialAndOpensTheSettings() throws Exception {
        server.logIn(ID, PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_trips, 0);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.missing_trips).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String link = JsonParser.parseReader(new FileReader(BackendServer.DEFAULT_DATA_FILE)).getAsJsonObject()
                .get("batteryOptimizationTutorial").getAsString();
        waitFor(() -> link.equals(SharedPreferencesUtils.getStringPrefs(BaseConstants.POWER_MANAGER.BATTERY_OPTIMIZATION_LINK, "")));
        WebView page = activity.findViewById(R.id.battery_optimization_web_view);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());

        activity.findViewById(R.id.battery_optimization_settings).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, settings.getAction());
    }
}
