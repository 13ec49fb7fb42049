/*
 * RxJava 2 transformer with one subscriber counter shared by all flowables composed with the same
 * instance.
 */
package me.veldabex.boatpilot.core.helpers.rxjava;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Action;

import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

/**
 * Counts subscribers over every flowable composed with it: onSubscribe runs when the first one
 * arrives, onUnsubscribe when the last one cancels or its stream ends.
 */
public final class FlowableSubscriptionListener<T> implements FlowableTransformer<T, T> {
    private final Action onSubscribe;
    private final Action onUnsubscribe;
    private final AtomicInteger subscribers = new AtomicInteger();

    public FlowableSubscriptionListener(Action onSubscribe, Action onUnsubscribe) {
        this.onSubscribe = onSubscribe;
        this.onUnsubscribe = onUnsubscribe;
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        // Delegates to listen, so composing the instance itself or a listen() result updates the
        // same counter.
        return this.<T>listen().apply(upstream);
    }

    /**
     * Generic in R, so one instance can wrap flowables of different element types and still count
     * them together.
     */
    public <R> FlowableTransformer<R, R> listen() {
        return upstream -> upstream
                .doOnSubscribe(s -> {
                    // Only the step from 0 to 1 runs onSubscribe. Example: A subscribes (0→1,
                    // runs), B subscribes (1→2), A cancels (2→1), B completes (1→0, onUnsubscribe
                    // runs).
                    if (subscribers.getAndIncrement() == 0) onSubscribe.run();
                })
                .doFinally(() -> {
                    // doFinally fires once per subscription on completion, error or cancel, so
                    // each increment is matched by one decrement.
                    if (subscribers.decrementAndGet() == 0) onUnsubscribe.run();
                });
    }
}
