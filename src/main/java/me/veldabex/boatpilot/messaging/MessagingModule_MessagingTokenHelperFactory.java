/*
 * Dagger factory for MessagingTokenHelper: it holds the module and a Context provider and asks the
 * module for a new helper on every get().
 */
package me.veldabex.boatpilot.messaging;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MessagingModule_MessagingTokenHelperFactory implements Factory<MessagingTokenHelper> {
  private final MessagingModule module;

  private final Provider<Context> contextProvider;

  public MessagingModule_MessagingTokenHelperFactory(MessagingModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MessagingTokenHelper get() {
    // Fetches the Context at call time and does no caching, so each call asks the module again.
    return proxyMessagingTokenHelper(module, contextProvider.get());
  }

  public static MessagingModule_MessagingTokenHelperFactory create(MessagingModule module,
      Provider<Context> contextProvider) {
    return new MessagingModule_MessagingTokenHelperFactory(module, contextProvider);
  }

  public static MessagingTokenHelper proxyMessagingTokenHelper(MessagingModule instance,
      Context context) {
    // The module method may not return null; if it does, checkNotNull throws a
    // NullPointerException with this message instead of passing null on.
    return Preconditions.checkNotNull(instance.messagingTokenHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
