/*
 * Turns each broadcast it receives into a notification with a fixed title and the intent's
 * "message" extra as text. Tapping the notification opens MainActivity through a back stack built
 * by TaskStackBuilder. The notification id is always 1, so each new broadcast replaces the
 * previous notification instead of adding one.
 */
package com.brasadex.elliscar.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.common.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("Beacon Reference Application")
                .setContentText(intent.getStringExtra("message"))
                .setSmallIcon(R.drawable.ellis_car_logo);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it in place
        // on every broadcast.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(1, mBuilder.build());
    }
}
