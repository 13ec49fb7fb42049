/*
 * Stores app notifications in a database through an ORMLite DAO and broadcasts the unread count as
 * a service event. make and post build a Notification with a timestamp, a type, title and body
 * texts with {{location}} filled in, and a snapshot of the last combined location. They then save
 * it on data.executor and trigger sendNotificationStatus, and make also hands the saved id to a
 * callback. When the DAO can't be created, make and post do nothing.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.NotificationsDbHelper;
import me.veldabex.boatpilot.core.domain.entity.Notification;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

import org.oscim.core.GeoPoint;

public class Notifications {

    /**
     * Null when the database can't be opened; make and post check this before doing anything.
     */
    private final Dao<Notification, Long> notificationDao;
    private final Data data;

    public Notifications(Data data) {
        this.data = data;
        this.notificationDao = createNotificationDao();
    }

    /**
     * Any failure opening the helper or creating the DAO is swallowed and yields null, so
     * construction never throws for database problems.
     */
    private Dao<Notification, Long> createNotificationDao() {
        try {
            NotificationsDbHelper helper = new NotificationsDbHelper(data.context, data.configuration);

            return DaoManager.createDao(helper.getConnectionSource(), Notification.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void make(long timestamp, Notification.Type type, String title, String body, ParameterizedResponse<Long> response) {
        if (notificationDao != null) {
            // Work runs on the shared executor, so the call returns at once and the callback fires
            // later on that executor's thread.
            data.executor.submit(() -> {
                // make new notification
                Notification notification = new Notification();
                // The id starts at zero; the value read back from the field after create is what
                // gets passed to the response.
                notification.id = 0L;
                notification.ts = timestamp;
                notification.type = type;
                // the notification is unread
                notification.isNew = true;
                notification.title = prepareString(title);
                notification.body = prepareString(body);
                // snapshot of the current location
                GeoPoint geoPoint = data.getLastCombinedLocation();
                // Coordinates are stored as integer microdegrees (degrees times one million);
                // without a known location both are 0.
                notification.lat = geoPoint == null ? 0 : geoPoint.latitudeE6;
                notification.lon = geoPoint == null ? 0 : geoPoint.longitudeE6;

                // save
                try {
                    notificationDao.create(notification);

                    // send message about new notification
                    sendNotificationStatus();

                    // The callback runs only when the insert succeeded; on failure the error is
                    // logged and the callback is never called.
                    response.onComplete(notification.id);
                } catch (Exception e) {
                    Log.e("test", "Notifications.make("+timestamp+", "+type+", "+title+", "+body+", ...)", e);
                }
            });
        }
    }

    /**
     * Fire-and-forget variant of make: no callback, and save errors are silently dropped.
     */
    public void post(long timestamp, Notification.Type type, String title, String body) {
        post(timestamp, type, title, body, null, null, null, null);
    }

    private void post(long timestamp, Notification.Type type, String title, String body, String arguments, String image, String data, String requests) {
        if (notificationDao != null) {
            // Same flow as make; the field has to be qualified as this.data because the parameter
            // named data shadows it.
            this.data.executor.submit(() -> {
                // make new notification
                Notification notification = new Notification();
                notification.id = 0L;
                notification.ts = timestamp;
                notification.type = type;
                // the notification is unread
                notification.isNew = true;
                notification.title = prepareString(title);
                notification.body = prepareString(body);
                // snapshot of the current location
                GeoPoint geoPoint = Notifications.this.data.getLastCombinedLocation();
                notification.lat = geoPoint == null ? 0 : geoPoint.latitudeE6;
                notification.lon = geoPoint == null ? 0 : geoPoint.longitudeE6;

                // save
                try {
                    notificationDao.create(notification);

                    // send message about new notification
                    sendNotificationStatus();
                } catch (Exception e) { /* ignore error */ }
            });
        }
    }

    /**
     * Send unread notifications count as a service event
     */
    public void sendNotificationStatus() {
        // Queued from inside the insert task after create has returned, so the count query always
        // runs after the new row is saved.
        this.data.executor.submit(() -> {
            try {
                // count of unread notifications
                int unread_count = 0;
                try {
                    // Counts rows still flagged is_new; if the query fails the count stays 0 and
                    // an event reporting 0 is still sent.
                    unread_count = (int) notificationDao.queryRawValue("SELECT count(*) FROM notifications WHERE is_new = 1");
                } catch (SQLException e) {
                    Log.e("test", "sendNotificationStatus()", e);
                }

                // place it to bundle
                Bundle bundle = new Bundle();
                // Listeners read the count under the key unread_count.
                bundle.putInt("unread_count", unread_count);

                data.serviceController.serviceEvent(ServiceEvent.Type.NOTIFICATION, bundle);
            } catch (Exception e) {
                Log.e("test", "sendNotificationStatus()", e);
            }
        });
    }

    /**
     * Null becomes an empty string, and every {{location}} placeholder is replaced with the last
     * combined location in degrees, or Unknown when none is known. For example, the body
     * {{location}} that ServiceNotification logs becomes the boat's current coordinates.
     */
    private String prepareString(String s) {
        String prepared = s == null ? "" : s;
        // last known location
        GeoPoint location = data.getLastCombinedLocation();
        prepared = prepared.replace("{{location}}",
                location == null ? "Unknown" : CoordsFormatter.asDegrees(location));
        return prepared;
    }
}
