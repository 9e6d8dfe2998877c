package com.brasadex.elliscar.ui.welcome;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.FirebaseNotificationService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.main.MainFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import backend.Store;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start as a new user meets it: the welcome page, the login page (e-mail, Facebook or Google), the
 * terms, the beacon question and the beacon tutorial, or the app tutorial for a Xee account, then the home.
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

    /** A new start on the login page (no stored session), after the welcome page's delay. */
    private static WelcomeActivity loginPage() {
        new SessionManager(RuntimeEnvironment.getApplication()).clear();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return welcome;
    }

    /** Logs in from the login page; returns once the page after the login shows. */
    private static WelcomeActivity logIn(String id) {
        WelcomeActivity welcome = loginPage();
        ((EditText) welcome.findViewById(R.id.loginEmailEditText)).setText(id);
        ((EditText) welcome.findViewById(R.id.loginPasswordEditText)).setText("secret1");
        welcome.findViewById(R.id.nextLoginButtonImage).performClick();
        waitFor(() -> welcome.findViewById(R.id.acceptCguButtonImage) != null
                || welcome.findViewById(R.id.tuto1Content) != null);
        assertTrue(new SessionManager(welcome).isLogedIn());
        return welcome;
    }

    /** Accepts the terms, answers that the car has a beacon and skips the beacon tutorial. */
    private static void passesTheTermsAndBeaconPages(WelcomeActivity welcome) {
        welcome.findViewById(R.id.acceptCguButtonImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.skipTutorialButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The welcome flow has ended on the home screen. */
    private static void opensTheHome(WelcomeActivity welcome) {
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        main.destroy();
    }

    /** Whether the recording service was started. */
    private static boolean recordingServiceStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(service -> service.getComponent() != null
                        && service.getComponent().getClassName().equals(BaseBeaconService.class.getName()));
    }

    @Test
    public void logsInThroughTheWelcomePagesAndOpensTheHome() {
        // Firebase hands a fresh install its push token at the first start, before any page.
        Robolectric.buildService(FirebaseNotificationService.class).create().get().onNewToken("token-1");
        WelcomeActivity welcome = logIn("driver@example.com");
        assertTrue(new SessionManager(welcome).isServiceEnable());
        passesTheTermsAndBeaconPages(welcome);
        opensTheHome(welcome);
        // The home starts the recording service, and the server has the driver's push token.
        assertTrue(recordingServiceStarted());
        waitFor(() -> !server.store().records("driver@example.com", "registrationToken").isEmpty());
        assertEquals("token-1", server.store().records("driver@example.com", "registrationToken").get(0)
                .get("registrationToken").getAsString());

        // After a logout (the login page clears the session) and a new login, the device's token is sent again.
        logIn("driver@example.com");
        waitFor(() -> server.store().records("driver@example.com", "registrationToken").size() == 2);
        assertEquals("token-1", server.store().records("driver@example.com", "registrationToken").get(1)
                .get("registrationToken").getAsString());
    }

    @Test
    public void logsAXeeAccountInThroughTheAppTutorial() {
        server.store().addUser("xee@example.com", "secret1").profile.addProperty("xee", "1");

        WelcomeActivity skipped = logIn("xee@example.com");
        assertFalse(new SessionManager(skipped).isServiceEnable());
        assertEquals(skipped.getString(R.string.fragment_tutorial_xee_1),
                ((TextView) skipped.findViewById(R.id.tuto1Content)).getText().toString());
        skipped.findViewById(R.id.skipTutorialButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        opensTheHome(skipped);
        // A Xee account's trips come from its Xee box: the phone records nothing.
        assertFalse(recordingServiceStarted());

        WelcomeActivity welcome = logIn("xee@example.com");
        for (int page = 1; page < 4; page++) {
            welcome.findViewById(R.id.tutoNextButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(welcome.getString(R.string.fragment_tutorial_xee_4),
                ((TextView) welcome.findViewById(R.id.tuto4Content)).getText().toString());
        TextView start = welcome.findViewById(R.id.tutoNextButton);
        assertEquals(welcome.getString(R.string.start), start.getText().toString());
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        opensTheHome(welcome);
    }

    @Test
    public void logsInWithFacebooksAccountAndOpensTheHome() throws Exception {
        // The Graph API can't be had: its calls never run, and the test hands in the profile it answers.
        FacebookSdk.setExecutor(command -> { });
        WelcomeActivity welcome = loginPage();
        welcome.findViewById(R.id.facebook_login_button).performClick();
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // The SDK's login activity answers its request with a token that grants the permissions asked.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", welcome.getString(R.string.facebook_app_id), "42",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(welcome).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        welcome.onCompleted(new JSONObject().put("email", "fan@example.com").put("first_name", "Fan")
                .put("last_name", "Driver"), new GraphResponse(null, null, "", (JSONObject) null));

        waitFor(() -> welcome.findViewById(R.id.acceptCguButtonImage) != null);
        assertEquals("Fan", server.store().user("fan@example.com").profile.get("firstName").getAsString());
        passesTheTermsAndBeaconPages(welcome);
        opensTheHome(welcome);
    }

    @Test
    public void googleButtonOpensGooglesSignIn() {
        WelcomeActivity welcome = loginPage();
        welcome.findViewById(R.id.google_login_button).performClick();
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // On a device an activity that the manifest lacks can't be started.
        assertNotNull(welcome.getPackageManager().resolveActivity(signIn, 0));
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
