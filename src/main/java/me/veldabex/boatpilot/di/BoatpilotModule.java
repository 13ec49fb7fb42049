/*
 * Binds application-level Android objects into the Singleton graph. The Application doubles as the
 * Context, and Resources, assets and default SharedPreferences are derived from it. The module
 * also provides the Otto event bus, which moves off-thread posts onto the main thread, plus a Gson
 * with a textual date format, the ZoomLevelHelper and the ResourceManager binding.
 */
package me.veldabex.boatpilot.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.helpers.AndroidResourceManager;
import me.veldabex.boatpilot.core.helpers.ResourceManager;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

@dagger.Module
public class BoatpilotModule {

    private final Application application;

    public BoatpilotModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application application() {
        return application;
    }

    @Provides
    @Singleton
    public Resources resources() {
        return application.getResources();
    }

    /**
     * Takes its Context from context() below, which is the Application, so the assets come from
     * the application context.
     */
    @Provides
    @Singleton
    public AssetManager assetManager(Context applicationContext) {
        return applicationContext.getAssets();
    }

    @Provides
    @Singleton
    public SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }


    /**
     * This method provides global event bus
     */
    @Provides
    @Singleton
    public Bus bus() {
        // Otto's default Bus requires posting on the main thread. This subclass posts directly
        // when already on that thread and otherwise queues the event to the main looper, where the
        // nested post call takes the first branch. Events from other threads are therefore
        // delivered later, after whatever is already queued there.
        return new Bus() {
            private final Handler mainThread = new Handler(Looper.getMainLooper());

            @Override
            public void post(final Object event) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    super.post(event);
                } else {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            post(event);
                        }
                    });
                }
            }
        };
    }

    @Provides
    @Singleton
    public Context context() {
        return application;
    }


    @Provides
    @Singleton
    Gson provideGson() {
        return new GsonBuilder()
                .setDateFormat("EEE, d MMM yyyy HH:mm:ss Z")
                .create();
    }

    @Provides
    @Singleton
    ZoomLevelHelper zoomLevelHelper(Context context) {
        return new ZoomLevelHelper(context);
    }

    @Provides
    @Singleton
    protected ResourceManager provideResourceManager(AndroidResourceManager resourceManager) {
        return resourceManager;
    }

}
