/*
 * Keeps a shared list of (Lifecycle, callback) pairs that subclasses read, for example to dispatch
 * events. addListener attaches a wrapper observer to the owner's lifecycle. The wrapper adds the
 * pair on ON_CREATE, or at once if the owner is already created, and removes it on ON_DESTROY.
 * removeListener drops the pair by hand. Whenever the list size changes, changedListener receives
 * the new count. The wrappers hold the same list by reference, so every add and removal acts on
 * this one list.
 */
package me.veldabex.boatpilot.core.helpers;

import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;

public abstract class AppLifecycleAware<T> {

    /**
     * Entries match only by identity (==) of both lifecycle and callback; onCreate's check keeps
     * each such pair in the list at most once.
     */
    protected final ArrayList<Pair<Lifecycle, T>> callbackList = new ArrayList<>();
    /**
     * Optional; called only when the list size actually changes, never for a no-op add or remove.
     */
    public CountChangedListener changedListener = null;

    public void addListener(LifecycleOwner owner, T callback) {
        // the wrapper registers itself as an observer of the owner's lifecycle
        AppLifecycleAware target = this;
        // If the owner is already DESTROYED its state is below CREATED, so the pair is never added
        // and no count change is reported.
        AppLifecycleAwareWrapper wrapper = new AppLifecycleAwareWrapper(callbackList, owner.getLifecycle(), callback, () -> target.callChangesListener());
    }

    /**
     * Detaches the pair but not the wrapper observer, which stays on the lifecycle until
     * ON_DESTROY; there it finds nothing to remove and reports no change.
     */
    public void removeListener(LifecycleOwner owner, T callback) {
        int oldCount = callbackList.size();
        ArrayList<Pair<Lifecycle, T>> toRemoveCallbackList = new ArrayList<>();

        for (Pair<Lifecycle, T> pair : callbackList) {
            if (pair.first == owner.getLifecycle() && pair.second == callback) {
                toRemoveCallbackList.add(pair);
            }
        }

        if (!toRemoveCallbackList.isEmpty()) {
            callbackList.removeAll(toRemoveCallbackList);
        }

        // Removing a pair that isn't registered leaves the size unchanged, so no notification is
        // sent.
        if (oldCount != callbackList.size()) {
            callChangesListener();
        }
    }

    /**
     * A throwing count listener is ignored, so list updates never fail because of it.
     */
    private void callChangesListener() {
        if (changedListener != null) {
            try {
                changedListener.onCountChanged(callbackList.size());
            } catch (Exception ignored) { }
        }
    }

    public interface CountChangedListener {
        void onCountChanged(int newCount);
    }

    /**
     * Lifecycle observer tying one callback to one lifecycle; the lifecycle holds it as an
     * observer, so the caller needs no reference to it.
     */
    private class AppLifecycleAwareWrapper<U> implements LifecycleObserver {
        final ArrayList<Pair<Lifecycle, U>> callbackList;
        final Lifecycle lifecycle;
        final U callback;
        final Runnable cChangesListener;

        public AppLifecycleAwareWrapper(ArrayList<Pair<Lifecycle, U>> callbackList, Lifecycle lifecycle, U callback, Runnable cChangesListener) {
            this.callbackList = callbackList;
            this.lifecycle = lifecycle;
            this.callback = callback;
            this.cChangesListener = cChangesListener;

            // Androidx's addObserver already brings a new observer up to the current state and may
            // deliver ON_CREATE; the explicit call below is then a second onCreate, which the
            // duplicate check makes harmless.
            lifecycle.addObserver(this);
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                onCreate();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            // Example: with an empty list, the first call adds the pair, the size goes from 0 to 1
            // and the listener gets 1; a repeat call finds one match and reports nothing.
            int oldCount = callbackList.size();
            int matchCount = 0;
            for (Pair<Lifecycle, U> pair : callbackList) {
                if (pair.first == lifecycle && pair.second == callback) {
                    matchCount++;
                }
            }
            if (matchCount == 0) {
                callbackList.add(new Pair<>(lifecycle, callback));
            }

            if (oldCount != callbackList.size()) {
                cChangesListener.run();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            int oldCount = callbackList.size();
            // Unregistering first stops any further lifecycle events reaching this wrapper.
            lifecycle.removeObserver(this);
            ArrayList<Pair<Lifecycle, U>> toRemoveCallbackList = new ArrayList<>();

            // Collecting matches before removeAll avoids modifying the list while iterating over
            // it.
            for (Pair<Lifecycle, U> pair : callbackList) {
                if (pair.first == lifecycle && pair.second == callback) {
                    toRemoveCallbackList.add(pair);
                }
            }

            if (!toRemoveCallbackList.isEmpty()) {
                callbackList.removeAll(toRemoveCallbackList);
            }

            if (oldCount != callbackList.size()) {
                cChangesListener.run();
            }
        }
    }

}
