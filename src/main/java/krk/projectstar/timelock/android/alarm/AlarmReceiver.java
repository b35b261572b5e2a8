/*
 * Receives the alarm broadcast and posts a notification for it. onReceive reads the alarm time and
 * text from the intent extras and, on Android 8 and later, registers the channel first. It then
 * posts the notification that buildNotification assembles, with an id taken from the alarm time.
 */
package krk.projectstar.timelock.android.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import krk.timerlock.timervault.R;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * The channel created in onReceive and the builder in buildNotification must share this id, or
     * on Android 8 and later the notification would be posted to a channel that does not exist.
     */
    static final String CHANNEL_ID = "alarm";

    private Notification buildNotification(Context context, String msg) {
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent();
        PendingIntent notificationPendingIntent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationPendingIntent = PendingIntent
                    .getActivity(
                            context,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_IMMUTABLE);

        }
        else {
            notificationPendingIntent = PendingIntent
                    .getActivity(
                            context,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The sound set on the builder is used only before Android 8; after that the channel's
        // sound applies. Auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher) // small icon of notification
                .setContentText(msg)
                .setWhen(when)
                .setContentIntent(notificationPendingIntent)

                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.click))
                .setAutoCancel(true).build();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "id" extra holds the alarm time in milliseconds as set by AlarmService, and is 0
        // when it is missing.
        long notificationDate = intent.getLongExtra("id", 0);
        String msg = intent.getStringExtra("msg");

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel, which carries its sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its sound, so later edits
            // to the sound here reach only fresh installs.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.click), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            nManager.createNotificationChannel(channel);
        }
        // The cast keeps only the low 32 bits of the millisecond time, so the id is not the time
        // itself. Posting with an id already in use replaces that notification.
        nManager.notify((int) notificationDate, buildNotification(context, msg));
    }
}
