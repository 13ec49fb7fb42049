/*
 * Works like the Firebase interceptor: it stamps each request with "Token <token>" in the
 * Authorization header. It reads the sign-in state and the token from the shared Data singleton
 * instead of asking Firebase directly.
 */
package me.veldabex.boatpilot.core.network;

import java.io.IOException;

import me.veldabex.boatpilot.common_service.Data;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonServiceAuthorizationInterceptor implements Interceptor {
    private static final String AUTHORIZATION_HEADER = "Authorization";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();

        if (Data.getInstance().isFirebaseSignedIn()) {
            try {
                // Any exception while reading the token or building the request falls through to
                // the unmodified request below.
                String firebaseAuthToken = "Token " + Data.getInstance().getFirebaseAuthToken();

                Request newRequest = origin.newBuilder()
                        .removeHeader(AUTHORIZATION_HEADER)
                        .addHeader(AUTHORIZATION_HEADER, firebaseAuthToken)
                        .build();

                return chain.proceed(newRequest);
            } catch (Exception e) {
                // Nothing
            }
        }

        return chain.proceed(origin);
    }
}
