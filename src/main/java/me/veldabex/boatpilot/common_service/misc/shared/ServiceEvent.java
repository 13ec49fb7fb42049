/*
 * Message object sent from the service, pairing a Type with an Android Bundle of parameters.
 * Constructors may leave params null, so the typed readers wrap every Bundle access in try/catch
 * and fall back to a default or null instead of throwing. toString lists the type and every
 * key/value pair, omitting the params part when the Bundle is null. The open-view action string is
 * derived from this class's name.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

import android.os.Bundle;

import me.veldabex.boatpilot.common_service.boatgod.BoatgodState;
import me.veldabex.boatpilot.core.domain.entity.AccountType;

public class ServiceEvent {

    /**
     * Evaluates to the class's full name followed by ".OPEN_VIEW", so it changes if the class is
     * moved or renamed.
     */
    public final static String ACTION_OPEN_VIEW = ServiceEvent.class.getName() + ".OPEN_VIEW";

    public enum Type {

        PROFILE_UPLOADED,
        PROFILE_UPLOAD_ERROR,
        PROFILE_PHOTO_UPLOADED,
        PROFILE_DOWNLOADED,
        PROFILE_PHOTO_DOWNLOADED,
        PROFILE_PRIZES_DOWNLOADED,
        PROFILE_TRANSACTIONS_DOWNLOADED,
        ACCOUNT_TYPE,
        BOATGOD_FOUND,
        BOATGOD_SETTINGS,
        BOATGOD_STATE,
        SENSOR_DATA,
        SENSOR_STATUS,
        LOCATION_SOURCES_STATUS,
        NOTIFICATION,
        LANDMARKS_UPDATED,
        POLYREPORTS_UPDATED,
        KEEPER_CONFIGURATION,
        KEEPER_ALERT,
        TRACK_UPDATED,
        GLOBAL_BOUNDING_BOX_UPDATED,
        SERVICE_READY,
        CONNECTIVITY,
        MAPS_DOWNLOAD_STATE,
        LANDMARK_PROMOTION,
        OPEN_VIEW,
        REQUEST_DISABLE_OPTIMIZATIONS
    }

	public final Type eventType;
	public final Bundle params;

	public ServiceEvent(ServiceEvent.Type eventType, final Bundle params) {
		super();
		this.eventType = eventType;
		// Only this constructor guarantees a non-null Bundle.
		this.params = (params == null) ? new Bundle() : params;
	}
	
	public ServiceEvent(ServiceEvent.Type eventType, final String key, final String value) {
		super();
		this.eventType = eventType;
		// A null key leaves params null, while a null value is stored as is.
		if (key != null) {
			this.params = new Bundle();
			this.params.putString(key, value);
		} else {
			this.params = null;
		}
	}

    public ServiceEvent(Type eventType) {
        this.eventType = eventType;
        this.params = null;
    }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ServiceEvent(");
		sb.append("eventType = " + eventType);
		// A null Bundle prints no params section, but an empty one prints "params = ()".
		if (params != null) {
			sb.append(", params = (");
			if (params.size() > 0) {
				boolean first = true;
				for (String key : params.keySet()) {
					if (first) {
						first = false;
					} else {
						sb.append(", ");
					}
					sb.append(key);
					sb.append(" = ");
					sb.append(params.get(key));
				}
			}
			sb.append(")");
		}
		sb.append(")");
		return sb.toString();
	}

    public AccountType extractAccountType() {
        try {
            // A missing key, a null Bundle or a name that matches no AccountType constant all give
            // null.
            String value = params.getString("account_type");
            return AccountType.valueOf(value);
        } catch (Exception exception) {
            return null;
        }
    }

    public BoatgodState extractBoatgodState() {
        try {
            // A missing key gives null through the cast, and a value of another type throws
            // ClassCastException, which also gives null.
            return (BoatgodState) params.get("value");
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Absent, null or unreadable params count as false.
     */
    public boolean isBoatgodNeedConnect() {
        return param("need_connect", false);
    }

    public boolean isBoatgodHasPro() {
        return param("has_pro", false);
    }

    /**
     * Each typed overload returns defaultValue when the key is missing or params is null, since
     * the resulting exception is caught.
     */
    public boolean param(String name, boolean defaultValue) {
        try {
            return params.getBoolean(name, defaultValue);
        } catch (Exception exeption) {
            return defaultValue;
        }
    }

    public long param(String name, long defaultValue) {
        try {
            return params.getLong(name, defaultValue);
        } catch (Exception exeption) {
            return defaultValue;
        }
    }

    public int param(String name, int defaultValue) {
        try {
            return params.getInt(name, defaultValue);
        } catch (Exception exeption) {
            return defaultValue;
        }
    }

    public String param(String name, String defaultValue) {
        try {
            // The default is returned when the key is missing or when it maps to null.
            String str = params.getString(name, defaultValue);
            return str;
        } catch (Exception exeption) {
            return defaultValue;
        }
    }

}
