/*
 * Refreshes the persistent status notification when the app's notification broadcast arrives. One
 * status title is derived from stored preference flags and the GPS provider state, taking the
 * first matching condition in a fixed priority. The notification is posted only when that title
 * differs from the last saved one, and the new title is then saved. Tapping the notification opens
 * WelcomeActivity.
 */
package com.brasadex.elliscar;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("tddc.ellis_car.intent.notification")) {

            LogUtils.LOGD(NotificationBroadcastReceiver.class.getSimpleName(), "Notification Broadcast received !!");
            NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = context.getApplicationContext().getString(R.string.persistent_channel_name);
            String title;
            // The default is the "works" title, so on a first run with every check passing nothing
            // is posted.
            String lastNotification = SharedPreferencesUtils.getStringPrefs("last_displayed_notification", context.getApplicationContext().getString(R.string.app_name) + " " + context.getApplicationContext().getString(R.string.persistent_notification_works));

            // When a flag has never been stored, its default counts as the normal state:
            // registered, not missing permissions, service active.
            boolean hasRegisterBeacon = SharedPreferencesUtils.getBoolPrefs("has_registered_beacon", true);
            boolean isPermissionMissing = SharedPreferencesUtils.getBoolPrefs("missing_permissions", false);
            boolean isServiceActive = SharedPreferencesUtils.getBoolPrefs("service_active", true);
            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Priority runs inactive service, missing permissions, no vehicle, GPS off, then
            // works. For example, an inactive service with GPS off shows only the private-mode
            // title.
            if (!isServiceActive) {
                title = context.getApplicationContext().getString(R.string.persistent_notification_private_mode) + " " + context.getApplicationContext().getString(R.string.service_inactive);
            } else if (isPermissionMissing) {
                title = context.getApplicationContext().getString(R.string.persistent_notification_missing_permissions);
            } else if (!hasRegisterBeacon) {
                title = context.getApplicationContext().getString(R.string.persistent_notification_no_vehicule);
            } else if (!isGpsEnabled) {
                title = context.getApplicationContext().getString(R.string.persistent_notification_gps_off);
            } else {
                title = context.getApplicationContext().getString(R.string.app_name) + " " + context.getApplicationContext().getString(R.string.persistent_notification_works);
            }
            // Posting is skipped when the status is unchanged, so repeated broadcasts do not
            // re-alert the user.
            if (!lastNotification.equals(title)) {

                LogUtils.LOGD(NotificationBroadcastReceiver.class.getSimpleName(), "lastNotification = " + lastNotification + ", title = " + title);
                // Below API 23 nothing is posted and the title is not saved, so the comparison
                // above repeats on every broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent landingActivityIntent = new Intent(context.getApplicationContext(), WelcomeActivity.class);
                    landingActivityIntent.setAction("action_" + channelId);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
                    stackBuilder.addNextIntentWithParentStack(landingActivityIntent);
                    // A fixed request code, so there is a single PendingIntent that
                    // FLAG_UPDATE_CURRENT refreshes.
                    PendingIntent pendingIntent = stackBuilder
                            .getPendingIntent(86, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The vibration pattern {0L} holds only a zero delay and no vibration segment;
                    // lights and sound use the device defaults.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(title)
                                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                                    .setVibrate(new long[]{0L})
                                    .setContentIntent(pendingIntent);


                    // A fixed id of 1, so each new status replaces the one shown before it.
                    mNotificationManager.notify(1, mBuilder.build());
                    // Saved only after posting, so the next broadcast compares against what is on
                    // screen.
                    SharedPreferencesUtils.updateStringPrefs("last_displayed_notification", title);
                }
            }
        }
    }
}
