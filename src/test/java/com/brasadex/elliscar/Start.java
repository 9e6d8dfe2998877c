package com.brasadex.elliscar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasadex.elliscar.ui.welcome.WelcomeActivity;
import com.google.android.material.textfield.TextInputLayout;

import backend.BackendServer;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, under Robolectric: App, then the launcher WelcomeActivity, and prints
 * the texts its screen shows. Not part of the test run (surefire takes only *Test, *Tests and Test*
 * classes); run it with
 * {@code mvn -o -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 * The backend stand-in is started in this process, unless -Delliscar.backend=http://host:port names
 * one that runs already.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final String BACKEND = "elliscar.backend";
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (TextUtils.isEmpty(System.getProperty(BACKEND))) {
            server = BackendServer.start(0);
            System.setProperty(BACKEND, server.baseUrl());
        }
        System.out.println("Backend: " + System.getProperty(BACKEND));
    }

    @AfterClass
    public static void stopBackend() {
        if (server != null) {
            server.stop();
            System.clearProperty(BACKEND);
        }
    }

    @Test
    public void start() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome page checks the stored session, then turns to its next page after 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Prints the text of each shown TextView, in tree order; an empty field shows its hint in brackets
     * (a TextInputLayout holds its field's hint).
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextInputLayout && !TextUtils.isEmpty(((TextInputLayout) view).getHint())) {
            System.out.println("[" + ((TextInputLayout) view).getHint() + "]");
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (!TextUtils.isEmpty(textView.getText())) {
                System.out.println(textView.getText());
            } else if (view instanceof EditText && !TextUtils.isEmpty(textView.getHint())) {
                System.out.println("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
