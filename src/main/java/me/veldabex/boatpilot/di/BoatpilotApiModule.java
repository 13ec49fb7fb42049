/*
 * Builds the app's Retrofit API client. The base URL comes from a system property with a fixed
 * default. JSON goes through a Gson with a fixed date format and a byte-array adapter, and calls
 * use the injected OkHttpClient and error parser.
 */
package me.veldabex.boatpilot.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.domain.BoatpilotApiErrorParser;
import me.veldabex.boatpilot.core.domain.util.ByteArrayToBase64TypeAdapter;
import me.veldabex.boatpilot.core.helpers.retrofit.ApiErrorParser;
import me.veldabex.boatpilot.core.helpers.retrofit.RxJava2ErrorHandlingCallAdapterFactory;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class BoatpilotApiModule {

    @Provides
    @Singleton
    BoatpilotAPI boatpilotAPI(OkHttpClient okHttpClient, ApiErrorParser<?> errorParser) {
        final String BASE_URL = baseUrl();
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit tries call adapter factories in the order they were added. The error-handling
        // factory therefore gets the first chance at each return type, and
        // RxJavaCallAdapterFactory handles whatever it declines.
        return builder
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson()))
                .addCallAdapterFactory(RxJava2ErrorHandlingCallAdapterFactory.create(errorParser))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(BoatpilotAPI.class);
    }

    /**
     * The system property "boatpilot.api.url" points the API elsewhere, e.g. at the local stand-in server.
     */
    public static String baseUrl() {
        return System.getProperty("boatpilot.api.url", "https://www.sailing-service.example/api/");
    }

    /**
     * Builds a new Gson on each call, and its dates carry no time zone in their text. This static
     * helper is not a Dagger binding, so an injected Gson comes from BoatpilotModule instead.
     */
    public static Gson gson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .create();
    }

    @Provides
    @Singleton
    ApiErrorParser<?> apiErrorParser() {
        return new BoatpilotApiErrorParser();
    }
}
