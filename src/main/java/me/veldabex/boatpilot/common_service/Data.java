/*
 * Builds, once per service process, the CommonService's preferences, bundled databases, search
 * index, HTTP API and components, and hands them out through a single instance that every
 * component reads. init must run first: the constructor prepares the shared resources,
 * createComponents builds the components in dependency order, and start and stop bring the data
 * flow up and down. Device and boatgod readings of location, heading and speed meet in
 * combinedDataListener, which turns them into combined packets for the SensorQueueMultiplexer and
 * lets a recent boatgod reading hold back the device's own. It also keeps what the UI process
 * sends it, such as the auth token and visible activities, and writes report tasks to disk.
 */
package me.veldabex.boatpilot.common_service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.veldabex.boatpilot.BuildConfig;
import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.common_service.boatgod.Boatgod;
import me.veldabex.boatpilot.common_service.boatgod.SensorQueueMultiplexer;
import me.veldabex.boatpilot.common_service.keeper.Keeper2;
import me.veldabex.boatpilot.common_service.location_analysis.LocationAnalysisDbHelper;
import me.veldabex.boatpilot.common_service.maps.MapsDownload;
import me.veldabex.boatpilot.common_service.misc.AssetsInitializationHelper;
import me.veldabex.boatpilot.common_service.misc.BoatgodInfo;
import me.veldabex.boatpilot.common_service.misc.CommonServiceController;
import me.veldabex.boatpilot.common_service.misc.ConnectivityObserver;
import me.veldabex.boatpilot.common_service.misc.FusedLocation;
import me.veldabex.boatpilot.common_service.misc.Notifications;
import me.veldabex.boatpilot.common_service.misc.SensorAvailability;
import me.veldabex.boatpilot.common_service.misc.ServiceNotification;
import me.veldabex.boatpilot.common_service.misc.ServiceRequestManager;
import me.veldabex.boatpilot.common_service.misc.StaticNotification;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.PGN;
import me.veldabex.boatpilot.common_service.misc.shared.ReportType;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.tracker.Tracker2;
import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.MediaDbHelper;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.core.domain.TracksDbHelperSvc;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.core.helpers.PreferencesHolder;
import me.veldabex.boatpilot.core.network.AuthorizationInterceptor;
import me.veldabex.boatpilot.core.network.CommonServiceAuthorizationInterceptor;
import me.veldabex.boatpilot.di.BoatpilotApiModule;
import me.veldabex.boatpilot.di.NetworkModule;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.screens.boadgodpurchase.BoatgodPurchase;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;
import me.veldabex.boatpilot.userdata.UserDataTools;

import okhttp3.OkHttpClient;

import org.oscim.core.GeoPoint;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide state of CommonService: builds the service's components in its own process and
 * holds what they share.
 */
public class Data {
    private static final String TAG = "BoatpilotCommonService";

    public static final String CFG_BOATGOD_LAST_STATE = "boatgod_last_state";
    public static final String CFG_DOWNLOAD_VIA_CELLULAR = "download_via_cellular";
    public static final String CFG_LAST_KEEPER_CONFIG_NAME = "last_keeper_config_name";
    public static final String CFG_LAST_KEEPER_SENSORS = "last_keeper_sensors";
    public static final String CFG_LAST_SERVICE_RUN = "last_service_run";
    // LocationAnalysisTask writes these two keys through the default preferences.
    public static final String CFG_LA_EXCLUDE_MARGIN_M = "stay_exclude_margin_m";
    public static final String CFG_LA_LAST_TRIGGER_TIME = "last_trigger_time";
    /**
     * These three keys are read and written only by the boatgod setting methods of this class.
     */
    private static final String CFG_BOATGOD_HOST = "boatgod_host";
    private static final String CFG_BOATGOD_PORT = "boatgod_port";
    private static final String CFG_BOATGOD_NEED_CONNECT = "boatgod_need_connect";

