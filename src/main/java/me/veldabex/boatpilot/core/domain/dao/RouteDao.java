/*
 * DAO for Route rows that keeps routes in their user-defined order. queryForAll is overridden to
 * sort by ordernum ascending, and getNextOrder supplies an order value for a new route.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.domain.entity.Route;

@Singleton
public class RouteDao extends BaseDaoImpl<Route, String> {

    public RouteDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Route.class);
    }

    @Override
    public List<Route> queryForAll() throws java.sql.SQLException {
            QueryBuilder<Route, String> queryBuilder = queryBuilder();
            queryBuilder.orderBy("ordernum", true);
            return queryBuilder.query();
        }

    /**
     * The next order is the current number of rows, so three stored routes give 3. On a SQL error
     * the stack trace is printed and 0 is returned.
     */
    public int getNextOrder() {
        GenericRawResults<Object[]> results;
        try {
            String quickQuery = "SELECT count(id) cnt FROM `Routes`";
            results = queryRaw(quickQuery, new DataType[]{DataType.INTEGER});
            return (Integer) results.getFirstResult()[0];
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
