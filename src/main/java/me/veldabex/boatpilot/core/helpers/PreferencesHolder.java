/*
 * Holds one SharedPreferences instance in a static field; get returns null until init has set it.
 */
package me.veldabex.boatpilot.core.helpers;

import android.content.SharedPreferences;

public class PreferencesHolder {

    private static SharedPreferences sp;

    public static final void init(SharedPreferences _sp) {
        sp = _sp;
    }

    public static final SharedPreferences get() {
        return sp;
    }
}
