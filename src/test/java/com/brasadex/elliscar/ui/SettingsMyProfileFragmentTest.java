package com.brasadex.elliscar.ui;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.ui.main.ContentActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My profile, opened from the settings: the driver's details, the weekly e-mail report switch and
 * the password change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMyProfileFragmentTest {

    private static final String ID = "profile@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    @Test
    public void showsTheDriverAndTurnsTheWeeklyReportOff() {
        server.logIn(ID, PASSWORD);
        new SessionManager(RuntimeEnvironment.getApplication()).setUserData("Ann", "Driver", "Renault", "Clio", "2025-03-01 10:00:00");

        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, new Intent()
                .putExtra(ContentActivity.CONTENT_TYPE_KEY, SettingsMyProfileFragment.class.getCanonicalName()))
                .setup().get();

        assertEquals("Ann Driver", ((TextView) activity.findViewById(R.id.settings_my_profile_name)).getText().toString());
        assertEquals(ID, ((TextView) activity.findViewById(R.id.settings_my_profile_email)).getText().toString());
        assertEquals("Renault Clio", ((TextView) activity.findViewById(R.id.settings_my_profile_my_car)).getText().toString());
        assertEquals("01 march 2025", ((TextView) activity.findViewById(R.id.settings_my_profile_joined_date)).getText().toString());
        // The server's answer (on by default) sets the switch.
        Switch weeklyReport = activity.findViewById(R.id.email_prefs_switch);
        waitFor(weeklyReport::isChecked);

        weeklyReport.performClick();

        waitFor(() -> server.store().user(ID).profile.has("emailWeeklyReport")
                && "false".equals(server.store().user(ID).profile.get("emailWeeklyReport").getAsString()));
        assertFalse(weeklyReport.isChecked());
    }

    /** When the server fails the profile's request, the spinner stops and the error is shown. */
    @Test
    public void aServerErrorStopsTheSpinner() {
        server.logIn(ID, PASSWORD);
        // Every path under this base is unknown to the server, which answers 404.
        System.setProperty("elliscar.backend", server.baseUrl() + "/down");
        try {
            ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, new Intent()
                    .putExtra(ContentActivity.CONTENT_TYPE_KEY, SettingsMyProfileFragment.class.getCanonicalName()))
                    .setup().get();
            waitFor(() -> "Error !".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.progress_indicator)).isRefreshing());
        } finally {
            System.setProperty("elliscar.backend", server.baseUrl());
        }
    }

    @Test
    public void changesThePasswordOnlyToAStrongEnoughOne() {
        server.logIn(ID, PASSWORD);
        ContentActivity profile = Robolectric.buildActivity(ContentActivity.class, new Intent()
                .putExtra(ContentActivity.CONTENT_TYPE_KEY, SettingsMyProfileFragment.class.getCanonicalName()))
                .setup().get();
        profile.findViewById(R.id.settings_my_profile_change_my_password).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContentActivity change = Robolectric.buildActivity(ContentActivity.class, next).setup().get();

        ((EditText) change.findViewById(R.id.old_password_edit_text)).setText(PASSWORD);
        ((EditText) change.findViewById(R.id.new_password_edit_text)).setText("abc12");
        ((EditText) change.findViewById(R.id.confirm_password_edit_text)).setText("abc12");
        change.findViewById(R.id.password_change_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Too short: nothing is sent.
        assertEquals(PASSWORD, server.store().user(ID).password);

        ((EditText) change.findViewById(R.id.new_password_edit_text)).setText("abc123");
        ((EditText) change.findViewById(R.id.confirm_password_edit_text)).setText("abc123");
        change.findViewById(R.id.password_change_confirm).performClick();

        waitFor(() -> "abc123".equals(server.store().user(ID).password));
        waitFor(() -> "abc123".equals(new SessionManager(RuntimeEnvironment.getApplication()).getPassword()));
    }
}
