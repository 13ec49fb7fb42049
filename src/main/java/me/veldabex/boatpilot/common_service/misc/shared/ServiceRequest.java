/*
 * Message object sent to the service, pairing a Type with an optional Bundle of parameters. It is
 * built and printed the same way as ServiceEvent: one constructor always supplies a Bundle, while
 * the key/value constructor with a null key and the type-only constructor leave params null. Each
 * Type constant carries a Profile chosen at declaration. Only the three UPDATE_PROFILE variants
 * use SINGLE, every other type uses NONE, and no type uses MULTIPLE.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

import android.os.Bundle;

public class ServiceRequest {
    public final Type requestType;
    public final Bundle params;

    public ServiceRequest(ServiceRequest.Type requestType, final Bundle params) {
        super();
        this.requestType = requestType;
        // A null Bundle is replaced with an empty one, so params is non-null only for requests
        // built here.
        this.params = (params == null) ? new Bundle() : params;
    }

    public ServiceRequest(ServiceRequest.Type requestType, final String key, final String value) {
        super();
        this.requestType = requestType;
        // A null key leaves params null, so readers must null-check params before using it.
        if (key != null) {
            this.params = new Bundle();
            this.params.putString(key, value);
        } else {
            this.params = null;
        }
    }

    public ServiceRequest(Type requestType) {
        this.requestType = requestType;
        this.params = null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ServiceRequest(");
        sb.append("requestType = " + requestType);
        // Prints the params section only when a Bundle exists, and an empty Bundle prints "()".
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

    public enum Profile {
        NONE,
        SINGLE,
        MULTIPLE
    }

    public enum Type {

        /**
         * Each constant's Profile is fixed when it is declared and exposed through the profile
         * field.
         */
        UPDATE_PROFILE(Profile.SINGLE),
        UPDATE_PROFILE_FULL(Profile.SINGLE),
        UPDATE_PROFILE_PHOTO(Profile.SINGLE),
        FIREBASE_TOKEN(Profile.NONE),
        BOATGOD_SETTINGS(Profile.NONE),
        BOATGOD_STATE(Profile.NONE),
        SENSORS_STATUS(Profile.NONE),
        LOCATION_SOURCES_STATUS(Profile.NONE),
        FORCE_LAST_COMBINED_LOCATION(Profile.NONE),
        ACTIVITY_STATE(Profile.NONE),
        KEEPER_CONFIGURATION(Profile.NONE),
        KEEPER_SWITCH_DEVICE(Profile.NONE),
        KEEPER_SWITCH_PARAMETER(Profile.NONE),
        KEEPER_SET_PARAMETER(Profile.NONE),
        NOTIFICATION_STATUS(Profile.NONE),
        CHECK_SERVICE_READY(Profile.NONE),
        MAPS_COMMAND(Profile.NONE),
        ADD_BY_CLICK_CANDIDATE(Profile.NONE),
        NAVIGATION_STATUS(Profile.NONE),
        SEND_REPORT(Profile.NONE),
        OPEN_VIEW(Profile.NONE),
        SHOULD_REQUEST_DISABLE_OPTIMIZATIONS(Profile.NONE),
        DISABLE_OPTIMIZATIONS_REQUESTED(Profile.NONE),
        LANDMARK_UPDATED(Profile.NONE),
        STOP_SERVICE(Profile.NONE);

        public final Profile profile;

        private Type(Profile profile) {
            this.profile = profile;
        }
    }

}
