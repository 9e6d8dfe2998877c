package com.brasadex.elliscar.ui.common;

import static com.brasadex.elliscar.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.Backend;
import com.brasadex.elliscar.R;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import backend.Store;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen's menu pages that have no screen test of their own, as a returning driver sees
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    private static final String ID = "driver@example.com";

    @ClassRule
    public static final Backend server = new Backend();

    private MainActivity activity;

    @Before
    public void openHome() {
        server.logIn(ID, "secret1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the page of the menu item, as a tap in the drawer does, and gives its view. */
    private View open(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list laid out on a tall screen, so that each of its items has a view. */
    private static RecyclerView laidOut(View page, int id) {
        RecyclerView list = page.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void informationListsItsQuestionsAndAnswers() {
        View page = open(R.id.nav_information);
        assertEquals("Frequently asked questions", text(page, R.id.information_title));
        RecyclerView list = laidOut(page, R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("2. Why are some trips missing?", text(list.getChildAt(1), R.id.question_text_view));
        assertTrue(text(list.getChildAt(1), R.id.answer_text_view).startsWith("Some phones stop apps"));
    }

    @Test
    public void badgesShowTheDriversTripsAndKilometres() {
        Store.User user = server.store().user(ID);
        user.trips.add(trip(12.5));
        user.trips.add(trip(7.0));
        View page = open(R.id.nav_badges);
        // The grid fills once both of the server's answers are in.
        waitFor(() -> laidOut(page, R.id.badgesRV).getChildCount() > 1
                && "2".equals(text(laidOut(page, R.id.badgesRV).getChildAt(0), R.id.fragment_badge_value)));
        View kilometres = laidOut(page, R.id.badgesRV).getChildAt(1);
        assertEquals("Total kilometres", text(kilometres, R.id.fragment_badge_title));
        assertEquals("20", text(kilometres, R.id.fragment_badge_value));
    }

    @Test
    public void chatbotLoadsTheChatAndAsksForAMessage() {
        open(R.id.nav_chatbot);
        WebView chat = activity.findViewById(R.id.chat_bot_web_view);
        assertEquals("https://console.dialogflow.com/api-client/demo/embedded/YOUR_AGENT_ID", shadowOf(chat).getLastLoadedUrl());
        shadowOf(chat).getWebViewClient().onPageFinished(chat, shadowOf(chat).getLastLoadedUrl());
        assertTrue(shadowOf(chat).getLastLoadedUrl().contains("placeholder = 'Type your message'"));
    }

    @Test
    public void aboutWritesToSupport() {
        open(R.id.nav_about).findViewById(R.id.contact_us).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private static JsonObject trip(double km) {
        JsonObject trip = new JsonObject();
        trip.addProperty("date", "2026-01-01");
        trip.addProperty("mileage", km);
        return trip;
    }
}
