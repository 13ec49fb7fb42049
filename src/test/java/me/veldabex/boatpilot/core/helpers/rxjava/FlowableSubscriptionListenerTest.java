package me.veldabex.boatpilot.core.helpers.rxjava;

import static org.junit.Assert.assertEquals;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FlowableSubscriptionListenerTest {

    @Test
    public void startsOnFirstSubscriberAndStopsAfterLast() {
        AtomicInteger started = new AtomicInteger();
        AtomicInteger stopped = new AtomicInteger();
        FlowableSubscriptionListener<Object> listener =
                new FlowableSubscriptionListener<>(started::incrementAndGet, stopped::incrementAndGet);

        Disposable first = Flowable.never().compose(listener.listen()).subscribe();
        Disposable second = Flowable.never().compose(listener).subscribe();
        first.dispose();
        assertEquals(1, started.get());
        assertEquals(0, stopped.get());

        second.dispose();
        assertEquals(1, stopped.get());
    }
}
