/*
 * Contract that RxJava2ErrorHandlingCallAdapterFactory uses to turn HTTP failures into typed
 * errors.
 */
package me.veldabex.boatpilot.core.helpers.retrofit;

import retrofit2.HttpException;

/**
 * Turns an HTTP error response into the API's own error type.
 */
public interface ApiErrorParser<T> {
    T parseError(HttpException e);
}
