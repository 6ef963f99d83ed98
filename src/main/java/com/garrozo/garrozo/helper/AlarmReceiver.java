/*
 * When a broadcast arrives, looks up the system notification service and posts a high-priority
 * reminder that opens MainActivity when tapped. onReceive stores the manager in a field that
 * deliverNotification then reads, so the lookup must come first.
 */
package com.garrozo.garrozo.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;

/**
 * Alarm Receiver
 */
public class AlarmReceiver extends BroadcastReceiver {

    private NotificationManager mNotificationManager;
    /**
     * Notifications are attached to this channel ID; on Android 8.0 and later a channel with this
     * ID must already exist for the reminder to appear.
     */
    public static final String PRIMARY_CHANNEL_ID =
            "primary_notification_channel";
    /**
     * Used both as the PendingIntent request code and as the notification ID, so each new alarm
     * replaces the previous reminder instead of adding another.
     */
    public static final int NOTIFICATION_ID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        deliverNotification(context);

    }

    private void deliverNotification(Context context) {

        Intent contentIntent = new Intent(context, MainActivity.class);

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its extras rather than
        // creating a new one.
        PendingIntent contentPendingIntent = PendingIntent.getActivity
                (context, NOTIFICATION_ID, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID)
                .setSmallIcon(R.drawable.clock_outline)
                .setContentTitle(context.getString(R.string.app_name) + " " + context.getString(R.string.reminder))
                .setContentText(context.getString(R.string.you_have_a_new_post_to_publish))
                .setContentIntent(contentPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());

    }

}
