/*
 * Maintains the service's ongoing status notification, a custom RemoteViews layout showing the
 * boatgod connection state, keeper device count and map download progress. Service events update
 * the text in rvService and set needUpdate. update() then rebuilds and reposts the notification
 * under ID, but only if something changed since the last build, and get() forces a first build
 * when none exists yet. Boatgod state changes are also saved as list notifications through
 * data.notifications.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonService;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.boatgod.BoatgodState;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.MapsRepository;

public class ServiceNotification {

    /**
     * A fixed id makes each notify replace the same notification instead of adding a new one.
     */
    public static final int ID = 22577;

    /**
     * The channel id is derived from the class name, so it is the same on every construction.
     */
    private final String CHANNEL_ID = getClass().getName()+".CHANNEL_ID";

    /**
     * Template strings are loaded once; their {{state}}, {{value}}, {{title}} and {{percent}}
     * placeholders are filled in per update.
     */
    private final String sBoatgod;
    private final String sKeeper;
    private final String sKeeperDisabled;
    private final String sMap;
    private final String sNA;

    private final Data data;
    private final NotificationManagerCompat manager;
    private final RemoteViews rvService;
    /**
     * Set by each handled service event and cleared by update; it starts true so the first update
     * builds.
     */
    private boolean needUpdate = true;
    private Notification lastNotification;

    public ServiceNotification(Data data) {
        this.data = data;

        sBoatgod = data.context.getString(R.string.common_service_notification_boatgod);
        sKeeper = data.context.getString(R.string.common_service_notification_keeper);
        sKeeperDisabled = data.context.getString(R.string.common_service_notification_keeper_disabled);
        sMap = data.context.getString(R.string.common_service_notification_map);
        sNA = data.context.getString(R.string.n_a);

        this.manager = NotificationManagerCompat.from(data.context);

        // Initial texts show n/a until the first events arrive, and the map line stays empty.
        this.rvService = new RemoteViews(data.context.getPackageName(), R.layout.common_service_notification);
        rvService.setTextViewText(R.id.tvBoatgodState, sBoatgod.replace("{{state}}", sNA));
        rvService.setTextViewText(R.id.tvMap, "");
        rvService.setTextViewText(R.id.tvKeeper, sKeeper.replace("{{value}}", sNA));

        // listen service events
        data.serviceController.addServiceEventListener(event -> onServiceEvent(event));

        // create notification channel for android >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8.0; on earlier versions
            // NotificationCompat ignores CHANNEL_ID.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    data.context.getString(R.string.common_service_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription(data.context.getString(R.string.common_service_description));
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Rebuilds from the current rvService and reposts it; when nothing changed it does nothing, so
     * it can be called often.
     */
    public synchronized void update() {
        if (needUpdate) {
            needUpdate = false;

            // intent to the service, asking it to open the map
            Intent mainActivityIntent = new Intent(data.context, CommonService.class);
            // A tap goes to CommonService, which receives the run_application action with the map
            // URL as an extra.
            mainActivityIntent.setAction("run_application");
            mainActivityIntent.putExtra("url", "boatpilot://map");

            // build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    data.context,
                    CHANNEL_ID)
                    // basic settings
                    .setSmallIcon(R.drawable.ic_notification)
                    .setCustomContentView(rvService)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setOngoing(true);
            // intent to the service
            builder.setContentIntent(PendingIntent.getService(data.context, 0, mainActivityIntent, 0));

            // build notification
            lastNotification = builder.build();
            // create it
            manager.notify(ID, lastNotification);
        }
    }

    /**
     * Last logged connection state; starting at DISCONNECTED means an initial disconnect or
     * failure is not logged, while the first CONNECTED is.
     */
    BoatgodState lastBs = BoatgodState.DISCONNECTED;

    /**
     * Returns the cached notification, building it on first use; later calls return the last built
     * one even if changes are pending.
     */
    public Notification get() {
        // if notification is not ready
        if (lastNotification == null) {
            // update the whole notification
            needUpdate = true;
            update();
        }

        return lastNotification;
    }

    /**
     * Handle service event
     * @param event event
     */
    private void onServiceEvent(ServiceEvent event) {
        try {
            // Only these three event types touch the view; others return before needUpdate is set.
            switch (event.eventType) {
                case BOATGOD_STATE:
                    updateBoatgodState(event);
                    break;
                case KEEPER_CONFIGURATION:
                    updateKeeper(event.params);
                    break;
                case MAPS_DOWNLOAD_STATE:
                    updateMaps(event.params);
                    break;
                default:
                    return;
            }

            // Reached only when the handler succeeded; a thrown exception leaves needUpdate
            // unchanged.
            needUpdate = true;
        } catch (Exception ignore) {
        }
    }

    /**
     * The state arrives as the value entry of the event params; any state other than CONNECTED,
     * including CONNECTING, resets the keeper line to n/a through an empty bundle.
     */
    private void updateBoatgodState(ServiceEvent event) {
        BoatgodState boatgodState = (BoatgodState) event.params.get("value");
        String boatgodText = sBoatgod.replace("{{state}}", data.context.getString(boatgodState.textResId));
        rvService.setTextViewText(R.id.tvBoatgodState, boatgodText);

        // state changes are persisted as the notifications list items
        logNotifyBoatgodState(boatgodState, boatgodText);

        // keeper depends on the boatgod connection
        if (boatgodState != BoatgodState.CONNECTED) {
            // clear them
            updateKeeper(new Bundle());
        }
    }

    /**
     * A bundle without enabled, like the empty one sent on disconnect, shows n/a; otherwise the
     * device count that KeeperConfiguration2 reports replaces {{value}}.
     */
    void updateKeeper(Bundle params) {
        boolean enabled = params.getBoolean("enabled", false);
        // prepare value for the case when the feature is disabled
        String tvKeeperValue = sKeeper.replace("{{value}}", sNA);
        // if the keeper is enabled
        if (enabled) {
            // keeper configuration
            KeeperConfiguration2 kc = KeeperConfiguration2.fromBundle(params);
            // detected count of devices
            int devices = kc.getDeviceAbleCount();
            // prepare count of devices to the message
            tvKeeperValue = sKeeper.replace("{{value}}", ""+devices);
        }

        // set new value
        rvService.setTextViewText(R.id.tvKeeper, tvKeeperValue);
    }

    /**
     * The comparison uses the cleaned state, so FAILED after DISCONNECTED logs nothing. The type
     * uses the raw state: CONNECTED gives POSITIVE, FAILED gives NEGATIVE and DISCONNECTED gives
     * NEUTRAL. Notifications expands the body {{location}} into current coordinates, and the
     * result callback is ignored.
     */
    void logNotifyBoatgodState(BoatgodState boatgodState, String boatgodText) {
        // connecting is a transient state, don't log it
        if (boatgodState == BoatgodState.CONNECTING) {
            return;
        }

        BoatgodState cleanState = boatgodState;
        // the failure is a disconnection
        if (cleanState == BoatgodState.FAILED) {
            cleanState = BoatgodState.DISCONNECTED;
        }

        // if the state was changed
        if (lastBs != cleanState) {
            me.veldabex.boatpilot.core.domain.entity.Notification.Type type = me.veldabex.boatpilot.core.domain.entity.Notification.Type.NEUTRAL;
            // for connected it's positive state
            type = boatgodState == BoatgodState.CONNECTED ? me.veldabex.boatpilot.core.domain.entity.Notification.Type.POSITIVE : type;
            // failure is negative
            type = boatgodState == BoatgodState.FAILED ? me.veldabex.boatpilot.core.domain.entity.Notification.Type.NEGATIVE : type;
            // persist notification
            data.notifications.make(System.currentTimeMillis(), type, boatgodText, "{{location}}", (result) -> {});

            // save the new state
            lastBs = cleanState;
        }
    }

    void updateMaps(Bundle params) {
        // When downloaded is present, or changed is missing, the line is cleared; only a changed
        // map without downloaded shows progress.
        String downloaded = params.getString("downloaded");
        String changed = params.getString("changed");

        // count of percents
        String value = "";
        // if there is downloading map
        if (downloaded == null && changed != null) {
            // the current map we're downloading
            MapEntity mapEntity = MapsRepository.getInstance().getMap(changed);
            // percent of current file
            int percent = -1;
            // downloading
            if (mapEntity.status == MapEntity.Status.DOWNLOADING) {
                // use half part of the range
                percent = (int) ((long) mapEntity.downloadedSize * 50 / mapEntity.size);
            }
            // unzip
            else if (mapEntity.status == MapEntity.Status.UNZIP) {
                // use half part of the range
                percent = (int) ((long) mapEntity.downloadedSize * 50 / 100) + 50;
            }

            // if percents are visible
            if (percent > -1 && percent < 100) {
                // Downloading fills 0 to 49 and unzipping 50 to 99. For example, 30000000 of
                // 60000000 bytes gives 30000000*50/60000000 = 25, and an unzip downloadedSize of
                // 40 gives 40*50/100+50 = 70. The multiplication is done in long, and any other
                // status keeps -1, so the line stays empty.
                value = sMap.replace("{{title}}", mapEntity.name)
                      .replace("{{percent}}", ""+percent);
            }
        }

        // Runs even when no progress applies, so the empty value clears a stale progress line.
        rvService.setTextViewText(R.id.tvMap, value);
    }
}