    /**
     * Starting "attempts" count written into every new report task.
     */
    private static final int REPORT_ATTEMPTS = 10;
    // A boatgod reading keeps the device's own reading of the same kind out for this long.
    private static final long BOATGOD_PRIORITY_MS = 5000;
    private static final String LANDMARKS_DB_PASSWORD = "YOUR_DATABASE_KEY";

    /**
     * Null until init runs; volatile so a thread calling getInstance sees the reference once init
     * has assigned it.
     */
    private static volatile Data instance;

    public final CommonService context;
    public final Configuration configuration;
    public final SharedPreferences servicePreferences;
    public final CommonServiceController serviceController;
    /**
     * Cached pool that starts threads on demand. The SensorQueueMultiplexer gets it too, and once
     * stop has shut it down, new tasks submitted to it are rejected.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final File reportsDirectory;
    /**
     * Used here only for the random suffix of report file names.
     */
    public final Random rnd = new Random();
    public final LandmarksDBHelper landmarksDBHelper;
    public final MediaDbHelper mediaDbHelper;
    public final LocalDbHelper localDbHelper;
    public final LocationAnalysisDbHelper locationAnalysisDbHelper;
    public final UserDataTools userDataTools;
    public final BoatpilotAPI boatpilotApi;
    public final ServiceRequestManager requestManager = new ServiceRequestManager();
    /**
     * The components from here down are assigned in createComponents, so they are null from the
     * constructor until that call finishes.
     */
    public ConnectivityObserver connectivityObserver;
    public StaticNotification staticNotification;
    public Notifications notifications;
    public FusedLocation fusedLocation;
    public Boatgod boatgod;
    public SensorAvailability sensorAvailability;
    public SensorQueueMultiplexer sensorQueueMultiplexer;
    public Tracker2 tracker;
    public Keeper2 keeper;
    public MapsDownload mapsDownload;
    public ServiceNotification serviceNotification;
    /**
     * Computed once at construction: true only when the PowerManager is available and the package
     * is not exempt from battery optimizations.
     */
    public boolean shouldRequestDisableOptimizations;

    // The userdata files are written in the form UserDataTools reads them back: a plain Gson.
    private final Gson gson = new Gson();
    /**
     * Holds class names from updateActivityState; every access locks on the set itself.
     */
    private final HashSet<String> visibleActivities = new HashSet<>();
    /**
     * Time in ms of the last boatgod reading of each kind: index 0 heading, 1 location, 2 COG/SOG.
     * It is zero until the first one, so device readings pass from the start. It is accessed only
     * under its own lock.
     */
    private final long[] lastBoatgodReading = new long[3];
    /**
     * Written by combinedDataListener on the caller's thread and read from others, hence volatile.
     */
    private volatile GeoPoint lastCombinedLocation;
    private volatile byte[] lastCombinedLocationPacket;
    /**
     * Null means signed out.
     */
    private volatile String firebaseAuthToken;
    private volatile BoatgodInfo lastBoatgodFound;

    /**
     * instance is assigned before createComponents, so components that call getInstance while
     * being built get this object rather than null. A second call builds everything anew and
     * replaces the instance.
     */
    public static void init(CommonService service) {
        instance = new Data(service);
        instance.createComponents();
    }

    public static Data getInstance() {
        return instance;
    }

