/*
 * Posts push notifications on a single channel, created in the constructor on Android O and later.
 * Each notification gets a new id from a counter kept in default SharedPreferences, so new
 * messages stack instead of replacing earlier ones. Nothing is shown when the user has turned
 * notifications off for the app.
 */
package me.veldabex.boatpilot.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import me.veldabex.boatpilot.R;

/**
 * Helper to present notifications
 */
public final class NotificationHelper {

    private static final String NOTIFICATION_TAG = "push_notification";

    /**
     * Preference key for the last id issued; it persists the counter across process restarts.
     */
    private static final String PREFERENCE_NOTIFICATION_ID = NOTIFICATION_TAG + "lastNotificationId";
    private final Context mContext;
    private final NotificationManagerCompat mNotificationManager;
    /**
     * Empty below Android O, where NotificationCompat does not use channels.
     */
    private final String mChannelId;

    public NotificationHelper(Context context,
                              NotificationManagerCompat notificationManager) {
        // Holds the application context so that the helper never keeps an Activity alive.
        mContext = context.getApplicationContext();
        mNotificationManager = notificationManager;
        mChannelId = createNotificationChannel();
    }

    /**
     * Shows push-notification on current device
     *
     * @param title   Title of notification
     * @param message Body of notification
     */
    public void showMessage(String title, String message, PendingIntent contentIntent) {
        // When notifications are disabled the method returns without drawing an id, so the counter
        // moves only for notifications that are posted.
        if (mNotificationManager.areNotificationsEnabled()) {
            // Customizing notification builder
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, mChannelId)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_app)
                    .setContentText(message)
                    .setTicker(message)
                    .setContentTitle(title);

            // The fixed tag plus a new id makes each call a separate notification; reusing an id
            // would replace the earlier one.
            mNotificationManager.notify(NOTIFICATION_TAG, obtainNextNotificationId(), notificationBuilder.build());
        }
    }


    /**
     * Creating the channel on each construction is harmless, because Android keeps an existing
     * channel with the same id and its user settings.
     */
    private String createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "boatpilot-push-notifications",
                    "Boatpilot Push Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setShowBadge(false);
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            return channel.getId();
        } else {
            return "";
        }
    }

    /**
     * Increments the stored id and wraps it: the first call returns 1, and after Integer.MAX_VALUE
     * - 1 the next is MAX_VALUE % MAX_VALUE = 0. apply() writes asynchronously, so the read and
     * write are not atomic with other callers.
     */
    private int obtainNextNotificationId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        int lastNotificationId = preferences.getInt(PREFERENCE_NOTIFICATION_ID, 0);
        int nextNotificationId = (lastNotificationId + 1) % Integer.MAX_VALUE;
        preferences.edit().putInt(PREFERENCE_NOTIFICATION_ID, nextNotificationId).apply();
        return nextNotificationId;
    }
}
