/*
 * Dagger factory for PostionTracker. get fetches a Context from its provider and builds a new
 * tracker on each call, so whether trackers are shared depends on how the factory is scoped.
 */
package me.veldabex.boatpilot.map;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PostionTracker_Factory implements Factory<PostionTracker> {
  private final Provider<Context> contextProvider;

  public PostionTracker_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PostionTracker get() {
    return newPostionTracker(contextProvider.get());
  }

  public static PostionTracker_Factory create(Provider<Context> contextProvider) {
    return new PostionTracker_Factory(contextProvider);
  }

  public static PostionTracker newPostionTracker(Context context) {
    return new PostionTracker(context);
  }
}
