/*
 * Registers up to seven lifecycle observers on an owner in one call, with one overload per count.
 * Each overload fetches the owner's Lifecycle once and adds the observers in argument order, so
 * the first argument is registered first.
 */
package me.veldabex.boatpilot.core.helpers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleHelper {

    /**
     * Static-only holder; the constructor throws so that even a reflective call cannot create an
     * instance.
     */
    private LifecycleHelper() {
        throw new AssertionError();
    }


    public static void addObservers(LifecycleOwner owner, LifecycleObserver observerA) {
        // addObserver brings a newly added observer up to the owner's current state, so observers
        // registered late still receive the earlier events.
        owner.getLifecycle().addObserver(observerA);
    }


    public static void addObservers(LifecycleOwner owner, LifecycleObserver observerA, LifecycleObserver observerB) {
        // Reading getLifecycle() once keeps every observer in the call on the same Lifecycle
        // object.
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observerA);
        lifecycle.addObserver(observerB);
    }


    public static void addObservers(LifecycleOwner owner, LifecycleObserver observerA, LifecycleObserver observerB, LifecycleObserver observerC) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observerA);
        lifecycle.addObserver(observerB);
        lifecycle.addObserver(observerC);
    }


    public static void addObservers(LifecycleOwner owner, LifecycleObserver observerA, LifecycleObserver observerB, LifecycleObserver observerC, LifecycleObserver observerD) {
        // Each addObserver call may dispatch catch-up events to that observer before the next one
        // is added, so observerA can react before observerB is on the lifecycle.
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observerA);
        lifecycle.addObserver(observerB);
        lifecycle.addObserver(observerC);
        lifecycle.addObserver(observerD);
    }


    public static void addObservers(LifecycleOwner owner, LifecycleObserver observerA, LifecycleObserver observerB, LifecycleObserver observerC, LifecycleObserver observerD, LifecycleObserver observerE) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observerA);
        lifecycle.addObserver(observerB);
        lifecycle.addObserver(observerC);
        lifecycle.addObserver(observerD);
        lifecycle.addObserver(observerE);
    }


    public static void addObservers(LifecycleOwner owner, LifecycleObserver observerA, LifecycleObserver observerB, LifecycleObserver observerC, LifecycleObserver observerD, LifecycleObserver observerE, LifecycleObserver observerF) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observerA);
        lifecycle.addObserver(observerB);
        lifecycle.addObserver(observerC);
        lifecycle.addObserver(observerD);
        lifecycle.addObserver(observerE);
        lifecycle.addObserver(observerF);
    }


    /**
     * The seven-argument form is the largest; more observers need several calls or direct
     * addObserver calls.
     */
    public static void addObservers(LifecycleOwner owner, LifecycleObserver observerA, LifecycleObserver observerB, LifecycleObserver observerC, LifecycleObserver observerD, LifecycleObserver observerE, LifecycleObserver observerF, LifecycleObserver observerG) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observerA);
        lifecycle.addObserver(observerB);
        lifecycle.addObserver(observerC);
        lifecycle.addObserver(observerD);
        lifecycle.addObserver(observerE);
        lifecycle.addObserver(observerF);
        lifecycle.addObserver(observerG);
    }
}
