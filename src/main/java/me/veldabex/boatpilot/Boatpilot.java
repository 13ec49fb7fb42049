/*
 * Sets up the app process when Android starts it. onCreate checks the current process name and
 * does the full setup only in the ":BoatpilotApp" process; any other process just logs. That setup
 * injects this object's fields, starts the helper singletons, initializes Fresco, starts
 * CommonService and connects its client. A static weak reference to the instance lets
 * applicationComponent() build the Dagger component lazily, at most once, from any caller.
 */
package me.veldabex.boatpilot;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.common_service.CommonService;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.core.helpers.PreferencesHolder;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.core.helpers.Utils;
import me.veldabex.boatpilot.di.AnalyticsModule;
import me.veldabex.boatpilot.di.BoatpilotComponent;
import me.veldabex.boatpilot.di.BoatpilotModule;
import me.veldabex.boatpilot.di.DaggerBoatpilotComponent;
import me.veldabex.boatpilot.di.DaoModule;

import okhttp3.OkHttpClient;

public class Boatpilot extends Application {

    public static final String SETTING_SCALE = "scale";
    /**
     * Assigned in the constructor; getInstance() dereferences it directly, so calling it before
     * any Boatpilot exists throws NullPointerException.
     */
    private static WeakReference<Boatpilot> instance;
    /**
     * Read from Settings.Secure in onCreate, so it stays null in non-app processes and until that
     * line runs.
     */
    public static String ANDROID_ID;
    @Inject
    SharedPreferences preferences;
    @Inject
    OkHttpClient mOkHttpClient;

    /**
     * Holds the component once built and also serves as the lock for applicationComponent().
     */
    private final AtomicReference<BoatpilotComponent> applicationComponent = new AtomicReference<>();

    public Boatpilot() {
        // Set before onCreate so that applicationComponent() can already resolve the instance
        // during onCreate.
        instance = new WeakReference<>(this);
        for (int i = 0; i < 10; i++)
            Log.d("BoatpilotCommonService", "!!!BOATPILOT START!!!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BoatpilotCommonService", "Created of process " + Utils.getProcessName());
        // For example, with package "a.b" only the process named "a.b:BoatpilotApp" runs the block
        // below.
        if (Utils.getProcessName().equals(getPackageName() + ":BoatpilotApp")) {
            // Must come before PreferencesHolder.init, because the preferences field stays null
            // until injection fills it.
            applicationComponent().inject(this);
            PreferencesHolder.init(preferences);
            // The returned value is discarded, so this call only makes the component provide its
            // analytics object.
            applicationComponent().analytics();
            Syslog.init(this, applicationComponent().configuration());
            SearchIndexer.init(this, applicationComponent().landmarksDbHelper(), applicationComponent().preferences());
            MapsRepository.init(applicationComponent().localDbHelper().getMapEntityDao());
            FBA.init(getApplicationContext());
            ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            initFresco();
            // startService can throw IllegalStateException when the app may not start services; it
            // is swallowed so CommonServiceClient.init and the start log still run.
            try {
                startService(new Intent(this, CommonService.class));
            } catch (IllegalStateException ex) {
                // ignored
            }
            CommonServiceClient.init(this);
            Syslog.i("Boatpilot start");
        } else {
            Log.d("app", "Boatpilot common service start");
        }
    }

    private void initFresco() {
            // Gives Fresco a newly built OkHttpClient rather than the injected mOkHttpClient
            // field.
            Fresco.initialize(this, OkHttpImagePipelineConfigFactory
                    .newBuilder(this, new OkHttpClient.Builder().build())
                    .build());
        }

    private static void logFresco(String msg) {
        Log.d("fresco", msg);
    }

    public static Boatpilot getInstance() {
        return instance.get();
    }

    public static BoatpilotComponent applicationComponent() {
        Boatpilot application = getInstance();
        // Locking makes the null check and the build happen as one step, so two threads racing
        // here still get a single shared component.
        synchronized (application.applicationComponent) {
            BoatpilotComponent applicationComponent = application.applicationComponent.get();
            if (applicationComponent == null) {
                applicationComponent = DaggerBoatpilotComponent.builder()
                        .boatpilotModule(new BoatpilotModule(application))
                        .daoModule(new DaoModule())
                        .analyticsModule(new AnalyticsModule())
                        .build();
                application.applicationComponent.set(applicationComponent);
            }
            return applicationComponent;
        }
    }
}
