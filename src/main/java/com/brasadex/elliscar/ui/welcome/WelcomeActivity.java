/*
 * Hosts the welcome flow, shown as a parallax pager over the pages listed in
 * Configuration.fragmentClasses. onCreate rebuilds the notification channels, picks the starting
 * page from an intent extra, and stores three optional boolean flags from the intent. It also
 * starts a loop that checks connectivity every two seconds and shows or hides a banner. Pages
 * drive navigation through moveToFragment, onNext and onSkip. onSkip stops the loop and posts a
 * task that opens MainActivity with the stored flags and closes this activity.
 */
package com.brasadex.elliscar.ui.welcome;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.Constants;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.common.UserActivity;
import com.brasadex.elliscar.ui.main.adapters.ReflectionWelcomePageAdapter;
import com.brasadex.elliscar.ui.view.ParallaxView;
import com.brasadex.elliscar.ui.welcome.fragments.LoginFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.List;

public class WelcomeActivity extends UserActivity
        implements PagerActivity {
    /**
     * Passed to setParallaxImage together with the bottom wheel drawable.
     */
    private static final float
            PARALLAX_PADDING = 0.1f;

    /**
     * Intent extra key holding the canonical class name of the page to open first.
     */
    private static final String
            CURRENT_PAGE_TAG = "current_page";
    /**
     * Adapter index of the page being shown; it starts at 0 and is updated by moveToFragment and
     * onNext.
     */
    private int
            currentPage;

    private ParallaxView
            parallaxView;

    private ReflectionWelcomePageAdapter
            adapter;

    private Bitmap scaledIcon;

    /**
     * Null when the intent lacked the extra; StartMainActivityTask forwards only a true value.
     */
    public Boolean isInactiveDriver;

    public Boolean optimizationDetected;

    public Boolean isappReview;

    /**
     * Clears the existing task and opens this activity directly on the LoginFragment page.
     */
    public static void startActivityFromLogin(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra(CURRENT_PAGE_TAG, LoginFragment.class.getCanonicalName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        createNotificationChannel();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        noConn = findViewById(R.id.welcome_activity_no_connection);

        parallaxView = findViewById(R.id.activity_welcome_parallax_view_pager);

        parallaxView.setParallaxBackground(ContextCompat.getDrawable(this, R.drawable.parallax_background));
        parallaxView.setParallaxImage(PARALLAX_PADDING, R.drawable.bottom_wheel);

        adapter = new ReflectionWelcomePageAdapter(Configuration.fragmentClasses);

        parallaxView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            // Converts the requested page class name into an adapter index; without the extra,
            // currentPage stays 0.
            if (intent.hasExtra(CURRENT_PAGE_TAG))
                currentPage = adapter.getPosition(intent.getStringExtra(CURRENT_PAGE_TAG));
            if(intent.hasExtra("tddc.ellis_car.action.inactive_driver"))
                isInactiveDriver = intent.getBooleanExtra("tddc.ellis_car.action.inactive_driver", false);
            if(intent.hasExtra("tddc.ellis_car.action.detected_optimization"))
                optimizationDetected = intent.getBooleanExtra("tddc.ellis_car.action.detected_optimization", false);
            if(intent.hasExtra("tddc.ellis_car.action.app_review"))
                isappReview = intent.getBooleanExtra("tddc.ellis_car.action.app_review", false);
        }

        parallaxView.setItem(currentPage);

        // Re-check connectivity every two seconds and toggle the no-connection banner
        noConnHandler = new Handler();
        final Handler handler = noConnHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onSkip, StartMainActivityTask and onDestroy set the field to null, which ends
                // the loop on its next run. onDestroy also removes the pending callback.
                if (noConnHandler == null) return;
                // The next run is queued before the check, so checks happen every 2000 ms for as
                // long as the field is non-null.
                handler.postDelayed(this,2000);
                if(!isConnected()) {
                    noConn.setVisibility(View.VISIBLE);
                } else {
                    noConn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing below API 26. On API 26 and up it deletes every channel whose id is not one of
     * the three known names, then creates those three. Each gets high importance, no sound,
     * vibration with the pattern {0}, secret lockscreen visibility, and, from API 29, no bubbles.
     */
    private void createNotificationChannel() {

        SharedPreferencesUtils.getStringPrefs("current_app_version", Constants.GlobalAppConfig.APP_VERSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);

                // Drop every channel that is not one of the three known channels
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                for (NotificationChannel channel : notificationChannels) {
                    if (!channel.getId().equals(getString(R.string.persistent_channel_name)) &&
                            !channel.getId().equals(getString(R.string.alerts_channel_name))
                            && !channel.getId().equals(getString(R.string.important_channel_name))) {
                        notificationManager.deleteNotificationChannel(channel.getId());
                    }
                }

                CharSequence name = getString(R.string.persistent_channel_name);
                String description = getString(R.string.persistent_channel_description);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // The channel id is the persistent_channel_name string, the same value the
                // deletion loop above keeps.
                NotificationChannel channel = new NotificationChannel(getString(R.string.persistent_channel_name), description, importance);
                channel.setDescription(description);
                channel.setVibrationPattern(new long[]{0});
                channel.enableVibration(true);
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    channel.setAllowBubbles(false);
                }
                notificationManager.createNotificationChannel(channel);

                name = getString(R.string.alerts_channel_name);
                description = getString(R.string.alert_channel_description);
                importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(getString(R.string.alerts_channel_name), description, importance);
                channel.setDescription(description);
                channel.setVibrationPattern(new long[]{0});
                channel.enableVibration(true);
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    channel.setAllowBubbles(false);
                }

                notificationManager.createNotificationChannel(channel);

                name = getString(R.string.important_channel_name);
                description = getString(R.string.important_channel_description);
                importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(getString(R.string.important_channel_name), description, importance);
                channel.setDescription(description);
                channel.setVibrationPattern(new long[]{0});
                channel.enableVibration(true);
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    channel.setAllowBubbles(false);
                }

                notificationManager.createNotificationChannel(channel);

            }

    }

    @Override
    public void onReturn()
    {
    }

    @Override
    public void onNext()
    {
        // Pre-increment updates currentPage before it is passed, so from page 2 the pager moves to
        // 3 and currentPage also reads 3.
        parallaxView.setItem(++currentPage);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Removes any queued connectivity check before the field is cleared, so nothing runs on
        // the destroyed activity.
        if (noConnHandler != null) noConnHandler.removeCallbacksAndMessages(null);
        noConnHandler = null;
        super.onDestroy();
    }

    @Override
    public void moveToFragment(String fragmentClass)
    {
        int index = adapter.getPosition(fragmentClass);

        // Skips setItem when the target index is already showing.
        if(index != currentPage)
        {
            currentPage = index;

            parallaxView.setItem(index);
        }
    }

    @Override
    public void onSkip()
    {
        // Clearing the field stops the connectivity loop at its next run, and the banner is hidden
        // right away.
        noConnHandler = null;
        noConn.setVisibility(View.GONE);
        // Posting to the view defers the launch until after the current UI work has run.
        parallaxView.post(new StartMainActivityTask());
    }

    @Override
    public void onBackPressed()
    {
        // The parallax view reports the page class to go back to; null or empty falls through to
        // the default back behaviour.
        String fragmentClass = parallaxView.onBackPressed();

        if (!TextUtils.isEmpty(fragmentClass)) {
            moveToFragment(fragmentClass);
        } else {
            super.onBackPressed();
        }
    }

    private class StartMainActivityTask implements Runnable
    {
        @Override
        public void run()
        {
            noConnHandler = null;
            noConn.setVisibility(View.GONE);
            // Lets the parallax view release its resources before the activity finishes.
            parallaxView.recycle();

            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            // Clearing the task means Back from MainActivity does not return to the welcome flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if(isInactiveDriver != null && isInactiveDriver.booleanValue())
                intent.putExtra("tddc.ellis_car.action.inactive_driver", true);

            if(optimizationDetected != null && optimizationDetected.booleanValue())
                intent.putExtra("tddc.ellis_car.action.detected_optimization", true);


            if(isappReview != null && isappReview.booleanValue())
                intent.putExtra("tddc.ellis_car.action.app_review", true);

            startActivity(intent);
            finish();
        }
    }

    /**
     * The no-connection banner of this instance.
     */
    private FrameLayout noConn;

    private Handler noConnHandler;

    /**
     * A network that is still connecting counts as connected, and no active network counts as
     * offline.
     */
    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting());
    }



}
