/*
 * Firebase messaging service: a new push token triggers a background registration, and data
 * messages carrying a title or body become a local notification. Its dependencies are injected in
 * the constructor, so they are set before any callback runs.
 */
package me.veldabex.boatpilot.messaging;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.helpers.NativeNotification;

/**
 * Service for handling Firebase messages
 */
public final class MessagingService extends FirebaseMessagingService {

    private static final String TITLE_KEY = "title";
    private static final String BODY_KEY = "body";
    private static final String TAG = "MessagingService";

    @Inject
    MessagingTokenHelper mMessagingTokenHelper;

    @Inject
    NotificationHelper mNotificationHelper;

    public MessagingService() {
        // Injected in the constructor because the platform creates the service, so constructor
        // injection is not possible; it needs the application component to exist already.
        Boatpilot.applicationComponent().messagingComponent().inject(this);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new token string is not passed on; registration is scheduled as work and gets the
        // token itself.
        mMessagingTokenHelper.registerToken();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        String title = data.get(TITLE_KEY);
        String body = data.get(BODY_KEY);
        // Shows a notification when either field is non-empty, so one of the values passed on may
        // be null; messages with neither are ignored.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)) {
            NativeNotification.getInstance().notification(title, body);
        }
    }
}
