/*
 * Checks that SyslogDbHelper creates its log table in the file Configuration names: an ORMLite DAO
 * on the helper's connection source writes one LogEntry, reads it back by id, and the database
 * file must then exist.
 */
package me.veldabex.boatpilot.core.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.entity.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain android.app.Application replaces the manifest's application class, so only Configuration
 * and the helper under test are built.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyslogDbHelperTest {

    @Test
    public void createsTheLogTableInTheConfiguredFileAndReadsItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Configuration configuration = new Configuration(app);
        SyslogDbHelper helper = new SyslogDbHelper(app, configuration);
        Dao<LogEntry, Long> dao = DaoManager.createDao(helper.getConnectionSource(), LogEntry.class);

        LogEntry entry = new LogEntry();
        entry.ts = 42;
        entry.errorLevel = 6;
        entry.text = "engine alarm";
        dao.create(entry);

        // The lookup uses entry.id as it stands after create.
        assertEquals("engine alarm", dao.queryForId(entry.id).text);
        assertTrue(configuration.getSyslogDatabaseFile().exists());
        helper.close();
    }
}
