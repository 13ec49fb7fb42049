/*
 * Provides the process-wide FirebaseAnalytics instance for the given Context, kept as one instance
 * in the Singleton scope.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AnalyticsModule {
    @Provides
    @Singleton
    FirebaseAnalytics firebaseAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }
}