    private Data(CommonService service) {
        context = service;
        serviceController = service;
        configuration = new Configuration(service.getApplication());
        // The same file the UI process reads as its default preferences.
        servicePreferences = PreferenceManager.getDefaultSharedPreferences(service);
        PreferencesHolder.init(servicePreferences);
        reportsDirectory = configuration.getReportsDirectory();
        // mkdirs returns false for an existing directory too; the result is not checked.
        reportsDirectory.mkdirs();
        // The bundled databases must be in place before their helpers open them.
        new AssetsInitializationHelper(service, configuration).initAssets();
        landmarksDBHelper = new LandmarksDBHelper(service, configuration.getLandmarksDatabaseFile(), LANDMARKS_DB_PASSWORD);
        mediaDbHelper = new MediaDbHelper(service, configuration.getMediaDatabaseFile());
        localDbHelper = new LocalDbHelper(service, configuration);
        // Built on landmarksDBHelper, so it must come after it.
        locationAnalysisDbHelper = new LocationAnalysisDbHelper(landmarksDBHelper);
        userDataTools = new UserDataTools(configuration);
        SearchIndexer.init(service, landmarksDBHelper, servicePreferences);
        // Tables are set up before indexing. When the index version has changed, every region is
        // reindexed right here, before the service's components exist.
        SearchIndexer.getInstance().setupTables();
        if (SearchIndexer.getInstance().isIndexVersionChanged()) SearchIndexer.getInstance().makeIndexForAllRegions();
        MapsRepository.init(localDbHelper.getMapEntityDao());

        // Starts from the UI's client, so its settings and other interceptors carry over.
        OkHttpClient.Builder http = new NetworkModule().okHttpClient().newBuilder();
        // The UI's interceptor asks Firebase, which lives in the UI process; this one uses the token the UI sends.
        http.interceptors().removeIf(interceptor -> interceptor instanceof AuthorizationInterceptor);
        boatpilotApi = new Retrofit.Builder()
                .baseUrl(BoatpilotApiModule.baseUrl())
                .addConverterFactory(GsonConverterFactory.create(BoatpilotApiModule.gson()))
                .client(http.addInterceptor(new CommonServiceAuthorizationInterceptor()).build())
                .build()
                .create(BoatpilotAPI.class);

        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        shouldRequestDisableOptimizations = powerManager != null && !powerManager.isIgnoringBatteryOptimizations(service.getPackageName());
    }

    // Each component reads the ones built before it from this object.
    private void createComponents() {
        TracksDbHelperSvc.init(this, configuration);
        connectivityObserver = new ConnectivityObserver(this);
        staticNotification = new StaticNotification(this);
        notifications = new Notifications(this);
        fusedLocation = new FusedLocation(context, this);
        boatgod = new Boatgod(this);
        // The listener forwards to sensorQueueMultiplexer, which is assigned two lines below;
        // boatgod.start() is called only from start().
        boatgod.addListener(this::combinedDataListener);
        sensorAvailability = new SensorAvailability(this);
        // The multiplexer takes the boatgod, controller, availability and shared executor built
        // above.
        sensorQueueMultiplexer = new SensorQueueMultiplexer(boatgod, serviceController, sensorAvailability, executor);
        tracker = new Tracker2(this);
        keeper = new Keeper2(this);
        mapsDownload = new MapsDownload(this);
        serviceNotification = new ServiceNotification(this);
    }

    /**
     * Needs the components from createComponents; the receiver for location changes is registered
     * last.
     */
    public void start() {
        boatgod.start();
        sensorQueueMultiplexer.start();
        fusedLocation.setupLocationChangedReceiver();
    }

    public void stop() {
        // Sources and their consumers are stopped first. The tracker is flushed and the executor
        // shut down last, and shutdown still lets tasks already queued finish.
        connectivityObserver.stop();
        sensorQueueMultiplexer.stop();
        fusedLocation.removeLocationUpdates();
        // Any exception from unregistering is swallowed, so the flush and shutdown below always
        // run.
        try {
            fusedLocation.unregisterLocationChangedReceiver();
        } catch (Exception ignored) {
        }
        tracker.flushData();
        executor.shutdown();
    }

    public Gson gson() {
        return gson;
    }

    /**
     * Returns a new client on every call, with 5-second connect and read timeouts and none of the
     * interceptors of boatpilotApi's client.
     */
    public OkHttpClient createBoatgodApiOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    public Pair<String, Integer> getBoatgodSettings() {
        // Falls back to the BuildConfig host and port when nothing has been saved.
        return new Pair<>(servicePreferences.getString(CFG_BOATGOD_HOST, BuildConfig.DEFAULT_BOATGOD_HOST),
                servicePreferences.getInt(CFG_BOATGOD_PORT, BuildConfig.DEFAULT_BOATGOD_PORT));
    }

