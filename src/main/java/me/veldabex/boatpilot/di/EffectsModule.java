/*
 * Builds the single Effects instance for a singleton-scoped graph from a Context and
 * SharedPreferences, wiring in the system vibrator and a factory that creates SoundEffects.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import dagger.Provides;

import javax.inject.Singleton;

import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.effects.SoundEffects;

@dagger.Module
public final class EffectsModule {

    @Provides
    @Singleton
    Effects effects(Context context, SharedPreferences preferences) {
        // The application context is used so the long-lived Effects keeps no reference to a
        // shorter-lived context such as an activity.
        final Context applicationContext = context.getApplicationContext();
        final Vibrator vibrator = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
        final SoundEffects.Factory soundEffectsFactory = () -> new SoundEffects(applicationContext);
        final Effects effects = new Effects(soundEffectsFactory, vibrator, preferences);
        return effects;
    }
}
