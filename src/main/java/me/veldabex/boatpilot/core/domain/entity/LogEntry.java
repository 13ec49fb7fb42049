/*
 * Persists one log message in the visual_log table, with its time, level, text and optional cause;
 * the database generates the id.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "visual_log")
public class LogEntry {

	@DatabaseField(generatedId = true)
	public long id;

	@DatabaseField(columnName = "ts", index = true)
	public long ts;

	/**
	 * The column is declared with a default level of 4.
	 */
	@DatabaseField(columnName = "error_level", index = true, defaultValue = "4")
	public int errorLevel;

	@DatabaseField(columnName = "error_text")
	public String text;

	@DatabaseField(columnName = "error_cause", canBeNull = true)
	public String errorCause;

}
