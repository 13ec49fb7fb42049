package me.veldabex.boatpilot.common_service.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import me.veldabex.boatpilot.common_service.CommonService;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.maps.shared.MapsDownloadCommand;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.server.ApiStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MapsDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<Bundle> states = new CopyOnWriteArrayList<>();
    private ApiStandIn server;
    private ServiceController<CommonService> service;

    @After
    public void stop() {
        service.destroy();
        server.stop();
        for (String key : new String[]{"boatpilot.api.url", "boatpilot.regions.url", "boatpilot.regions.send.ms"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void regionIsDownloadedPausedResumedMergedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = new File(folder.getRoot(), "maps"), region = new File(storage, "mallorca");
        region.mkdirs();
        Files.writeString(new File(storage, "regions-ext.json").toPath(), "{\"regions\": [{\"id\": \"mallorca\", \"name\": \"Mallorca\","
                + " \"description\": \"\", \"release_date\": \"Mon, 01 Jan 2024 00:00:00 GMT\", \"update_date\": \"Mon, 01 Jan 2024 00:00:00 GMT\","
                + " \"start\": [39.57, 2.65], \"bbox\": [[2.3, 39.25], [3.5, 40.0]]}]}");
        // a region archive's files, from the bundled map and databases
        String[][] files = {{"palma.map", "region.map", null},
                {"landmarks-light.sqlite", "landmarks.sqlite", "DELETE FROM landmarks; INSERT INTO landmarks (id, title, type, lat, lon, isDeleted, region_id)"
                        + " VALUES ('mallorca-1', 'Port de Sóller', 'ACHBRT', 39.796, 2.694, 0, 'mallorca')"},
                {"media-light.sqlite", "media.sqlite", "INSERT INTO photoblobs (id, photo, region_id) VALUES ('mallorca-photo-1', x'FFD8FFD9', 'mallorca')"}};
        for (String[] file : files) {
            File target = new File(region, file[1]);
            Files.copy(app.getAssets().open(file[0]), target.toPath());
            if (file[2] != null) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null, 0);
                for (String sql : file[2].split("; ")) db.execSQL(sql);
                db.close();
            }
        }
        server = new ApiStandIn(new InetSocketAddress("127.0.0.1", 0), folder.getRoot());
        String base = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("boatpilot.api.url", base + "api/");
        System.setProperty("boatpilot.regions.url", base + "maps/regions/regions-ext.json");
        System.setProperty("boatpilot.regions.send.ms", "1000");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service = Robolectric.buildService(CommonService.class).create();
        network.getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommonService.class), service.get().onBind(null));
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.STARTED);
        CommonServiceClient.init(app);
        CommonServiceClient.getInstance().executor = Executors.newSingleThreadExecutor();
        CommonServiceClient.getInstance().serviceEvent.addListener(ProcessLifecycleOwner.get(), event -> {
            if (event.eventType == ServiceEvent.Type.MAPS_DOWNLOAD_STATE) states.add(event.params);
        });
        // the service's hourly task fetches the catalogue when it starts
        MapEntity map = await(() -> MapsRepository.getInstance().getMap("mallorca"));
        assertEquals(MapEntity.Status.READY, map.status);
        File archive = map.getTempMapFile();

        command(MapsDownloadCommand.START);
        await(() -> archive.length() > 0 ? archive : null);
        command(MapsDownloadCommand.PAUSE);
        await(() -> MapsRepository.getInstance().getMap("mallorca").status == MapEntity.Status.PAUSE ? map : null);
        long partial = archive.length();
        assertTrue(partial > 0 && partial < new File(storage, "mallorca.zip").length());
        command(MapsDownloadCommand.START);
        await(() -> event("downloaded"));

        Data data = Data.getInstance();
        assertEquals(MapEntity.Status.DOWNLOADED, MapsRepository.getInstance().getMap("mallorca").status);
        File mapFile = new File(data.configuration.getMapsDirectory(), "mallorca.map");
        assertEquals(262, mapFile.length());
        assertEquals("Port de Sóller", data.landmarksDBHelper.getLandmarkDao().queryForId("mallorca-1").getTitle());
        assertNotNull(data.mediaDbHelper.getPhotoblobDao().queryForId("mallorca-photo-1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Map downloaded: Mallorca".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().orElse(null));

        command(MapsDownloadCommand.DELETE);
        await(() -> event("deleted"));
        assertFalse(mapFile.exists());
        assertNull(data.landmarksDBHelper.getLandmarkDao().queryForId("mallorca-1"));
    }

    private void command(MapsDownloadCommand command) {
        Bundle params = new Bundle();
        params.putSerializable("command", command);
        params.putString("map_id", "mallorca");
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.MAPS_COMMAND, params);
    }

    private Bundle event(String key) {
        return states.stream().filter(state -> state.containsKey(key)).findFirst().orElse(null);
    }

    private <T> T await(Supplier<T> condition) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 1000 && (value = condition.get()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(value);
        return value;
    }
}
