/*
 * Dagger factory for Configuration that turns a provider of Application into a Configuration.
 * get() builds a new instance on every call, using whatever Application the provider returns at
 * that time.
 */
package me.veldabex.boatpilot;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Configuration_Factory implements Factory<Configuration> {
  private final Provider<Application> contextProvider;

  public Configuration_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Configuration get() {
    return newConfiguration(contextProvider.get());
  }

  public static Configuration_Factory create(Provider<Application> contextProvider) {
    return new Configuration_Factory(contextProvider);
  }

  public static Configuration newConfiguration(Application context) {
    return new Configuration(context);
  }
}
