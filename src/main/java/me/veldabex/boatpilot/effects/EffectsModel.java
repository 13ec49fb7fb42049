/*
 * Holds the effects on/off flag. It reads the flag lazily from SharedPreferences with a default of
 * enabled, caches it in a volatile field, and writes changes both to the cache and synchronously
 * to the preferences.
 */
package me.veldabex.boatpilot.effects;

import android.content.SharedPreferences;

final class EffectsModel {

    private static final String TAG = "EffectsModel";
    private static final String EFFECTS_ENABLED = TAG + ".effects_enabled";

    private final SharedPreferences mPreferences;

    private volatile Boolean mIsEnabled;

    public EffectsModel(SharedPreferences preferences) {
        super();
        this.mPreferences = preferences;
    }

    public boolean isEnabled() {
        // Double-checked read: the lock on mPreferences is taken only until the first load fills
        // the cache.
        if ( mIsEnabled == null ) {
            synchronized (mPreferences) {
                if ( mIsEnabled == null ) {
                    mIsEnabled = mPreferences.getBoolean(EFFECTS_ENABLED, true);
                }
                return mIsEnabled;
            }
        }
        return mIsEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        synchronized (mPreferences) {
            this.mIsEnabled = isEnabled;
            // commit writes synchronously, so the call blocks until the value is stored.
            mPreferences.edit()
                    .putBoolean(EFFECTS_ENABLED, isEnabled)
                    .commit();
        }
    }
}
