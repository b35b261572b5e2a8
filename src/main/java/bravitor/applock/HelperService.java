/*
 * Keeps the app running as a foreground service with an ongoing notification that opens
 * ClockActivity6. startHelperService uses startForegroundService on Android O and later and
 * startService before that. onStartCommand then posts the notification. On O and later it goes
 * through createForegroundNotification, which first creates a low-importance channel named after
 * the package; on earlier versions it uses the builder that onStartCommand assembles itself. The
 * service does not support binding.
 */
package bravitor.applock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import krk.timerlock.timervault.ClockActivity6;
import krk.timerlock.timervault.R;

public class HelperService extends Service {
    public HelperService() {
    }

    /**
     * Any exception from starting the service is discarded, so callers get no sign of failure.
     */
    public static void startHelperService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, HelperService.class));
            } else {
                context.startService(new Intent(context, HelperService.class));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Called only on O and later, where NotificationChannel exists. The channel id is the package
     * name and the builder targets that channel; startForeground then promotes the service with
     * the notification it builds.
     */
    private void createForegroundNotification() {
        try {
            String channelId = this.getPackageName();
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "My Background Service", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            PendingIntent pendingIntent = null;
            // Android S and later require a mutability flag on PendingIntents, so FLAG_MUTABLE is
            // passed there and 0 on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ClockActivity6.class), PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ClockActivity6.class), 0);
            }

            NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(this, channelId)).setOngoing(true).setSmallIcon(R.drawable.ic_transparent).setContentTitle(this.getString(R.string.app_name)).setContentText(this.getString(R.string.app_name)).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setOngoing(true);
            Notification notification = notificationBuilder.build();
            this.startForeground(11259186, notification);
        } catch (Exception e) {
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            PendingIntent pendingIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ClockActivity6.class), PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ClockActivity6.class), 0);
            }

            NotificationCompat.Builder notificationBuilder = null;
            String notificationTitle = this.getString(R.string.app_name);
            String notificationContent = this.getString(R.string.app_name);
            // This builder has no channel id, so it is used only on versions before O; O and later
            // go through createForegroundNotification.
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ic_transparent);
            notificationBuilder.setContentTitle(notificationTitle);
            notificationBuilder.setContentText(notificationContent);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.createForegroundNotification();
            } else {
                this.startForeground(1, notificationBuilder.build());
            }
        } catch (Exception e) {
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }
}
