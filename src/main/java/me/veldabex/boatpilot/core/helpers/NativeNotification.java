/*
 * Posts Android notifications on a single app channel and supplies the notification for a
 * foreground tracking service. The lazily created singleton registers that channel on Android O
 * and later when it is first built. Every posting method is an instance method, so the channel
 * exists before anything is posted. Ordinary notifications get increasing ids and open
 * MapActivity: either on a tap, or through an action button that carries the URL and the id when
 * an action title and URL are given. The foreground notification is built once and reused.
 */
package me.veldabex.boatpilot.core.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.MapActivity;

@Deprecated
public class NativeNotification {

    public static final String ACTION = "boatpilot.action";
    public static final String EXTRA_ACTION_URL = "url";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String CHANNEL = "boatpilot_notification_channel";
    /**
     * Fixed id for the service notification, kept apart from the counter used for other
     * notifications.
     */
    public static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 12345678;

    private static NativeNotification _inst;

    /**
     * Starts at 2, and actionNotification hands out ids from here upward.
     */
    private int notificationId = 2;
    private Notification notification = null;

    private NativeNotification() {

        // Channels exist only from Android O onward; creating one with an existing id updates its
        // name and description instead of adding a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(
                    Boatpilot.applicationComponent().context());

            Resources res = Boatpilot.applicationComponent().resources();

            String name = res.getString(R.string.notifications_channel_boatpilot_name);
            String description = res.getString(R.string.notifications_channel_boatpilot_description);

            NotificationChannel channel = new NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Not synchronized; the channel setup in the constructor runs on the first call.
     */
    public static final NativeNotification getInstance() {

        if (_inst == null) {
            _inst = new NativeNotification();
        }

        return _inst;
    }

    public Notification foregroundServiceNotification(Context ctx) {

        // Built on the first call and cached, so later calls return the same object and ignore
        // their ctx.
        if (notification == null) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(ctx.getString(R.string.boatpilot_tracking_service))
                    .setContentText(ctx.getText(R.string.boatpilot_tracking_service_text))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true);

            Intent notificationIntent = new Intent(ctx, MapActivity.class);
            // NEW_TASK together with CLEAR_TASK makes a tap start MapActivity in a fresh task,
            // clearing whatever was there.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
                    notificationIntent, 0);

            builder.setContentIntent(pendingIntent);

            notification = builder.build();
        }

        return notification;
    }

    /**
     * Posts a plain notification stamped with the current time, at priority 0
     * (NotificationCompat's default), that opens MapActivity when tapped.
     */
    public void notification(String title, String text) {
        actionNotification(System.currentTimeMillis(), 0, title, text, null, null);
    }

    public void actionNotification(long timestamp, int priority, String contentTitle, String contentText, String actionTitle, String actionUrl) {
        Log.d("app", "actionNotification(" + timestamp + ", " + priority + ", " + contentTitle + ", " + contentText + ", " + actionTitle + ", " + actionUrl + ")");

        try {

            // The id is taken before the notification is built, so an attempt that fails still
            // uses up an id.
            final int id = notificationId++;
            final Context ctx = Boatpilot.applicationComponent().context();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL)
                    .setWhen(timestamp)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setPriority(priority)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true);

            PendingIntent actionPendingIntent = null, contentPendingIntent = null;
            // The action path is taken only when both the title and the URL are present; otherwise
            // the notification just opens MapActivity on tap.
            if (actionTitle != null && actionUrl != null) {

                Intent actionIntent = new Intent(ctx, MapActivity.class);
                // PendingIntents that differ only in their extras count as the same, so a per-id
                // action string keeps each notification bound to its own URL and id instead of
                // reusing an earlier PendingIntent.
                actionIntent.setAction(ACTION + "." + id);
                actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                actionIntent.putExtra(EXTRA_ACTION_URL, actionUrl);
                actionIntent.putExtra(EXTRA_NOTIFICATION_ID, id);
                actionPendingIntent = PendingIntent.getActivity(ctx, 0, actionIntent, 0);
            } else {

                Intent notificationIntent = new Intent(ctx, MapActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                contentPendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
            }

            // With an action, no content intent is set, so tapping the body opens nothing; only
            // the button leads to MapActivity.
            if (actionPendingIntent != null) {

                builder.addAction(R.drawable.ic_notification, actionTitle, actionPendingIntent);
            } else {

                builder.setContentIntent(contentPendingIntent);
            }

            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(
                    Boatpilot.applicationComponent().context());

            // Builds the notification and issues it.
            mNotificationManager.notify(id, builder.build());
        } catch (Exception ex) {
            // Any failure is logged at debug level and dropped, and the caller gets no signal.
            Log.d("app", "trySendNative", ex);
        }
    }
}
