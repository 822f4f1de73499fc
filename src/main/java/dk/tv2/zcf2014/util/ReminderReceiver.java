/*
 * Turns a reminder alarm broadcast into a notification. It ensures the notification channel
 * exists, builds a notification from the title and body extras that toggleFavorite put into the
 * intent, and posts it under the show id taken from the extras.
 */
package dk.tv2.zcf2014.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.tv2.zcf2014.R;

/**
 * Receives a show's reminder alarm, set in {@link AppUtils#toggleFavorite}, and posts its notification.
 */
public class ReminderReceiver extends BroadcastReceiver {

    static final String EXTRA_ID = "dk.tv2.zcf2014.reminder.id";
    static final String EXTRA_TITLE = "dk.tv2.zcf2014.reminder.title";
    static final String EXTRA_BODY = "dk.tv2.zcf2014.reminder.body";
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists does not change it, so calling this on every
        // alarm is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.placeholder_small)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_BODY))
                .setAutoCancel(true)
                .build();
        // The show id is the notification id, so a later reminder for the same show replaces the
        // earlier one; without the extra the id is 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), notification);
    }
}
