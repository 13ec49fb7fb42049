/*
 * OkHttp interceptor that sets the User-Agent header to a fixed string given at construction.
 */
package me.veldabex.boatpilot.core.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the app's own User-Agent on every request, replacing OkHttp's default.
 */
public final class UserAgentInterceptor implements Interceptor {
    private static final String USER_AGENT_HEADER = "User-Agent";
    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any User-Agent the request already has. OkHttp adds its own only when
        // none is set, so this value is the one sent.
        return chain.proceed(chain.request().newBuilder().header(USER_AGENT_HEADER, userAgent).build());
    }
}
