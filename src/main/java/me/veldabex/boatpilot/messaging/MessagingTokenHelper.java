/*
 * Schedules registration of the Firebase token as unique WorkManager work that runs
 * RegisterTokenWork once the device has a network connection. It is reached through getInstance,
 * which returns the only concrete subclass.
 */
package me.veldabex.boatpilot.messaging;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import me.veldabex.boatpilot.Boatpilot;

/**
 * Helper which can register Firebase token
 */
@Deprecated
public abstract class MessagingTokenHelper {

    /**
     * @param context {@link Context}
     * @return {@link MessagingTokenHelper} instance
     */
    public static MessagingTokenHelper getInstance(Context context) {
        // The context argument is ignored, and each call returns a new instance, which holds no
        // state.
        return new MessagingTokenHelperImpl();
    }

    /**
     * Schedules registration of the Firebase token
     */
    public abstract void registerToken();

    private static final class MessagingTokenHelperImpl extends MessagingTokenHelper {

        private static final String TOKEN_REGISTRATION_WORK_NAME = "firebase-token-registration";

        @Override
        public void registerToken() {
            // Requiring a CONNECTED network keeps the request queued until the device is online.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest registrationRequest = new OneTimeWorkRequest.Builder(RegisterTokenWork.class)
                    .setConstraints(constraints)
                    .build();

            // With the fixed unique name and REPLACE, a new request replaces any pending or
            // running one, so repeated token changes leave at most one registration queued.
            WorkManager.getInstance(Boatpilot.getInstance())
                    .enqueueUniqueWork(TOKEN_REGISTRATION_WORK_NAME, ExistingWorkPolicy.REPLACE, registrationRequest);
        }
    }
}
