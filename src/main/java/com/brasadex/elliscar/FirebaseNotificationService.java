/*
 * Handles Firebase Cloud Messaging events for the app. A refreshed registration token is saved to
 * shared preferences and, when a user is logged in, sent to the server through the app's Volley
 * queue. An incoming message first starts the beacon service for mobile accounts when it is not
 * running. The keys of its data payload then choose which notification to post: a store link, a
 * review request, an inactive-driver reminder, a generic alert or a battery optimisation warning.
 * Most branches first call cancel with a channel-name string resource id, then post through
 * sendNotification, whose action string chooses the extras on the intent that opens
 * WelcomeActivity.
 */
package com.brasadex.elliscar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brasadex.elliscar.api.RegistrationTokenRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Objects;

public class FirebaseNotificationService extends FirebaseMessagingService {

    private static final String TAG = FirebaseNotificationService.class.getSimpleName();

    @Override
    public void onNewToken(String refreshedToken) {
        LogUtils.LOGD(TAG, "Refreshed token received");
        // The token is stored before sending, because sendRegistrationToken reads it back from
        // preferences rather than taking it as an argument.
        SharedPreferencesUtils.updateStringPrefs("registration_token", refreshedToken);
        sendRegistrationToken(new SessionManager(getApplicationContext()));
    }

