/*
 * Dagger members injector for Boatpilot that fills its two package-private @Inject fields.
 * injectMembers asks each provider for a value and passes it to a static setter, so the fields are
 * set in a fixed order: preferences first, then the HTTP client. The static setters can also be
 * called alone to set one field. The class sits in the same package so that it can reach those
 * fields.
 */
package me.veldabex.boatpilot;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class Boatpilot_MembersInjector implements MembersInjector<Boatpilot> {
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<OkHttpClient> mOkHttpClientProvider;

  public Boatpilot_MembersInjector(Provider<SharedPreferences> preferencesProvider,
      Provider<OkHttpClient> mOkHttpClientProvider) {
    this.preferencesProvider = preferencesProvider;
    this.mOkHttpClientProvider = mOkHttpClientProvider;
  }

  public static MembersInjector<Boatpilot> create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<OkHttpClient> mOkHttpClientProvider) {
    return new Boatpilot_MembersInjector(preferencesProvider, mOkHttpClientProvider);
  }

  @Override
  public void injectMembers(Boatpilot instance) {
    // Each call asks the provider again; whether the same object comes back depends on how that
    // provider is scoped.
    injectPreferences(instance, preferencesProvider.get());
    injectMOkHttpClient(instance, mOkHttpClientProvider.get());
  }

  public static void injectPreferences(Boatpilot instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectMOkHttpClient(Boatpilot instance, OkHttpClient mOkHttpClient) {
    instance.mOkHttpClient = mOkHttpClient;
  }
}
