/*
 * Dagger members injector that sets SocialEventDao's public context field from a Provider. The
 * provider is read on each injectMembers call, and injectContext sets the field directly.
 */
package me.veldabex.boatpilot.core.domain.dao;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SocialEventDao_MembersInjector implements MembersInjector<SocialEventDao> {
  private final Provider<Context> contextProvider;

  public SocialEventDao_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<SocialEventDao> create(Provider<Context> contextProvider) {
    return new SocialEventDao_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(SocialEventDao instance) {
    injectContext(instance, contextProvider.get());
  }

  public static void injectContext(SocialEventDao instance, Context context) {
    instance.context = context;
  }
}
