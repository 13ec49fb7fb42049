/*
 * Stores and queries social events and seeds the table with three INITIAL messages the first time
 * the feed is read while the table is empty. queryLast20 is the read path: it checks whether any
 * rows exist, creates the seed events if none do, then returns the 20 newest by date.
 * hasSameTypeToday tells whether an event of a given type already exists for a landmark from today
 * onward. The context field is filled by the generated members injector.
 */
package me.veldabex.boatpilot.core.domain.dao;

import android.content.Context;

import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.veldabex.boatpilot.core.domain.entity.SocialEvent;

@Singleton
public class SocialEventDao extends SyncableDao<SocialEvent, String> {

    @Inject public Context context;

    public SocialEventDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SocialEvent.class);
    }

    /**
     * The raw clause compares the date column with SQLite's date('now'), which is today's UTC date
     * as YYYY-MM-DD. Events dated today or later therefore match.
     */
    public boolean hasSameTypeToday(String landmarkId, SocialEvent.Type type) {
        try {
            Where<SocialEvent, String> where = this.queryBuilder().where();
            where.eq("landmarkId", landmarkId).and().eq("type", type);

            where.and().raw(
                    "date >= date('now')"
            );

            return where.query().size() > 0;
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    public List<SocialEvent> queryLast20() {
        try {
            // Seeding runs only when the table holds no rows at all, so once any event exists it
            // never runs again.
            if (queryForAll().size() == 0)
                createInitialRecords();

            return this.queryBuilder()
                .limit(20L)
                .orderBy("date", false)
                .query();
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each seed takes its own current time, so events created later carry equal or later dates in
     * the date-descending feed.
     */
    public void createInitialRecords() {
        createInitialEvent(
                "Attention! Take an active part in adding content and updating information in our database. You will earn points and be able to upgrade your license to the VIP version, which opens to you the new features, more detailed depths layers, and much more!"
        );
        createInitialEvent(
                "Thank you for choosing our program! We are confident that together we can make our program even better and more comfortable for navigation!"
        );
        createInitialEvent(
                "Congratulations! Program installation was successful, all the charts and databases have been updated"
        );
    }

    public void createInitialEvent(String description) {
        SocialEvent socialEvent = new SocialEvent();
        socialEvent.type = SocialEvent.Type.INITIAL;
        socialEvent.date = new Date();
        socialEvent.description = description;
        // Marked synced so that getUnsynced skips these locally generated events.
        socialEvent.setSynced(true);

        this.createOrUpdate(socialEvent);
    }
}
