/*
 * Dagger factory for RegisterTokenHelper that feeds a Context and the BoatpilotAPI client from
 * their providers into the module.
 */
package me.veldabex.boatpilot.messaging;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

public final class MessagingModule_RegisterTokenHelperFactory implements Factory<RegisterTokenHelper> {
  private final MessagingModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BoatpilotAPI> apiProvider;

  public MessagingModule_RegisterTokenHelperFactory(MessagingModule module,
      Provider<Context> contextProvider, Provider<BoatpilotAPI> apiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public RegisterTokenHelper get() {
    // Both dependencies are resolved on each get(), so this object never holds a helper between
    // calls.
    return proxyRegisterTokenHelper(module, contextProvider.get(), apiProvider.get());
  }

  public static MessagingModule_RegisterTokenHelperFactory create(MessagingModule module,
      Provider<Context> contextProvider, Provider<BoatpilotAPI> apiProvider) {
    return new MessagingModule_RegisterTokenHelperFactory(module, contextProvider, apiProvider);
  }

  public static RegisterTokenHelper proxyRegisterTokenHelper(MessagingModule instance,
      Context context, BoatpilotAPI api) {
    // checkNotNull turns a null from registerTokenHelper into an immediate NullPointerException
    // with this message.
    return Preconditions.checkNotNull(instance.registerTokenHelper(context, api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
