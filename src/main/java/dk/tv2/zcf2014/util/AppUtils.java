/*
 * Holds small helpers used by the adapters and the favourite toggle. isEmpty treats null and "" as
 * empty but not " ". dpToPx scales by the system display density, so 8 dp at density 2.0 gives 16
 * px. toggleFavorite first sends the favourite flag to the favorites table through the async
 * handler, then sets or cancels a reminder alarm whose PendingIntent is keyed by the show id.
 */
package dk.tv2.zcf2014.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import dk.tv2.zcf2014.data.Utility;
import dk.tv2.zcf2014.data.ZcfAsyncDbHandler;
import dk.tv2.zcf2014.data.db.FavoritesTable;
import dk.tv2.zcf2014.data.db.ZcfContentProvider;

import java.text.ParseException;

/**
 * Small helpers shared by the adapters, and the favourite toggle with its reminder.
 */
public class AppUtils {

    private static final String logTag = AppUtils.class.getSimpleName();

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Stores the show's favourite state through dbHandler and sets a reminder at the show's time,
     * or cancels it when the show is no longer a favourite. The body already says zulu or live.
     */
    public static void toggleFavorite(Activity activity, boolean favorized, boolean isZulu, int id, String timeString,
                                      String title, String body, ZcfAsyncDbHandler dbHandler) {
        ContentValues values = new ContentValues();
        values.put(FavoritesTable.COL_ID, id);
        values.put(FavoritesTable.COL_FAVORIZED, favorized ? 1 : 0);
        // The write is issued before any alarm work, so the favourite state is stored even when
        // the show time later fails to parse.
        dbHandler.startUpdate(0, null, ZcfContentProvider.CONTENT_URI_FAVORITES, values, null, null);

        Intent intent = new Intent(activity, ReminderReceiver.class)
                .putExtra(ReminderReceiver.EXTRA_ID, id)
                .putExtra(ReminderReceiver.EXTRA_TITLE, title)
                .putExtra(ReminderReceiver.EXTRA_BODY, body);
        // The show id is the request code, so favouriting and unfavouriting the same show build
        // matching PendingIntents and cancel can find the alarm set earlier; FLAG_UPDATE_CURRENT
        // replaces the title and body extras of an existing one.
        PendingIntent reminder = PendingIntent.getBroadcast(activity, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (!favorized) {
            // Unfavouriting only cancels the alarm and returns before any time parsing.
            alarmManager.cancel(reminder);
            return;
        }
        try {
            // "2014-03-05 20:00:00" is read in the formatter's default time zone, giving the alarm
            // time in epoch milliseconds.
            long showTime = Utility.JSON_DATE_TIME_FORMATTER.parse(timeString).getTime();
            // RTC_WAKEUP fires at that wall-clock time even if the device is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, showTime, reminder);
        } catch (ParseException e) {
            // An unparseable time leaves the favourite stored but sets no alarm.
            Log.e(logTag, "No reminder: unable to parse the show time " + timeString, e);
        }
    }
}
