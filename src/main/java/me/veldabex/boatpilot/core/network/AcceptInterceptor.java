/*
 * OkHttp interceptor that adds a JSON Accept header unless the request already has one.
 */
package me.veldabex.boatpilot.core.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks for JSON unless the request already sets Accept (the uploads accept any type).
 */
public final class AcceptInterceptor implements Interceptor {
    private static final String ACCEPT_HEADER = "Accept";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        // header returns null only when the request has no Accept header, so any value the caller
        // set is kept, even an empty one.
        if (origin.header(ACCEPT_HEADER) != null) {
            return chain.proceed(origin);
        }
        // Rebuilds the request with the header; the original request object stays unchanged.
        return chain.proceed(origin.newBuilder().header(ACCEPT_HEADER, "application/json").build());
    }
}
