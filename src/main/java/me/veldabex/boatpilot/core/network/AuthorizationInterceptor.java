/*
 * Adds the signed-in Firebase user's ID token to each outgoing OkHttp request as an Authorization
 * header of the form "Token <token>". When no one is signed in, it sends the request unchanged.
 */
package me.veldabex.boatpilot.core.network;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import java.io.IOException;

import me.veldabex.boatpilot.social.AuthenticatorActivity;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthorizationInterceptor implements Interceptor {
    private static final String AUTHORIZATION_HEADER = "Authorization";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();

        if (AuthenticatorActivity.isSignedIn()) {
            try {
                // getIdToken(false) lets Firebase reuse a cached token, and getResult reads the
                // task at once without waiting. Any exception in this block sends the original
                // request instead.
                GetTokenResult result = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult();

                String firebaseAuthToken = "Token " + result.getToken();

                // Removing before adding leaves exactly one Authorization header, replacing any
                // header the caller set.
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
