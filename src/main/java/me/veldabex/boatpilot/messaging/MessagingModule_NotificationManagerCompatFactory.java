/*
 * Dagger factory that gets a NotificationManagerCompat from the module for the Context supplied by
 * its provider.
 */
package me.veldabex.boatpilot.messaging;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MessagingModule_NotificationManagerCompatFactory implements Factory<NotificationManagerCompat> {
  private final MessagingModule module;

  private final Provider<Context> contextProvider;

  public MessagingModule_NotificationManagerCompatFactory(MessagingModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManagerCompat get() {
    // Reads the Context from its provider each time and returns whatever the module gives, with no
    // caching at this level.
    return proxyNotificationManagerCompat(module, contextProvider.get());
  }

  public static MessagingModule_NotificationManagerCompatFactory create(MessagingModule module,
      Provider<Context> contextProvider) {
    return new MessagingModule_NotificationManagerCompatFactory(module, contextProvider);
  }

  public static NotificationManagerCompat proxyNotificationManagerCompat(MessagingModule instance,
      Context context) {
    // Fails fast with a NullPointerException if the module returns null for a binding that is not
    // @Nullable.
    return Preconditions.checkNotNull(instance.notificationManagerCompat(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