    public void saveBoatgodSettings(String host, int port) {
        // apply updates the in-memory values at once and writes the file in the background, so
        // getBoatgodSettings sees the change immediately.
        servicePreferences.edit().putString(CFG_BOATGOD_HOST, host).putInt(CFG_BOATGOD_PORT, port).apply();
    }

    public boolean isBoatgodNeedConnect() {
        // False until setBoatgodNeedConnect has stored a value.
        return servicePreferences.getBoolean(CFG_BOATGOD_NEED_CONNECT, false);
    }

    public void setBoatgodNeedConnect(boolean needConnect) {
        servicePreferences.edit().putBoolean(CFG_BOATGOD_NEED_CONNECT, needConnect).apply();
    }

    public boolean isBoatgodHasPro() {
        // Written by the UI process's billing (InappManager): MODE_MULTI_PROCESS re-reads the file if it changed on disk.
        return context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_MULTI_PROCESS)
                .getLong(BoatgodPurchase.SUBSCRIPTION_TILL, 0) > System.currentTimeMillis();
    }

    public BoatgodInfo getLastBoatgodFound() {
        return lastBoatgodFound;
    }

    public void setLastBoatgodFound(BoatgodInfo boatgodInfo) {
        lastBoatgodFound = boatgodInfo;
    }

    public boolean isFirebaseSignedIn() {
        // setFirebaseAuthToken(null) therefore counts as signing out.
        return firebaseAuthToken != null;
    }

    public String getFirebaseAuthToken() {
        return firebaseAuthToken;
    }

    public void setFirebaseAuthToken(String token) {
        firebaseAuthToken = token;
    }

    /**
     * Turns device (negative PGN) and boatgod readings of location, heading and speed into the
     * combined packets 1000..1002 (the reading followed by its DataSource id); boatgod wins.
     */
    public void combinedDataListener(int src, int pgn, byte[] payload) {
        // Device readings arrive with negative PGNs, so the absolute value picks the kind: 0
        // heading, 1 location, 2 COG/SOG. Any other PGN is ignored.
        int abs = Math.abs(pgn);
        int kind = abs == PGN.BOATGOD_HEADING ? 0 : abs == PGN.BOATGOD_LOCATION ? 1 : abs == PGN.BOATGOD_COGSOG ? 2 : -1;
        boolean fromBoatgod = pgn > 0;
        // Minimum payload lengths are 8 bytes for a location, 6 for a boatgod COG/SOG (SOG sits at
        // bytes 4..5) and 3 for everything else; shorter or null payloads are dropped.
        if (kind < 0 || payload == null || payload.length < (kind == 1 ? 8 : fromBoatgod && kind == 2 ? 6 : 3)) {
            return;
        }
        // Location packets hold 8 bytes of position plus the source byte; the others hold 3 bytes
        // plus the source byte.
        ByteBuffer packet = ByteBuffer.allocate(kind == 1 ? 9 : 4).order(ByteOrder.LITTLE_ENDIAN);
        if (kind == 2 && fromBoatgod) {
            // COG/SOG: sid, reference, COG, SOG -> sid, SOG
            packet.put(payload[0]).put(payload, 4, 2);
        } else {
            // Other readings keep their leading 8 (location) or 3 bytes unchanged.
            packet.put(payload, 0, kind == 1 ? 8 : 3);
        }
        // The last byte tells which source produced the reading.
        packet.put(fromBoatgod ? DataSource.BOATGOD.id : DataSource.NATIVE.id);
        GeoPoint location = null;
        if (kind == 1) {
            // Absolute little-endian reads of the two ints at offsets 0 and 4, in units of 1e-7
            // degrees: an int of 597000000 gives 59.7.
            double lat = packet.getInt(0) * 1e-7, lon = packet.getInt(4) * 1e-7;
            // Checked before the priority step, so an out-of-range boatgod location is neither
            // forwarded nor counted as a recent boatgod reading.
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                return;
            }
            location = new GeoPoint(lat, lon);
        }
        synchronized (lastBoatgodReading) {
            long now = System.currentTimeMillis();
            if (fromBoatgod) {
                // Example: after a boatgod heading at t=10000, a device heading at 13000 is
                // dropped (3000 < 5000), while one at 15000 passes.
                lastBoatgodReading[kind] = now;
            } else if (now - lastBoatgodReading[kind] < BOATGOD_PRIORITY_MS) {
                return;
            }
        }
        // Only forwarded locations are kept, so forceLastCombinedLocation resends one that passed
        // the priority rule.
        if (location != null) {
            lastCombinedLocation = location;
            lastCombinedLocationPacket = packet.array();
        }
        // The kind is added to COMBINED_HEADING, so heading, location and COG/SOG go out as three
        // consecutive PGNs; the packet keeps the caller's src.
        sensorQueueMultiplexer.addPacket(src, PGN.COMBINED_HEADING + kind, packet.array());
    }

    public GeoPoint getLastCombinedLocation() {
        return lastCombinedLocation;
    }

    public void forceLastCombinedLocation() {
        // Read once into a local, since another thread may replace the field between the check and
        // the send.
        byte[] packet = lastCombinedLocationPacket;
        if (packet != null) {
            // Sent with SRC_NONE and without the boatgod priority check; nothing is sent before
            // the first forwarded location.
            sensorQueueMultiplexer.addPacket(PGN.SRC_NONE, PGN.COMBINED_LOCATION, packet);
        }
    }

    public void updateLocationSourcesStatus() {
        Bundle bundle = new Bundle();
        // Only the device GNSS state is reported, under the key "native".
        bundle.putBoolean("native", fusedLocation.isGnssStarted);
        serviceController.serviceEvent(ServiceEvent.Type.LOCATION_SOURCES_STATUS, bundle);
    }

    /**
     * Keeps the class names of the client's resumed activities (ACTIVITY_STATE requests).
     */
    public void updateActivityState(Bundle bundle) {
        synchronized (visibleActivities) {
            // A class shown twice is stored once, so the first "visible": false for it removes it.
            if (bundle.getBoolean("visible")) {
                visibleActivities.add(bundle.getString("class"));
            } else {
                visibleActivities.remove(bundle.getString("class"));
            }
        }
    }

    public boolean isApplicationVisible() {
        synchronized (visibleActivities) {
            // True while at least one reported activity is visible.
            return !visibleActivities.isEmpty();
        }
    }

    public boolean isMapActivityVisible() {
        synchronized (visibleActivities) {
            return visibleActivities.contains(MapActivity.class.getName());
        }
    }

    /**
     * Queues a SEND_REPORT request (report_type, text) as a reports/*.task file for SendReportsTask.
     */
    public void saveReport(Bundle bundle) {
        JsonObject task = new JsonObject();
        // The bundle must hold a ReportType under report_type; otherwise the cast fails.
        task.addProperty("type", ((ReportType) bundle.getSerializable("report_type")).name());
        task.addProperty("attempts", REPORT_ATTEMPTS);
        // The text must be JSON: it is parsed into a tree and nested under "report", and invalid
        // text makes the parser throw before any file is written.
        task.add("report", new JsonParser().parse(bundle.getString("text")));
        // Name example: a ms time of 12345 and a random 42 give "12345-42.task". The random part,
        // 0..999, separates reports saved in the same millisecond.
        saveReportTask(task, System.currentTimeMillis() + "-" + rnd.nextInt(1000) + ".task");
    }

    /**
     * Written under a temporary name first, so SendReportsTask never reads a partial file.
     */
    public void saveReportTask(JsonObject task, String fileName) {
        File temp = new File(reportsDirectory, fileName + ".tmp");
        try (Writer writer = new FileWriter(temp)) {
            // The write goes to the .tmp file; on any failure the error is logged and the task is
            // dropped.
            gson.toJson(task, writer);
        } catch (Exception e) {
            Log.e(TAG, "saveReportTask(" + fileName + ")", e);
            return;
        }
        temp.renameTo(new File(reportsDirectory, fileName));
    }
}
