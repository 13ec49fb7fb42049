/*
 * Posts Android notifications into two channels, keeper alerts and events, each with its own group
 * and a group summary under a fixed id from Channel. The constructor creates the channels on API
 * 26 and later and records which summary id belongs to each group. publish posts a notification
 * whose click and swipe-away start CommonService with an action and extras, then reposts the
 * channel's summary and records the id under its group. cancel and removeNotification drop that
 * record and cancel the summary once no recorded notification of its group remains.
 * nextFreeNotificationId hands out ids cycling through 40000–50000.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.HashMap;
import java.util.Map;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonService;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.keeper.shared.AlertType;

public class StaticNotification {
    /**
     * Lies below the 40000–50000 range of nextFreeNotificationId and apart from the 22000 and
     * 22001 summary ids.
     */
    public static final int SYNC_NOTIFICATION_ID = 39999;


    /**
     * Each channel's title and description resources name the system channel and are also the text
     * of its group summary.
     */
    public enum Channel {
        KEEPER(R.string.keeper_channel_title, R.string.keeper_channel_description,  22000),
        EVENTS(R.string.events_channel_title, R.string.events_channel_description,  22001);

        public final int titleRes;
        public final int descriptionRes;
        public final int summaryNotificationId;

        Channel(final int titleRes, final int descriptionRes, final int summaryNotificationId) {
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.summaryNotificationId = summaryNotificationId;
        }
    }


    private final Data data;
    private final NotificationManagerCompat manager;
    /**
     * Notification id to group id for every notification this instance posted and has not yet
     * removed; removeNotification counts these to find empty groups.
     */
    private final HashMap<Integer, String> idsToGroups = new HashMap<>();
    /**
     * Filled only on API 26 and later, so on older versions removeNotification never cancels a
     * summary.
     */
    private final HashMap<String, Integer> groupSummaries = new HashMap<>();
    /**
     * Holds the last id handed out, so the first call to nextFreeNotificationId returns 40001.
     */
    private int freeNotificationId = 40000;


    public StaticNotification(final Data data) {
        this.data = data;

        manager = NotificationManagerCompat.from(data.context);

        // prepare channels list
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            for (final Channel channel : Channel.values()) {
                final NotificationChannel notificationChannel = new NotificationChannel(
                        channelId(channel),
                        data.context.getString(channel.titleRes),
                        NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setDescription(data.context.getString(channel.descriptionRes));
                manager.createNotificationChannel(notificationChannel);

                // Key is the group id that publish later sets on every notification of this
                // channel.
                groupSummaries.put(groupId(channel), channel.summaryNotificationId);
            }
    }

    private String channelId(final Channel channel) {
        if (channel == null)
            return null;
        // Built from the runtime class name, e.g. for KEEPER
        // "me.veldabex.boatpilot.common_service.misc.StaticNotification.KEEPER.CHANNEL".
        return getClass().getName() + "." + channel.name() + ".CHANNEL";
    }

    private String groupId(final Channel channel) {
        if (channel == null)
            return null;
        return getClass().getName() + "." + channel.name() + ".GROUP";
    }

    /**
     * A state of 1 gets the "[OK]" prefix and any other state "[Alert]". The id is
     * type.notificationId + 100 * state, so with notificationId 5 an alert (state 0) posts as 5
     * and its OK as 105, and the two are separate notifications.
     */
    public void publish(final AlertType type, final int state, final String text, final String itemId) {
        String title = data.context.getString(type.notificationTitleResId);
        if (state == 1)
            title = "[OK] " + title;
        else
            title = "[Alert] " + title;

        publish(Channel.KEEPER, type.notificationId + (100 * state), title, text, type.largeIconRes, "boatpilot://messages?id=" + itemId);
    }

    /**
     * A null channel passes channelId and groupId as null but throws at channel.titleRes in the
     * summary builder, after the main notification has been posted.
     */
    public void publish(
            final Channel channel,
            final int notificationId,
            final String title,
            final String text,
            final int largeIcon,
            String urlToRunOnClick) {
        if (urlToRunOnClick == null)
            urlToRunOnClick = "boatpilot://map";

        String channelId = channelId(channel);
        String groupId = groupId(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(data.context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setGroup(groupId)
                .setCategory(Notification.CATEGORY_ALARM);

        // FLAG_UPDATE_CURRENT makes a repost under the same id replace the url extra of the
        // existing pending intent.
        Intent intent = new Intent(data.context, CommonService.class);
        intent.setAction("run_application");
        intent.putExtra("url", urlToRunOnClick);
        // The notification id is the request code of both pending intents, so each notification
        // keeps its own url and id extras.
        PendingIntent pi = PendingIntent.getService(data.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        // The delete intent carries the notification id so CommonService learns which notification
        // was swiped away.
        intent = new Intent(data.context, CommonService.class);
        intent.setAction("cancel_notification");
        intent.putExtra("id", notificationId);
        PendingIntent di = PendingIntent.getService(data.context, notificationId, intent, 0);
        builder.setDeleteIntent(di);

        // A largeIcon of 0 means no large icon; otherwise the vector is drawn at its intrinsic
        // size into a bitmap, and any exception is logged and the notification still goes out
        // without one.
        if (largeIcon != 0) {
            Drawable vectorDrawable = VectorDrawableCompat.create(data.context.getResources(), largeIcon, data.context.getTheme());
            try {
                Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                vectorDrawable.draw(canvas);
                builder.setLargeIcon(bitmap);
            }
            catch (Exception e) {
                Log.e("test", "StaticNotification.publish", e);
            }
        }

        manager.notify(notificationId, builder.build());
        // Recorded only after notify, under the same id, so a repost of one id keeps a single
        // entry.
        idsToGroups.put(notificationId, groupId);


        // The summary is rebuilt and reposted on every publish, without auto-cancel, so it stays
        // until removeNotification cancels it.
        builder = new NotificationCompat.Builder(data.context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(data.context.getString(channel.titleRes))
                .setContentText(data.context.getString(channel.descriptionRes))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setGroup(groupId)
                .setGroupSummary(true)
                .setCategory(Notification.CATEGORY_ALARM);
        manager.notify(channel.summaryNotificationId, builder.build());
    }

    /**
     * Uses the same type.notificationId + 100 * id formula as publish, so id must be the state
     * passed there.
     */
    public void cancel(final AlertType type, final int id) {
        cancel(type.notificationId + (100 * id));
    }

    /**
     * Cancels the system notification and then drops its group record, which may also cancel the
     * group summary.
     */
    public void cancel(final int id) {
        manager.cancel(id);
        removeNotification(id);
    }

    /**
     * An id never recorded, or already removed, returns null here and leaves the summaries
     * untouched.
     */
    public synchronized void removeNotification(final int id) {
        String groupId = idsToGroups.remove(id);
        if (groupId != null) {
            int groupChildren = 0;
            for (final Map.Entry<Integer, String> entry : idsToGroups.entrySet())
                if (groupId.equals(entry.getValue()))
                    groupChildren++;

            if (groupChildren < 1 && groupSummaries.containsKey(groupId))
                manager.cancel(groupSummaries.get(groupId));
        }
    }

    /**
     * Increments before returning and wraps after 50000: from 49999 it returns 50000, then 40000,
     * then 40001.
     */
    public int nextFreeNotificationId() {
        freeNotificationId++;
        if (freeNotificationId > 50000)
            freeNotificationId = 40000;
        return freeNotificationId;
    }
}
