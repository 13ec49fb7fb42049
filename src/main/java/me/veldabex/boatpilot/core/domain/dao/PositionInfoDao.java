/*
 * Sums the distance stored in PositionInfo rows over a time window.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import me.veldabex.boatpilot.core.domain.entity.PositionInfo;

public class PositionInfoDao extends BaseDaoImpl<PositionInfo, String> {

    public PositionInfoDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PositionInfo.class);
    }

    public Double getWalkedMiles(Date from, Date to) {

        try {
            QueryBuilder<PositionInfo, String> qb = queryBuilder();
            // SQL BETWEEN includes both ends, so rows stamped exactly at from or to are counted. A
            // window with no rows gives 0.0, and SQL errors are rethrown unchecked.
            List<PositionInfo> list = qb.where().between("timestamp", from, to).query();
            Double result = 0.0;

            for(PositionInfo item: list)
                result += item.getMilesWalked();

            return result;
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
