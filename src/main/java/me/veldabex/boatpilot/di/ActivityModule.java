/*
 * Supplies one FragmentActivity to the activity graph under both its own type and the plain
 * Activity type, so either type can be injected.
 */
package me.veldabex.boatpilot.di;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import dagger.Provides;

@dagger.Module
public class ActivityModule {
    private final FragmentActivity activity;

    public ActivityModule(FragmentActivity activity) {
        this.activity = activity;
    }

    @Provides
    Activity activity() {
        return activity;
    }

    @Provides
    FragmentActivity fragmentActivity() {
        return activity;
    }
}
