/*
 * Supplies the messaging helpers, all built from the application Context. These methods have no
 * scope, so each injection gets a new NotificationHelper and RegisterTokenHelper, while the token
 * helper comes from getInstance. The NotificationManagerCompat provided here is passed into
 * NotificationHelper.
 */
package me.veldabex.boatpilot.messaging;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import dagger.Provides;

import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

@dagger.Module
public class MessagingModule {

    @Provides
    MessagingTokenHelper messagingTokenHelper(Context context) {
        return MessagingTokenHelper.getInstance(context);
    }

    @Provides
    NotificationManagerCompat notificationManagerCompat(Context context) {
        return NotificationManagerCompat.from(context);
    }

    @Provides
    NotificationHelper notificationHelper(Context context, NotificationManagerCompat notificationManager) {
        return new NotificationHelper(context, notificationManager);
    }

    @Provides
    RegisterTokenHelper registerTokenHelper(Context context, BoatpilotAPI api) {
        return new RegisterTokenHelper(context, api);
    }
}
