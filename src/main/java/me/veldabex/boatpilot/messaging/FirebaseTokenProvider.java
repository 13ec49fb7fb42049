/*
 * Wraps the Firebase instance-id lookup in an RxJava Maybe: a non-null token ends it with success,
 * a null token with completion, and a task failure with an error. A single listener receives both
 * task callbacks and guards against a second terminal event and against emitting after disposal.
 */
package me.veldabex.boatpilot.messaging;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

import java.util.concurrent.atomic.AtomicBoolean;

import me.veldabex.boatpilot.core.helpers.Impossibru;

/**
 * Provides Firebase messaging token
 * See {@link com.google.firebase.messaging.FirebaseMessagingService#onNewToken(String inputToken)}
 * See {@link FirebaseInstanceId#getInstanceId()}
 */
public final class FirebaseTokenProvider {

    private FirebaseTokenProvider() {
        // Throws even when reached through reflection, so the class is only ever used through its
        // static method.
        throw new Impossibru();
    }

    /**
     * Nothing runs until subscription, and each subscriber starts its own getInstanceId() request.
     */
    public static Maybe<String> token() {
        return Maybe.create(emitter -> {
            final ResultListener listener = new ResultListener(emitter);

            FirebaseInstanceId
                .getInstance()
                .getInstanceId()
                .addOnFailureListener(listener)
                .addOnSuccessListener(listener);
        });
    }

    private static class ResultListener implements OnSuccessListener<InstanceIdResult>, OnFailureListener {

        /**
         * Set by whichever callback runs first; getAndSet makes the check and the set one atomic
         * step, so at most one of onSuccess, onComplete or onError is sent.
         */
        private final AtomicBoolean mFired = new AtomicBoolean(false);
        private final MaybeEmitter<? super String> mEmitter;

        public ResultListener(MaybeEmitter<? super String> emitter) {
            mEmitter = emitter;
        }

        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
            // Once the subscriber has disposed, late task results are dropped and the fired flag
            // is left unset.
            if (!mEmitter.isDisposed()) {
                if (!mFired.getAndSet(true)) {
                    String token = instanceIdResult.getToken();
                    if (token == null) {
                        mEmitter.onComplete();
                    } else {
                        mEmitter.onSuccess(token);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            if (!mEmitter.isDisposed()) {
                if (!mFired.getAndSet(true)) {
                    mEmitter.onError(e);
                }
            }
        }

    }
}
