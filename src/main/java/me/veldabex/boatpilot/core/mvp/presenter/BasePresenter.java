/*
 * Presenter contract tied to an Android lifecycle: once the presenter is registered as an
 * observer, start runs on each resume, stop on each pause, and destroy on destroy.
 */
package me.veldabex.boatpilot.core.mvp.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * MVP Presenter lifecycle
 */
public interface BasePresenter extends LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void start();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void stop();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy();
}
