/*
 * Base DAO for entities that carry a sync flag, a revision and a deleted flag. createOrUpdate
 * normalizes the entity before saving. Like getUnsynced, delete and queryForAll, it turns
 * SQLException into RuntimeException. Deleting a single entity is soft when its revision is
 * nonzero, and getLastRevision reports the highest stored revision.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import me.veldabex.boatpilot.core.domain.entity.SyncableEntity;

public class SyncableDao<T extends SyncableEntity, D> extends BaseDaoImpl<T, D> {

    protected SyncableDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<T> getUnsynced() {
        try {
            QueryBuilder<T, D> queryBuilder = queryBuilder();
            Where<T, D> where = queryBuilder.where();
            where.eq("synced", false);
            return where.query();
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T data) {
        try {
            try {
                // Any failure in normalize is ignored, and the entity is saved as it is.
                data.normalize();
            } catch (Exception e) {}

            return super.createOrUpdate(data);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int delete(T data) {
        return delete(data, false);
    }

    public int delete(T data, boolean hardDelete) {
        // For example, an entity at revision 5 is flagged deleted and saved, and the call returns
        // 1, while an entity at revision 0 has its row removed. Passing hardDelete as true always
        // removes the row.
        if (!hardDelete && data.getRevision() != 0) {
            data.setDeleted(true);
            createOrUpdate(data);
            return 1;
        }

        try {
            return super.delete(data);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public int getLastRevision() {
        QueryBuilder<T, D> queryBuilder = this.queryBuilder();
        queryBuilder.selectRaw("MAX(revision)");

        try {
            GenericRawResults<String[]> rawResults = this.queryRaw(queryBuilder.prepareStatementString());
            String[] firstResult = rawResults.getFirstResult();
            // MAX over an empty table yields NULL, which is reported as 0. A SQL error also yields
            // 0.
            if (firstResult[0] == null)
                return 0;

            return Integer.valueOf(firstResult[0]);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public List<T> queryForAll() {
        try {
            return super.queryForAll();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

}
