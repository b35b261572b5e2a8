/*
 * Sets or cancels one wake-up alarm that fires AlarmReceiver. onHandleIntent passes CREATE and
 * CANCEL intents, with their "notificationDate" extra, to handleAction, which builds the broadcast
 * PendingIntent and either schedules or cancels it. The last handled time is cached in the
 * notificationDate field and stored in the "alarmservice" preferences. getNotificationDate reads
 * it lazily and saveNotificationDate writes both the field and the preferences, so a CREATE for
 * the time already stored is skipped.
 */
package krk.projectstar.timelock.android.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.format.DateFormat;

import java.util.Date;

public class AlarmService extends IntentService {

    /**
     * -1 means the preference has not been read yet; getNotificationDate loads it on first use.
     */
    long notificationDate = -1;

    public AlarmService() {
        super("AlarmService");
        // Field initializers run before this body, so actionFilter already exists here. Actions
        // other than these two fail the match in onHandleIntent and are dropped.
        actionFilter.addAction("CREATE");
        actionFilter.addAction("CANCEL");
    }

    private void handleAction(String action, long notificationDate) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        PendingIntent alarmPendingIntent;
        // The receiver shows the alarm's time as the text and uses the time as the notification id.
        Intent alarmIntent = new Intent(this, AlarmReceiver.class).putExtra("id", notificationDate)
                .putExtra("msg", DateFormat.getTimeFormat(this).format(new Date(notificationDate)));

        // Same request code and target on both paths, so the alarm set on CREATE is the one
        // removed on CANCEL; FLAG_UPDATE_CURRENT gives a new alarm its own extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmPendingIntent = PendingIntent.getBroadcast(
                    this,
                    0,
                    alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            alarmPendingIntent = PendingIntent.getBroadcast(
                    this,
                    0,
                    alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }



        // A missing extra arrives as 0, so CREATE without a time does nothing.
        if ("CREATE".equals(action) && notificationDate > 0) {
            // Example: after CREATE at 1000 is stored, another CREATE at 1000 is skipped. A CREATE
            // at 2000 calls set with the same PendingIntent, which replaces the 1000 alarm.
            if (notificationDate != getNotificationDate()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, notificationDate,
                        alarmPendingIntent);
                saveNotificationDate(notificationDate);
            }
        } else if ("CANCEL".equals(action)) {
            alarmManager.cancel(alarmPendingIntent);
            // Stores the time carried by the CANCEL intent, which is 0 without the extra. With 0
            // stored, any later positive CREATE passes the check above.
            saveNotificationDate(notificationDate);
        }
    }

    private IntentFilter actionFilter = new IntentFilter();

    long getNotificationDate() {
        if (notificationDate < 0) {
            // Defaults to 0 when nothing was saved; after this call the field caches the value.
            notificationDate = getSharedPreferences("alarmservice", Context.MODE_PRIVATE).getLong("notificationDate", 0);
        }
        return notificationDate;
    }

    void saveNotificationDate(long notificationDate) {
        this.notificationDate = notificationDate;
        // commit writes synchronously, so the value is on disk before the next queued intent is
        // handled on the worker thread.
        getSharedPreferences("alarmservice", Context.MODE_PRIVATE).edit().putLong("notificationDate", notificationDate).commit();
    }

    @Override
    protected void onHandleIntent(Intent in) {
        if (in != null) {
            String action = in.getAction();
            // The time is read from "notificationDate", unlike the "id" extra that AlarmReceiver
            // reads.
            long notificationDate = in.getLongExtra("notificationDate", 0);
            if (actionFilter.matchAction(action)) {
                handleAction(action, notificationDate);
            }
        }
    }
}
