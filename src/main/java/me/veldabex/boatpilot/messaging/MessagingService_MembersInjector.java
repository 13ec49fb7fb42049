/*
 * Dagger members injector that writes the two helpers into a MessagingService by assigning its
 * fields directly.
 */
package me.veldabex.boatpilot.messaging;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessagingService_MembersInjector implements MembersInjector<MessagingService> {
  private final Provider<MessagingTokenHelper> mMessagingTokenHelperProvider;

  private final Provider<NotificationHelper> mNotificationHelperProvider;

  public MessagingService_MembersInjector(
      Provider<MessagingTokenHelper> mMessagingTokenHelperProvider,
      Provider<NotificationHelper> mNotificationHelperProvider) {
    this.mMessagingTokenHelperProvider = mMessagingTokenHelperProvider;
    this.mNotificationHelperProvider = mNotificationHelperProvider;
  }

  public static MembersInjector<MessagingService> create(
      Provider<MessagingTokenHelper> mMessagingTokenHelperProvider,
      Provider<NotificationHelper> mNotificationHelperProvider) {
    return new MessagingService_MembersInjector(mMessagingTokenHelperProvider, mNotificationHelperProvider);
  }

  @Override
  public void injectMembers(MessagingService instance) {
    // Gets a fresh value from each provider at injection time and assigns the token helper first,
    // then the notification helper.
    injectMMessagingTokenHelper(instance, mMessagingTokenHelperProvider.get());
    injectMNotificationHelper(instance, mNotificationHelperProvider.get());
  }

  /**
   * Assigns the field directly, so MessagingService's field must stay visible within the package,
   * not private, for this to compile.
   */
  public static void injectMMessagingTokenHelper(MessagingService instance,
      MessagingTokenHelper mMessagingTokenHelper) {
    instance.mMessagingTokenHelper = mMessagingTokenHelper;
  }

  public static void injectMNotificationHelper(MessagingService instance,
      NotificationHelper mNotificationHelper) {
    instance.mNotificationHelper = mNotificationHelper;
  }
}
