package com.brasadex.elliscar;

import static com.brasadex.elliscar.Wait.settle;
import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.brasadex.elliscar.utils.WhereIsMyCar;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What starts the app's parts from outside: the phone booting, a push message, a voice command.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStartTest {

    private static final String ID = "boot@example.com";
    private static final String PASSWORD = "secret1";

    @ClassRule
    public static final Backend server = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInDriver() {
        server.logIn(ID, PASSWORD);
    }

    @Test
    public void afterBootTheStoredSessionLogsInAgainAndTheRecordingServiceStarts() {
        new BackgroundServiceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        waitFor(() -> beaconServiceStart() != null);
        assertEquals("tddc.ellis_car.action.startforground", beaconServiceStart().getAction());
        assertEquals("2", server.store().user(ID).profile.get("type").getAsString());

        // A session the server no longer accepts starts nothing.
        shadowOf(app).clearStartedServices();
        new SessionManager(app).setLogin(ID, "expired");
        new BackgroundServiceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the server's answer (on Volley's threads) arrive and be handled.
        settle(2000);
        assertNull(beaconServiceStart());
    }

    @Test
    public void pushMessagesKeepTheTokenPostNotificationsAndWakeTheRecordingService() {
        new SessionManager(app).setAccountType("Android");
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        service.onNewToken("token-1");
        assertEquals("token-1", SharedPreferencesUtils.getStringPrefs("registration_token", ""));
        // The driver is logged in: the server gets it.
        waitFor(() -> !server.store().records(ID, "registrationToken").isEmpty());
        assertEquals("token-1", server.store().records(ID, "registrationToken").get(0).get("registrationToken").getAsString());

        service.onMessageReceived(new RemoteMessage.Builder("x@gcm").addData("appPackageName", "tddc.ellis_car")
                .addData("title", "New version").addData("body", "Update now").addData("id", "5").build());
        Notification update = shadowOf(notifications).getNotification(5);
        assertEquals("New version", shadowOf(update).getContentTitle().toString());
        assertEquals("market://details?id=tddc.ellis_car",
                shadowOf(update.contentIntent).getSavedIntent().getData().toString());
        // A store app answers a view of that link.
        assertEquals(Intent.ACTION_VIEW, shadowOf(update.contentIntent).getSavedIntent().getAction());
        assertEquals("tddc.ellis_car.action.startforground", beaconServiceStart().getAction());

        service.onMessageReceived(new RemoteMessage.Builder("x@gcm").addData("title", "We miss you")
                .addData("body", "No trip for a week").addData("id", "7")
                .addData("android_channel_id", app.getString(R.string.important_channel_name)).build());
        Notification inactive = shadowOf(notifications).getNotification(7);
        assertEquals("We miss you", shadowOf(inactive).getContentTitle().toString());
        assertEquals(app.getString(R.string.important_channel_name), inactive.getChannelId());
        Intent[] stack = shadowOf(inactive.contentIntent).getSavedIntents();
        Intent opens = stack[stack.length - 1];
        assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("tddc.ellis_car.action.inactive_driver", false));
    }

    @Test
    public void whereIsMyCarByVoiceOpensTheMainScreenOnTheCar() {
        Robolectric.buildActivity(WhereIsMyCar.class, new Intent(app, WhereIsMyCar.class)).setup();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("where_is_my_car", false));
    }

    /** The last start of the recording service the app asked the system for, if any. */
    static Intent beaconServiceStart() {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(BaseBeaconService.class.getName())) {
                found = intent;
            }
        }
        return found;
    }
}
