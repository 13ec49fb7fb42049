/*
 * Lets a screen return its title, with a Context for reading resources.
 */
package me.veldabex.boatpilot.screens;

import android.content.Context;

/**
 * A fragment that supplies the title shown above it.
 */
public interface TitledFragment {
    String getTitle(Context context);
}
