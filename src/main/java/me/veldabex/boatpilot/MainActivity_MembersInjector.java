/*
 * Dagger members injector for MainActivity that fills its two package-private @Inject fields.
 * injectMembers takes a value from each provider and passes it to a static setter, preferences
 * first and then configuration. Each static setter can also set its field alone. The class sits in
 * the same package so that it can reach those fields.
 */
package me.veldabex.boatpilot;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<Configuration> configurationProvider;

  public MainActivity_MembersInjector(Provider<SharedPreferences> preferencesProvider,
      Provider<Configuration> configurationProvider) {
    this.preferencesProvider = preferencesProvider;
    this.configurationProvider = configurationProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<Configuration> configurationProvider) {
    return new MainActivity_MembersInjector(preferencesProvider, configurationProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider is asked again on every injection; any sharing of instances comes from the
    // provider, not from this class.
    injectPreferences(instance, preferencesProvider.get());
    injectConfiguration(instance, configurationProvider.get());
  }

  public static void injectPreferences(MainActivity instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectConfiguration(MainActivity instance, Configuration configuration) {
    instance.configuration = configuration;
  }
}
