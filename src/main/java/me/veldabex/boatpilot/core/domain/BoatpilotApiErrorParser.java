/*
 * Turns a Retrofit HttpException into an ApiError. It takes the message from the JSON error body's
 * "error" field, or else its "detail" field, and otherwise falls back to the exception's own
 * message. A 401 status produces the AuthorizationError subtype instead.
 */
package me.veldabex.boatpilot.core.domain;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.veldabex.boatpilot.core.domain.entity.ApiError;
import me.veldabex.boatpilot.core.domain.entity.AuthorizationError;
import me.veldabex.boatpilot.core.helpers.retrofit.ApiErrorParser;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class BoatpilotApiErrorParser implements ApiErrorParser<ApiError> {

    private static final String ERROR_KEY = "error";
    private static final String DETAIL_KEY = "detail";
    private static final int UNAUTHORIZED_CODE = 401;

    @Override
    public ApiError parseError(HttpException e) {
        final Response response = e.response();
        if (response != null) {
            final ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                final String errorString;
                try {
                    // The body is read as a string and then parsed. Any failure here or below is
                    // swallowed, such as a body that is not JSON, not an object, or has a
                    // non-string field, and control falls through to the fallback at the end.
                    errorString = errorBody.string();
                    final String errorMessage;
                    final JsonObject errorContent = new JsonParser().parse(errorString).getAsJsonObject();
                    if (errorContent.has(ERROR_KEY)) {
                        errorMessage = errorContent.get(ERROR_KEY).getAsString();
                    } else if (errorContent.has(DETAIL_KEY)) {
                        errorMessage = errorContent.get(DETAIL_KEY).getAsString();
                    } else {
                        // The body is a JSON object with neither key, so the HTTP status message
                        // from the exception is used.
                        errorMessage = e.message();
                    }
                    return makeApiError(e.code(), errorMessage, e);
                } catch (Throwable ignored) {

                }
            }
        }
        // Reached when there is no response, no error body, or reading or parsing threw.
        return makeApiError(e.code(), e.getMessage(), e);
    }

    private static ApiError makeApiError(int code, String message, HttpException e) {
        // Example: a 401 with body {"detail":"Token expired"} becomes an AuthorizationError
        // carrying "Token expired".
        if (code == UNAUTHORIZED_CODE) {
            return new AuthorizationError(code, message, e);
        }
        return new ApiError(code, message, e);
    }
}
