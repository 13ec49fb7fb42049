/*
 * Lazily creates one shared ORMLite DAO for Notification rows on the first call to get, using the
 * connection source of a NotificationsDbHelper built from the application instance and its
 * configuration. Later calls reuse the same DAO.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.NotificationsDbHelper;
import me.veldabex.boatpilot.core.domain.entity.Notification;

public class NotificationDao {

    private static Dao<Notification, Long> dao;

    public final static Dao<Notification, Long> get() {
            // An exception while creating the DAO leaves the field null, so that call returns null
            // and the next call tries again from scratch.
            if (dao == null) {
                try {
                    NotificationsDbHelper DbHelper = new NotificationsDbHelper(Boatpilot.getInstance(), Boatpilot.applicationComponent().configuration());
                    ConnectionSource connectionSource = DbHelper.getConnectionSource();
                    dao = DaoManager.createDao(connectionSource, Notification.class);
                } catch (Exception e) {
                    //do nothing
                }
            }
            return dao;
    }
}
