/*
 * Builds the singleton OkHttpClient with fixed timeouts and three request interceptors from the
 * core network package. okHttpClient configures the builder's timeouts, addInterceptors attaches
 * the interceptors in a set order, and build produces the finished client.
 */
package me.veldabex.boatpilot.di;

import android.util.Log;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.network.AcceptInterceptor;
import me.veldabex.boatpilot.core.network.AuthorizationInterceptor;
import me.veldabex.boatpilot.core.network.UserAgentInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@dagger.Module
public class NetworkModule {

    private static final String LOGGER_TAG = "NetworkClient";
    /**
     * Read and write timeouts are 20 seconds each, while connecting gets a shorter 10 seconds.
     */
    private static final long TIMEOUT_S = 20L;
    private static final long CONN_TIMEOUT_S = 10L;

    private static final String USER_AGENT = "Boatpilot/Android 1.1439prod 1439";

    @Provides
    @Singleton
    public OkHttpClient okHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                .connectTimeout(CONN_TIMEOUT_S, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_S, TimeUnit.SECONDS);
        // Interceptors have to be added before build(), because later changes to the builder do
        // not reach a client that is already built.
        addInterceptors(builder);
        return builder.build();
    }

    private OkHttpClient.Builder addInterceptors(OkHttpClient.Builder builder) {
        // OkHttp runs application interceptors in the order they were added, so the user-agent
        // interceptor sees each request first, then accept, then authorization.
        builder.addInterceptor(new UserAgentInterceptor(USER_AGENT));
        builder.addInterceptor(new AcceptInterceptor());
        builder.addInterceptor(new AuthorizationInterceptor());
        return builder;
    }

    private static HttpLoggingInterceptor loggingInterceptor() {
        HttpLoggingInterceptor logging =
                new HttpLoggingInterceptor(message -> Log.d(LOGGER_TAG, message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return logging;
    }
}
