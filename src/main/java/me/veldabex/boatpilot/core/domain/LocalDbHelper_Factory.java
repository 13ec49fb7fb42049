/*
 * Dagger factory that builds a new LocalDbHelper from the context and configuration providers on
 * every get(); the factory itself does not cache the instance. create() builds the factory, and
 * newLocalDbHelper constructs the helper directly.
 */
package me.veldabex.boatpilot.core.domain;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import me.veldabex.boatpilot.Configuration;

public final class LocalDbHelper_Factory implements Factory<LocalDbHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<Configuration> configurationProvider;

  public LocalDbHelper_Factory(
      Provider<Context> contextProvider, Provider<Configuration> configurationProvider) {
    this.contextProvider = contextProvider;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public LocalDbHelper get() {
    return new LocalDbHelper(contextProvider.get(), configurationProvider.get());
  }

  public static LocalDbHelper_Factory create(
      Provider<Context> contextProvider, Provider<Configuration> configurationProvider) {
    return new LocalDbHelper_Factory(contextProvider, configurationProvider);
  }

  public static LocalDbHelper newLocalDbHelper(Context context, Configuration configuration) {
    return new LocalDbHelper(context, configuration);
  }
}
