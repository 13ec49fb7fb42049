/*
 * Dagger subcomponent, backed by MessagingModule, that fills the @Inject fields of the messaging
 * service and of the token registration worker.
 */
package me.veldabex.boatpilot.messaging;

import dagger.Subcomponent;

@Subcomponent(modules = MessagingModule.class)
public interface MessagingComponent {

    void inject(MessagingService messagingService);

    void inject(RegisterTokenWork registerTokenWork);
}
