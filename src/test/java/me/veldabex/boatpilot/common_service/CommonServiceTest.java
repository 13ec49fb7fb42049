/*
 * Robolectric tests that run the app's common service against a local server rooted in a temporary
 * folder. Each test starts the server, then the host, and afterwards destroys the service before
 * stopping the server. The first test sends a settings request through the bound client and waits
 * for the matching event. The second seeds landmarks on the server and locally, runs one landmark
 * sync directly, and checks both sides.
 */
package me.veldabex.boatpilot.common_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.common_service.tasks.SyncLandmarksTask;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class CommonServiceTest {
    /**
     * A fresh folder for each test, deleted afterwards, so server data does not carry from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiStandIn server;

    private AppHost host;

    @Before
    public void start() throws Exception {
        server = AppHost.server(folder.getRoot());
        host = new AppHost();
    }

    @After
    public void stop() {
        // The service is shut down before the server it talks to.
        host.service.destroy();
        server.stop();
    }

    @Test
    public void boundClientReceivesTheEventAnsweringItsRequest() throws Exception {
        CommonServiceClient client = CommonServiceClient.getInstance();
        // one sending thread keeps the connect message ahead of the request
        client.executor = Executors.newSingleThreadExecutor();
        List<ServiceEvent> answers = new ArrayList<>();
        // Only BOATGOD_SETTINGS events are kept, and the listener lives as long as the process
        // lifecycle owner.
        client.serviceEvent.addListener(ProcessLifecycleOwner.get(), event -> {
            if (event.eventType == ServiceEvent.Type.BOATGOD_SETTINGS) answers.add(event);
        });

        Bundle settings = new Bundle();
        settings.putString("host", "boatgod.local");
        settings.putInt("port", 1457);
        client.serviceRequest(ServiceRequest.Type.BOATGOD_SETTINGS, settings);
        // Polls up to 500 times, with a 10 ms sleep each time: idling delivers messages posted to
        // the main looper, and the sleep gives the sending executor time to work. If nothing
        // arrives, answers.get(0) below throws instead of an assertion failing.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // param takes a default, so a missing key yields "", 0 or false and the assertion fails.
        assertEquals("boatgod.local", answers.get(0).param("host", ""));
        assertEquals(1457, answers.get(0).param("port", 0));
        assertTrue(answers.get(0).param("updated", false));
    }

    @Test
    public void syncLandmarksPushesAppEditsAndPullsServerAdditions() throws Exception {
        Data data = Data.getInstance();
        // Both regions are stored as downloaded, so the sync covers them.
        for (String region : new String[] {"palma", "cabrera"}) {
            MapEntity map = new MapEntity();
            map.id = region;
            map.name = region;
            map.status = MapEntity.Status.DOWNLOADED;
            MapsRepository.getInstance().updateMap(map);
        }
        // another user adds a landmark on the server, in a downloaded region that holds none yet
        data.setFirebaseAuthToken("token-of-another-user");
        // Written under the other user's token, so the server records it as someone else's
        // addition.
        data.boatpilotApi.putLandmark_c(new Landmark("added-on-server", "ACHBRT", new GeoPoint(39.15, 2.93),
                "Cabrera harbour", "", "cabrera"), "added-on-server").execute();
        // The token is switched back before any local change, so the sync below runs as this user.
        data.setFirebaseAuthToken("token-of-this-user");
        LandmarkDao landmarks = data.landmarksDBHelper.getLandmarkDao();
        Landmark edited = landmarks.queryForId("demo-palma-1");
        edited.setTitle("Club de Mar, new pontoon");
        // Clearing the synced flag marks the edit for upload; the isSynced check afterwards shows
        // the sync sent it.
        edited.setSynced(false);
        landmarks.createOrUpdate(edited);

        // the service ran its first sync when it started; a landmark edit forces the next
        SyncLandmarksTask.forceLaunch();
        new SyncLandmarksTask().execute();

        assertTrue(landmarks.queryForId("demo-palma-1").isSynced());
        assertEquals("Cabrera harbour", landmarks.queryForId("added-on-server").getTitle());
        // Asks the server for palma's landmarks to confirm the edited title reached it.
        List<Landmark> onServer = data.boatpilotApi.getLandmarks_c(0, "palma").execute().body();
        assertTrue(onServer.stream().anyMatch(l -> "Club de Mar, new pontoon".equals(l.getTitle())));
    }
}
