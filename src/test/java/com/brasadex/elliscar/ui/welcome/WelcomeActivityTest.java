package com.brasadex.elliscar.ui.welcome;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.FirebaseNotificationService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.main.MainFragment;

import backend.Store;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as a new user meets it: the welcome page, the login page, the terms, the beacon question and
 * the beacon tutorial, then the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @ClassRule
    public static final Backend server = new Backend();

    @BeforeClass
    public static void addDriver() {
        Store.User user = server.store().addUser("driver@example.com", "secret1");
        user.profile.addProperty("firstName", "Ann");
        user.profile.addProperty("lastName", "Driver");
    }

    @Test
    public void logsInThroughTheWelcomePagesAndOpensTheHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // No stored session: the welcome page turns to the login page after its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Firebase hands the app its push token meanwhile.
        Robolectric.buildService(FirebaseNotificationService.class).create().get().onNewToken("token-1");

        ((EditText) welcome.findViewById(R.id.loginEmailEditText)).setText("driver@example.com");
        ((EditText) welcome.findViewById(R.id.loginPasswordEditText)).setText("secret1");
        welcome.findViewById(R.id.nextLoginButtonImage).performClick();
        waitFor(() -> welcome.findViewById(R.id.acceptCguButtonImage) != null);
        assertTrue(new SessionManager(welcome).isLogedIn());

        welcome.findViewById(R.id.acceptCguButtonImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.skipTutorialButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        // The home starts the recording service, and the server has the driver's push token.
        assertTrue(shadowOf(main).getAllStartedServices().stream()
                .anyMatch(service -> service.getComponent() != null
                        && service.getComponent().getClassName().equals(BaseBeaconService.class.getName())));
        waitFor(() -> !server.store().records("driver@example.com", "registrationToken").isEmpty());
        assertEquals("token-1", server.store().records("driver@example.com", "registrationToken").get(0)
                .get("registrationToken").getAsString());
    }

    @Test
    public void sendsAReturningDriverHomeAfterLoggingInAgain() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin("driver@example.com", "secret1");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // The stored login is checked with the server, then the home opens after the welcome delay.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(welcome).peekNextStartedActivity() != null;
        });
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
