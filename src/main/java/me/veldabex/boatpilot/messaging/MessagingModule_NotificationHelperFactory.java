/*
 * Dagger factory for NotificationHelper that passes a Context and a NotificationManagerCompat,
 * both taken from providers, to the module's provision method.
 */
package me.veldabex.boatpilot.messaging;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MessagingModule_NotificationHelperFactory implements Factory<NotificationHelper> {
  private final MessagingModule module;

  private final Provider<Context> contextProvider;

  private final Provider<NotificationManagerCompat> notificationManagerProvider;

  public MessagingModule_NotificationHelperFactory(MessagingModule module,
      Provider<Context> contextProvider,
      Provider<NotificationManagerCompat> notificationManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public NotificationHelper get() {
    // Both providers are read on each call and nothing is cached here, so scoping, if any, comes
    // from the providers.
    return proxyNotificationHelper(module, contextProvider.get(), notificationManagerProvider.get());
  }

  public static MessagingModule_NotificationHelperFactory create(MessagingModule module,
      Provider<Context> contextProvider,
      Provider<NotificationManagerCompat> notificationManagerProvider) {
    return new MessagingModule_NotificationHelperFactory(module, contextProvider, notificationManagerProvider);
  }

  public static NotificationHelper proxyNotificationHelper(MessagingModule instance, Context context,
      NotificationManagerCompat notificationManager) {
    // A null return from the module becomes a NullPointerException with this message, so injected
    // helpers are never null.
    return Preconditions.checkNotNull(instance.notificationHelper(context, notificationManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
