/*
 * Dagger Factory for FirebaseAnalytics. Each get pulls a Context from the injected provider,
 * passes it to AnalyticsModule.firebaseAnalytics and rejects a null result. Any reuse of the
 * instance comes from whatever wraps this factory for the Singleton scope, not from this class.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_FirebaseAnalyticsFactory implements Factory<FirebaseAnalytics> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsModule_FirebaseAnalyticsFactory(AnalyticsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    // The Context is resolved anew on every get, so it is whatever the Context provider returns at
    // that moment.
    return proxyFirebaseAnalytics(module, contextProvider.get());
  }

  public static AnalyticsModule_FirebaseAnalyticsFactory create(AnalyticsModule module, Provider<Context> contextProvider) {
    return new AnalyticsModule_FirebaseAnalyticsFactory(module, contextProvider);
  }

  /**
   * Proxies {@link AnalyticsModule# firebaseAnalytics(Context)}.
   */
  public static FirebaseAnalytics proxyFirebaseAnalytics(AnalyticsModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.firebaseAnalytics(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
