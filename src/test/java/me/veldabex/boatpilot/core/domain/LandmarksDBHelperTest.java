/*
 * Checks that opening a version-3 landmarks database through LandmarksDBHelper adds a
 * landmark_type column to its triggers table. The test builds the old schema directly with
 * SQLiteDatabase in a temporary file, stamps it as version 3 and closes it, then lets
 * getWritableDatabase run the helper's upgrade before it reads the table's column list.
 */
package me.veldabex.boatpilot.core.domain;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandmarksDBHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void upgradeFromVersionThreeAddsTheTriggersLandmarkType() throws Exception {
        File file = new File(folder.getRoot(), "landmarks.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE triggers (id INTEGER PRIMARY KEY, landmark_id TEXT NOT NULL, trigger_type INTEGER NOT NULL)");
        old.execSQL("INSERT INTO triggers (landmark_id, trigger_type) VALUES ('demo-palma-1', 1)");
        // The version is written into the file's user_version, which the helper compares with its
        // own version; without it the file would read as version 0 instead of an existing
        // version-3 database.
        old.setVersion(3);
        old.close();

        LandmarksDBHelper helper = new LandmarksDBHelper(RuntimeEnvironment.getApplication(), file, "");
        try (Cursor columns = helper.getWritableDatabase().rawQuery("PRAGMA table_info(triggers)", null)) {
            boolean found = false;
            while (columns.moveToNext()) found |= columns.getString(1).equals("landmark_type");
            assertTrue(found);
        }
        helper.close();
    }
}
