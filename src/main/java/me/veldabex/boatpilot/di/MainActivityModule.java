/*
 * Exposes the single MapActivity passed in at construction under both the Activity and
 * FragmentActivity types, so activity-scoped code can inject whichever it needs.
 */
package me.veldabex.boatpilot.di;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import dagger.Provides;

import me.veldabex.boatpilot.map.MapActivity;

@dagger.Module
public class MainActivityModule {

    private final MapActivity activity;

    public MainActivityModule(MapActivity activity) {
        this.activity = activity;
    }

    @Provides @PerActivity Activity activity() {
        return this.activity;
    }

    @Provides @PerActivity FragmentActivity fragmentActivity() { return this.activity; }
}
