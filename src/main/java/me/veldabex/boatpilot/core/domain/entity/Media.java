/*
 * ORMLite entity for the media table, handled by MediaDao, with only the inherited id column.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.table.DatabaseTable;

import me.veldabex.boatpilot.core.domain.dao.MediaDao;

@DatabaseTable(daoClass = MediaDao.class, tableName = "media")
public class Media extends BaseEntity {
}
