/*
 * Dagger module that exposes the app's DAOs as singleton bindings, each taken from one of three
 * database helpers: LandmarksDBHelper, MediaDbHelper or LocalDbHelper. The first two helpers are
 * built here from a Context and a Configuration, which supplies their database files, while
 * LocalDbHelper is only consumed. Each DAO provider just asks its helper for the DAO, so a DAO can
 * exist only after its helper has been created, and Dagger resolves that order from the method
 * parameters.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;

import dagger.Provides;

import java.io.File;

import javax.inject.Singleton;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.MediaDbHelper;
import me.veldabex.boatpilot.core.domain.dao.ActionPromoterStatDao;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.DatalogDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.MapEntityDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;
import me.veldabex.boatpilot.core.domain.dao.RouteDao;
import me.veldabex.boatpilot.core.domain.dao.SocialEventDao;
import me.veldabex.boatpilot.core.domain.dao.UserProfileDao;

/**
 * Bindings are keyed by return type, not by method name: getLogdumpDao binds DatalogDao, and a
 * method name only shapes the matching factory class name, such as DaoModule_GetLogdumpDaoFactory.
 */
@dagger.Module
public class DaoModule {

    /**
     * LandmarkDao, CommentsDao, PhotoDao and CommonPropsDao all come from the one singleton
     * LandmarksDBHelper, so they share that helper instance.
     */
    @Provides
    @Singleton
    LandmarkDao landmarkDao(LandmarksDBHelper landmarksDBHelper) {
        return landmarksDBHelper.getLandmarkDao();
    }

    @Provides
    @Singleton
    CommentsDao commentsDao(LandmarksDBHelper landmarksDBHelper) {
        return landmarksDBHelper.getCommentsDao();
    }

    @Provides
    @Singleton
    PhotoBlobDao photoBlob(MediaDbHelper mediaDBHelper) {
        return mediaDBHelper.getPhotoblobDao();
    }

    @Provides
    @Singleton
    PhotoDao photoDao(LandmarksDBHelper landmarksDBHelper) {
        return landmarksDBHelper.getPhotoDao();
    }

    @Provides
    @Singleton
    CommonPropsDao commonPropsDao(LandmarksDBHelper landmarksDBHelper) {
        return landmarksDBHelper.getCommonPropsDao();
    }

    /**
     * Nine bindings take LocalDbHelper, which no method here provides, so the component must bind
     * it for these to resolve.
     */
    @Provides
    @Singleton
    AdEventDao adEventDao(LocalDbHelper coreDB) {
        return coreDB.getAdEventDao();
    }

    @Provides
    @Singleton
    RouteDao routeDao(LocalDbHelper coreDB) {
        return coreDB.getRouteDAO();
    }

    @Provides
    @Singleton
    MapEntityDao mapEntityDao(LocalDbHelper coreDB) {
        return coreDB.getMapEntityDao();
    }

    @Provides
    @Singleton
    BookmarksDao bookmarksDao(LocalDbHelper coreDB) {
        return coreDB.getBookmarksDAO();
    }

    @Provides
    @Singleton
    SocialEventDao socialEventDao(LocalDbHelper coreDB) {
        return coreDB.getSocialEventDao();
    }

    @Provides
    @Singleton
    ActionPromoterStatDao actionPromoterStatDao(LocalDbHelper coreDB) {
        return coreDB.getActionPromoterStatDao();
    }

    @Provides
    @Singleton
    DatalogDao getLogdumpDao(LocalDbHelper coreDB) {
        return coreDB.getLogdumpDao();
    }

    @Provides
    @Singleton
    PolyreportDao getPolyreportDao(LocalDbHelper coreDB) {
        return coreDB.getPolyreportDao();
    }

    /**
     * Runs once per singleton component; the database file is read from Configuration at that
     * moment, and a fixed string literal goes in as the constructor's third argument, which
     * MediaDbHelper's constructor does not take.
     */
    @Provides
    @Singleton
    LandmarksDBHelper landmarksDBHelper(Context context, Configuration configuration) {
        File landmarksDatabaseFile = configuration.getLandmarksDatabaseFile();
        return new LandmarksDBHelper(context, landmarksDatabaseFile, "YOUR_DATABASE_KEY");
    }

    @Provides
    @Singleton
    MediaDbHelper mediaDbHelper(Context context, Configuration configuration) {
        File mediaDatabaseFile = configuration.getMediaDatabaseFile();
        return new MediaDbHelper(context, mediaDatabaseFile);
    }

    @Provides
    @Singleton
    UserProfileDao userProfileDao(LocalDbHelper coreDB) {
        return coreDB.getUserProfileDao();
    }
}
