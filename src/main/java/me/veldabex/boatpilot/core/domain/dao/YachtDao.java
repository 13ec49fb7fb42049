/*
 * Plain ORMLite DAO for Yacht rows keyed by String, adding only the constructor that binds the
 * entity class.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.veldabex.boatpilot.core.domain.entity.Yacht;

public class YachtDao extends BaseDaoImpl<Yacht, String> {
    public YachtDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Yacht.class);
    }
}
