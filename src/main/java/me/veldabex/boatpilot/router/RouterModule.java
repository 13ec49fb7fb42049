/*
 * Provides a MainRouter per activity scope, built from the activity and the event bus.
 */
package me.veldabex.boatpilot.router;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Bus;

import dagger.Provides;

import me.veldabex.boatpilot.di.PerActivity;

@dagger.Module
public class RouterModule {

    @Provides
    @PerActivity
    MainRouter router(FragmentActivity activity, Bus bus) {
        return new MainRouter(activity, bus);
    }
}
