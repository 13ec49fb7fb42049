/*
 * Opens the app's own unencrypted local database at the configured location, reading table
 * configuration from a raw resource, and hands out one DAO per entity type. Every getter goes
 * through dao(), which creates the entity's table if it is missing before returning the DAO.
 * Tables therefore appear on first use rather than in onCreate. The class is marked singleton for
 * injection.
 */
package me.veldabex.boatpilot.core.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.ActionPromoterStatDao;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.DatalogDao;
import me.veldabex.boatpilot.core.domain.dao.MapEntityDao;
import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;
import me.veldabex.boatpilot.core.domain.dao.RouteDao;
import me.veldabex.boatpilot.core.domain.dao.SocialEventDao;
import me.veldabex.boatpilot.core.domain.dao.UserProfileDao;
import me.veldabex.boatpilot.core.domain.entity.ActionPromoterStatItem;
import me.veldabex.boatpilot.core.domain.entity.AdEvent;
import me.veldabex.boatpilot.core.domain.entity.Bookmark;
import me.veldabex.boatpilot.core.domain.entity.Datalog;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.domain.entity.Polyreport;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.core.domain.entity.SocialEvent;
import me.veldabex.boatpilot.core.domain.entity.UserProfile;

@Singleton
public class LocalDbHelper extends OrmLiteSqliteOpenHelper {

    private static final int VERSION = 5;

    @Inject
    public LocalDbHelper(Context context, Configuration configuration) {
        super(context, configuration.AppDbLocation().getAbsolutePath(), null, VERSION,R.raw.ormlite_config);
    }

    /**
     * D is inferred from the caller, so the DAO class configured for the entity must match the
     * requested type. Every call re-runs createTableIfNotExists, and a SQLException is rethrown
     * unchecked.
     */
    private <D extends Dao<T, ?>, T>D dao(Class<T> entityClass) {
        try {
            TableUtils.createTableIfNotExists(getConnectionSource(), entityClass);
            return getDao(entityClass);
        } catch (SQLException exc) {
            throw new RuntimeException(exc);
        }
    }

    public RouteDao getRouteDAO() {
        return this.<RouteDao,Route>dao(Route.class);
    }

    public BookmarksDao getBookmarksDAO() {
        return this.<BookmarksDao,Bookmark>dao(Bookmark.class);
    }

    public UserProfileDao getUserProfileDao() {
        return this.<UserProfileDao,UserProfile>dao(UserProfile.class);
    }

    public SocialEventDao getSocialEventDao() {
        return this.<SocialEventDao,SocialEvent>dao(SocialEvent.class);
    }

    public AdEventDao getAdEventDao() {
        // Each call runs cleanSyncedEvents before returning, so fetching this DAO also prunes
        // already-synced events.
        AdEventDao dao = this.<AdEventDao, AdEvent>dao(AdEvent.class);
        dao.cleanSyncedEvents();
        return dao;
    }

    public ActionPromoterStatDao getActionPromoterStatDao() {
        return this.<ActionPromoterStatDao,ActionPromoterStatItem>dao(ActionPromoterStatItem.class);
    }

    public MapEntityDao getMapEntityDao() {
        return this.<MapEntityDao, MapEntity>dao(MapEntity.class);
    }

    public DatalogDao getLogdumpDao() {
        return this.<DatalogDao, Datalog>dao(Datalog.class);
    }

    public PolyreportDao getPolyreportDao() {
        return dao(Polyreport.class);
    }

    /**
     * Left empty because dao() creates tables when they are first requested.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The ALTER goes through the route DAO, which first creates Routes if it is missing. Any
        // error is swallowed, such as the column already existing.
        if (oldVersion < 5) {
            // 5 ver - added ordernum column to Routes table
            try {
                getRouteDAO().executeRaw("alter table `Routes` ADD COLUMN ordernum INTEGER;");
            } catch (Exception ignored) {

            }
        }
    }
}
