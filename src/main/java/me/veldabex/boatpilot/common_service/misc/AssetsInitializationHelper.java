/*
 * Copies bundled assets into the file locations that Configuration gives on first use: a media
 * database, a landmarks database and two map files. Each copy happens only when its destination
 * file is missing, so files already on disk are never overwritten. Parent directories are created
 * before each copy. isLandmarksDbFileExists reports whether the landmarks copy is present.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.helpers.CopyAsset;

public final class AssetsInitializationHelper {
    private final Context mContext;
    private final Configuration mConfiguration;

    public AssetsInitializationHelper(Context context, Configuration configuration) {
        // Make sure that we use application context only
        mContext = context.getApplicationContext();
        mConfiguration = configuration;
    }

    public void initAssets() {
        final AssetManager am = mContext.getAssets();
        // Copy media database from assets
        final File media =  mConfiguration.getMediaDatabaseFile();
        if (!media.exists()) {
            File destDirectory = media.getParentFile();
            // The directory must exist before CopyAsset can write the file into it; the mkdirs
            // result is not checked.
            destDirectory.mkdirs();

            CopyAsset.copyAsset(am, "media-light.sqlite", media.getPath());
        }
        // Copy landmarks database from assets
        final File landmarks =  mConfiguration.getLandmarksDatabaseFile();
        if (!landmarks.exists()) {
            File destDirectory = landmarks.getParentFile();
            destDirectory.mkdirs();

            CopyAsset.copyAsset(am, "landmarks-light.sqlite", landmarks.getPath());
        }

        // Each name is both the asset file name and the file name it gets inside the maps
        // directory.
        final String[] maps = {
                "world-lowres.map",
                "palma.map"
        };

        final File destDirectory = mConfiguration.getMapsDirectory();
        if(!destDirectory.exists())
            destDirectory.mkdirs();
        for(String map : maps) {
            final File mapPath = new File(destDirectory, map);
            if (!mapPath.exists()) {
                CopyAsset.copyAsset(am, map, mapPath.getPath());
            }
        }
    }

    /**
     * Checks only that the file exists; its content is not looked at.
     */
    final boolean isLandmarksDbFileExists() {
        return mConfiguration.getLandmarksDatabaseFile().exists();
    }
}
