/*
 * Shared no-op RxJava observer and error sink.
 */
package me.veldabex.boatpilot.core.helpers.rxjava;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public final class RxObserver {

    /**
     * Subscribes to a Completable for its side effects only; errors are ignored.
     */
    public static final CompletableObserver COMPLETABLE = new CompletableObserver() {
        // The Disposable is dropped, so a subscription made with this observer cannot be cancelled
        // through it.
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {
            // The failure goes to an empty method and is not logged.
            ignore(e);
        }
    };

    /**
     * Error consumer for streams whose failures need no handling.
     */
    public static void ignore(Throwable throwable) {
    }
}
