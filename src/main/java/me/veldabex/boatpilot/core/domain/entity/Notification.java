/*
 * Stores one notification in the notifications table, with its title, body, integer coordinates,
 * icon type, unread flag and timestamp. checkMarkAsRead starts a background thread that waits
 * briefly, clears the unread flag, saves the row through NotificationDao, sends a
 * NOTIFICATION_STATUS request to the common service and then calls the caller's callback.
 */
package me.veldabex.boatpilot.core.domain.entity;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.dao.NotificationDao;

@DatabaseTable(tableName = "notifications")
public class Notification {

    public enum Type {
        NEGATIVE(R.drawable.ic_notification_negative),
        POSITIVE(R.drawable.ic_notification_positive),
        NEUTRAL(R.drawable.ic_notification_neutral);

        public final int resId;
        Type(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Milliseconds the mark-as-read thread sleeps before clearing the flag.
     */
    public static final long MARK_AS_READ_DELAY = 50;

    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "body")
    public String body;

    @DatabaseField(columnName = "lat")
    public int lat;

    @DatabaseField(columnName = "lon")
    public int lon;

    @DatabaseField(columnName = "n_type")
    public Type type;

    @DatabaseField(columnName = "is_new")
    public boolean isNew;

    @DatabaseField(columnName = "ts", index = true)
    public long ts;

    /**
     * Set once the thread starts and never reset, so each instance starts at most one mark-as-read
     * thread; it is transient and is not persisted.
     */
    private transient Thread tMarkAsRead = null;
    public void checkMarkAsRead(Callback callback) {
        if (tMarkAsRead != null || !isNew)
            return;
        tMarkAsRead = new Thread(() -> {

            try {
                Thread.sleep(MARK_AS_READ_DELAY);
                isNew = false;
                NotificationDao.get().createOrUpdate(Notification.this);
                CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.NOTIFICATION_STATUS);
            } catch (InterruptedException | SQLException e) {
                Log.d("app", "checkMarkAsRead", e);
                if (e instanceof InterruptedException)
                    return;
            }

            try {
                // Inside the lambda, this is the enclosing Notification. Any exception from the
                // callback is swallowed, including a NullPointerException when the callback is
                // null.
                callback.onMarked(this);
            } catch (Exception ignored) {
                //do nothing
            }

        });
        tMarkAsRead.start();
    }

    public interface Callback {
        void onMarked(Notification n);
    }

}