    /**
     * Sends the stored token to the server for the logged-in user: on a new token and after a login.
     */
    public static void sendRegistrationToken(SessionManager session) {
        String token = SharedPreferencesUtils.getStringPrefs("registration_token", "");
        // getStringPrefs returns the empty default when no token is stored, and the isEmpty check
        // then stops the request, just as a logged-out session does.
        if (session.isLogedIn() && !token.isEmpty()) {
            // Sends the user id, password and token; the two trailing arguments are passed as
            // null.
            App.getInstance().getVolleyProvider().addRequest(new RegistrationTokenRequest(session.getUserID(),
                    session.getPassword(), token, null, null));
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.LOGD(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.LOGD(TAG, "Message title: " + remoteMessage + " \n" + "Message data payload: " + remoteMessage.getData());

            // start beacon
            startServiceIfNeed();

            // The branches are tested in order: appPackageName wins over review, and review wins
            // over the title-based branches, so a payload holding several of these keys follows
            // only the first match.
            if(remoteMessage.getData().containsKey("appPackageName")) {
                LogUtils.LOGD(TAG, "New app version notification");

                // Unlike the other branches, this one has no API-level check; it posts under the
                // payload's id.
                openStore(getApplicationContext(), remoteMessage);
            } else
            if (remoteMessage.getData().containsKey("review")) {
                LogUtils.LOGD(TAG, "Review request notification");
                // do not show notifications on older devices
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The getSystemService(Class) overload needs API 23, which matches the M check
                    // above.
                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    // cancel takes a notification id; here it is the integer value of the string
                    // resource, not the channel itself.
                    notificationManager.cancel(R.string.important_channel_name);

                    // The payload must carry a numeric id. requireNonNull throws when the id is
                    // missing and parseInt throws when it is not a number, and neither is caught
                    // here. The same id becomes both the notification id and the PendingIntent
                    // request code.
                    sendNotification(Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("id"))),
                            remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            getString(R.string.important_channel_name),
                            "tddc.ellis_car.action.app_review");
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // do not show notifications on older devices
                NotificationManager notificationManager = getSystemService(NotificationManager.class);

                // A title key selects one of three notifications. Without a title, the payload is
                // only logged.
                if (remoteMessage.getData().containsKey("title")) {
                    LogUtils.LOGD(TAG, "Inactive user notification");
                    // Only an android_channel_id equal to the important channel's display name
                    // leads to the inactive-driver notification; any other value falls through to
                    // the condition or battery branches.
                    if (remoteMessage.getData().containsKey("android_channel_id")
                            && Objects.requireNonNull(remoteMessage.getData().get("android_channel_id")).equals(getString(R.string.important_channel_name))) {

                        notificationManager.cancel(R.string.important_channel_name);

                        sendNotification(Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("id"))),
                                remoteMessage.getData().get("title"),
                                remoteMessage.getData().get("body"),
                                getString(R.string.important_channel_name),
                                "tddc.ellis_car.action.inactive_driver");
                    } else if (remoteMessage.getData().containsKey("condition")) { //generic notifications case
                        LogUtils.LOGD(TAG, "other notification");

                        notificationManager.cancel(R.string.alerts_channel_name);

                        // The open_app action opens WelcomeActivity with no extra.
                        sendNotification(Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("id"))),
                                remoteMessage.getData().get("title"),
                                remoteMessage.getData().get("body"),
                                getString(R.string.alerts_channel_name),
                                "tddc.ellis_car.action.open_app");
                    } else {
                        // battery Optimisation detection notification
                        LogUtils.LOGD(TAG, "Battery optimization detection notification");
                        // Reached by any titled payload that matches neither the important channel
                        // nor the condition key.
                        notificationManager.cancel(R.string.alerts_channel_name);

                        sendNotification(Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("id"))),
                                remoteMessage.getData().get("title"),
                                remoteMessage.getData().get("body"),
                                getString(R.string.alerts_channel_name),
                                "tddc.ellis_car.action.detected_optimization");
                    }
                } else {
                    // Logged with step -1 through the beacon service's log writer; no notification
                    // is posted.
                    BaseBeaconService.sendLogWriter(TAG, -1F, "notification payload to startServiceIfNeed Received!!");
                }
            }
        }

        // This check is separate from the data branch, so a message with both a data payload and a
        // notification part can post two notifications.
        if (remoteMessage.getNotification() != null) {
            LogUtils.LOGD(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // do not show notifications on older devices
            if ((remoteMessage.getNotification().getChannelId() != null) && (remoteMessage.getNotification().getChannelId().equals("Alerts"))
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                // Clears the alerts-resource id only when the message's channel is "Alerts" and
                // the API level is 26 or higher.
                notificationManager.cancel(R.string.alerts_channel_name);
            }

            // Always uses id 0 and a null action, so sendNotification takes its final else branch
            // and opens WelcomeActivity without extras. Each later notification message replaces
            // the one shown under id 0.
            sendNotification(0,
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(),
                    getString(R.string.alerts_channel_name),
                    null);

        }


    }

    /**
     * Builds and posts a notification whose tap opens WelcomeActivity, and does nothing below API
     * 23. The action picks a boolean extra keyed by the same string (inactive driver, detected
     * optimisation or app review); open_app and any other action get no extra.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void sendNotification(Integer id, String title, String body, String channelId, String action) {
        // do not show notifications on older devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Intent intent;
            if ("tddc.ellis_car.action.inactive_driver".equals(action)) {
                intent = new Intent(getApplicationContext(), WelcomeActivity.class)
                        .putExtra("tddc.ellis_car.action.inactive_driver", true);
                // The action "action_<id>" (for example, id 7 gives action_7), together with the
                // request code id, keeps PendingIntents for different ids apart.
                // FLAG_UPDATE_CURRENT then only refreshes the extras of the one with the same id.
                intent.setAction("action_" + id);
            } else if ("tddc.ellis_car.action.detected_optimization".equals(action)) {
                intent = new Intent(getApplicationContext(), WelcomeActivity.class)
                        .putExtra("tddc.ellis_car.action.detected_optimization", true);
                intent.setAction("action_" + id);
            } else if ("tddc.ellis_car.action.open_app".equals(action)) {
                intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                intent.setAction("action_" + id);
            } else if ("tddc.ellis_car.action.app_review".equals(action)) {
                intent = new Intent(getApplicationContext(), WelcomeActivity.class)
                        .putExtra("tddc.ellis_car.action.app_review", true);
                intent.setAction("action_" + id);
            } else {
                intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                intent.setAction("action_" + id);
            }

            // addNextIntentWithParentStack also adds the parent activities declared for
            // WelcomeActivity, so Back from the opened screen goes through them.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(intent);
            PendingIntent pendingIntent = stackBuilder
                    .getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // BigTextStyle shows the whole body when the notification is expanded, and
            // setAutoCancel removes the notification once it is tapped.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting with an id that is already on screen replaces that notification.
            notificationManager.notify(id, notificationBuilder.build());
        }
    }

    /**
     * Sends the start-foreground action only when the beacon service is not already running and
     * the stored account type is a mobile one.
     */
    public void startServiceIfNeed() {
        if (!BaseBeaconService.isMyBeaconServiceRunning(getApplicationContext()) &&
                isMobileUser()) {
            BaseBeaconService.sendIntentToBeaconService(getApplicationContext(), "tddc.ellis_car.action.startforground", TAG);
        }
    }

    /**
     * Posts a notification whose tap opens the store listing for this app. Title and body come
     * from the data payload; a missing title or body shows as the text "null" because of the
     * string concatenation.
     */
    public  void openStore(Context context, RemoteMessage remoteMessage) {
        String channelId = getString(R.string.alerts_channel_name);
        Intent intent;
        LogUtils.LOGD(TAG, "packagename" + getPackageName());
        String appPackage = "tddc.ellis_car";
        // A package name holding this substring selects the other listing id.
        if (getPackageName().contains("heineken")) {
            appPackage = "com.brasadex.heineken";
        }
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        } catch (ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
        }

        // A fixed request code, so every store notification shares one PendingIntent, which
        // FLAG_UPDATE_CURRENT updates in place.
        int requestID = 68;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(""+remoteMessage.getData().get("title"))
                        .setContentText("" + remoteMessage.getData().get("body"))
                        .setStyle(null)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is read only after the builder is set up; a missing or non-numeric id throws
        // here, so nothing is posted.
        int id = Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("id")));

        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Whether the account type is a mobile one (Android or iOS)
     */
    private boolean isMobileUser() {
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        // Matches by substring, so any account type that contains "Android" or "iOS" counts as
        // mobile.
        if (sessionManager.getAccountType().contains("Android") ||
                sessionManager.getAccountType().contains("iOS")) {
            return true;
        } else {
            return false;
        }
    }

}
