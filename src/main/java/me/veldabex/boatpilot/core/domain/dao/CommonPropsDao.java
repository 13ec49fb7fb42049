/*
 * Stores string properties as rows scoped by a primary id, an optional secondary id and a key.
 * Lookups build a WHERE clause from whichever of the three arguments are non-null, join them with
 * AND and match the key with LIKE. The callback forms of getProps and getProp, and every put and
 * delete, run on a new thread. Puts are serialized by a class-wide lock. The typed puts turn their
 * value into a string first.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import me.veldabex.boatpilot.core.domain.entity.CommonProp;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;

public class CommonPropsDao extends BaseDaoImpl<CommonProp, Long> {

	/**
	 * Static, so puts from every CommonPropsDao instance wait on the same lock and not only puts
	 * from one DAO.
	 */
	private static final Object PUT_LOCK = new Object();

	public CommonPropsDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, CommonProp.class);
	}

	public void getProps(String primary, String secondary, String key, ParameterizedResponse<List<CommonProp>> callback) {
		new Thread(() -> {
			try {
				// Runs on the new thread, so the callback is invoked there. Exceptions thrown by
				// the callback are swallowed.
				callback.onComplete(getProps(primary, secondary, key));
			} catch (Exception ignored) {
				// ignore
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	public List<CommonProp> getProps(String primary, String secondary, String key) {

		// With no filter at all it returns an empty list instead of the whole table. Any query
		// failure also returns that empty, immutable list.
		if (primary == null && secondary == null && key == null) {
			return Collections.EMPTY_LIST;
		}

		try {
			QueryBuilder<CommonProp, Long> builder = this.queryBuilder();

			Where<CommonProp, Long> where = builder.where();
			// and() joins with the previous clause, so it is only called once a clause exists
			boolean hasClause = false;
			if (primary != null) {
				where.eq("primary_id", primary);
				hasClause = true;
			}

			if (secondary != null) {
				if (hasClause) {
					where.and();
				}
				where.eq("secondary_id", secondary);
				hasClause = true;
			}

			// LIKE instead of equality. With primary "p" and key "a%", rows keyed "a1" and "ab"
			// under "p" both match.
			if (key != null) {
				if (hasClause) {
					where.and();
				}
				where.like("key", key);
			}

			return builder.query();
		} catch (Exception ignored) {
			return Collections.EMPTY_LIST;
		}

	}

	public void getProp(String primary,
	                    String secondary,
	                    String key,
	                    ParameterizedResponse<CommonProp> callback) {

		new Thread(() -> {
			try {
				callback.onComplete(getProp(primary, secondary, key));
			} catch (Exception ignored) {
				// ignore
			}
		}).start();

	}

	public CommonProp getProp(String primary, String secondary, String key) {
		List<CommonProp> props = getProps(primary, secondary, key);
		if (props == null || props.isEmpty()) {
			// Returns a sentinel instead of null, so callers should compare against
			// CommonProp.NONE. With several matches, the first row the query returns wins.
			return CommonProp.NONE;
		}

		//noinspection ConstantConditions
		return props.get(0);
	}

	public void putString(String primary, String secondary, String key, String value) {

		// A null secondary is stored in a new row. The lookup below then ignores secondary, so an
		// existing row with this primary and key is updated whatever its secondary id.
		if (primary == null || key == null) {
			return;
		}

		new Thread(() -> {
			synchronized (PUT_LOCK) {
				// Read under the lock so concurrent puts see each other's rows.
				List<CommonProp> current = getProps(primary, secondary, key);
				CommonProp prop;
				if (current == null || current.isEmpty()) {
					prop = new CommonProp(primary, secondary, key, value);
				} else {
					// ignore multiple rows
					prop = current.get(0);
					prop.setValue(value);
				}

				try {
					// Inserts the new prop, or updates the matched row through its id.
					createOrUpdate(prop);
				} catch (Exception ignored) {
					// ignore
				}
			}
		}).start();
	}

	public void putBoolean(String primary, String secondary, String key, boolean value) {
		// For example, true is stored as "true". putFloat with 1.5f stores "1.5".
		putString(primary, secondary, key, Boolean.toString(value));
	}

	public void putInt(String primary, String secondary, String key, int value) {
		putString(primary, secondary, key, Integer.toString(value));
	}

	public void putLong(String primary, String secondary, String key, long value) {
		putString(primary, secondary, key, Long.toString(value));
	}

	public void putFloat(String primary, String secondary, String key, float value) {
		putString(primary, secondary, key, Float.toString(value));
	}

	public void putDouble(String primary, String secondary, String key, double value) {
		putString(primary, secondary, key, Double.toString(value));
	}

	public void delete(String primary, String secondary, String key) {
		new Thread(() -> {

			// This check runs on the new thread, so the caller returns at once in either case.
			// Otherwise it deletes every row matching the same filters getProps would use,
			// including the LIKE match on key.
			if (primary == null && secondary == null && key == null) {
				return;
			}

			try {
				DeleteBuilder builder = this.deleteBuilder();

				Where where = builder.where();
				// and() joins with the previous clause, so it is only called once a clause exists
				boolean hasClause = false;
				if (primary != null) {
					where.eq("primary_id", primary);
					hasClause = true;
				}

				if (secondary != null) {
					if (hasClause) {
						where.and();
					}
					where.eq("secondary_id", secondary);
					hasClause = true;
				}

				if (key != null) {
					if (hasClause) {
						where.and();
					}
					where.like("key", key);
				}

				builder.delete();

			} catch (Exception e) {
				// ignore
			}
		}).start();
	}
}
