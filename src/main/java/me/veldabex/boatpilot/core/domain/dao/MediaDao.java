/*
 * Provides stock ORMLite data access for Media entities keyed by String, with no queries of its
 * own.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.veldabex.boatpilot.core.domain.entity.Media;

public class MediaDao extends BaseDaoImpl<Media, String> {
    public MediaDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Media.class);
    }
}
