/*
 * ResourceManager that reads strings and integers from the injected Context's resources.
 */
package me.veldabex.boatpilot.core.helpers;

import android.content.Context;

import javax.inject.Inject;

public class AndroidResourceManager implements ResourceManager {

    private final Context context;

    @Inject
    public AndroidResourceManager(Context context) {
        this.context = context;
    }

    @Override
    public String getString(int resId) {
        // An unknown id throws Resources.NotFoundException, as Context.getString does.
        return context.getString(resId);
    }

    @Override
    public int getInteger(int resId) {
        return context.getResources().getInteger(resId);
    }
}
