/*
 * DAO for Datalog rows keyed by a String id, built on SyncableDao with no methods of its own.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.veldabex.boatpilot.core.domain.entity.Datalog;

public class DatalogDao extends SyncableDao<Datalog, String> {

	public DatalogDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Datalog.class);
	}

}
