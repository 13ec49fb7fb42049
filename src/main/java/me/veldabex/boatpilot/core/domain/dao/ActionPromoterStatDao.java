/*
 * ORMLite DAO for ActionPromoterStatItem rows keyed by a String id, adding nothing beyond the
 * generic create, query, update and delete operations of BaseDaoImpl.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.veldabex.boatpilot.core.domain.entity.ActionPromoterStatItem;

public final class ActionPromoterStatDao extends BaseDaoImpl<ActionPromoterStatItem, String> {
	public ActionPromoterStatDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ActionPromoterStatItem.class);
	}
}
