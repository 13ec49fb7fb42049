package me.veldabex.boatpilot.screens.landmark.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.nio.file.Files;

import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.common_service.tasks.SendReportsTask;
import me.veldabex.boatpilot.common_service.tasks.SyncLandmarksCommentsTask;
import me.veldabex.boatpilot.common_service.tasks.SyncLandmarksPhotosTask;
import me.veldabex.boatpilot.common_service.tasks.SyncLandmarksTask;
import me.veldabex.boatpilot.core.domain.entity.Comment;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.domain.entity.PhotoBlob;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.di.BoatpilotApiModule;
import me.veldabex.boatpilot.di.BoatpilotComponent;
import me.veldabex.boatpilot.map.VtmMapView;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.LandmarkLayer2;
import me.veldabex.boatpilot.map.lightbox2.Lightbox2Activity;
import me.veldabex.boatpilot.screens.landmark.LandmarkUi;
import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class LandmarkDetailsJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Both fields are set by open; the helpers and the assertions use them afterwards.
     */
    private LandmarkUi ui;
    private Landmark landmark;

    /** Starts the app, signed in, on a deep link to a landmark of the user's making. */
    private void open() throws Exception {
        ui = new LandmarkUi();
        // "HRBFAC" is passed as the landmark's type, and "palma" as its map id.
        landmark = new Landmark("test-berth", "HRBFAC", new GeoPoint(39.56, 2.63), "Visitors' berth", "Ask for the night rate", "palma");
        // The tags supply the phone, the website and the services that the details test expects to
        // see on screen.
        landmark.tags = "{\"contact_info\":{\"phones\":[\"+34 971 000 001\"],\"website\":\"https://berth.example\"},\"services\":[\"water\",\"wifi\"]}";
        // The landmark is stored before start, so the deep link's id resolves.
        Boatpilot.applicationComponent().landmarks().createOrUpdate(landmark);
        ui.start("boatpilot://landmark?id=test-berth");
    }

    private File jpeg() throws Exception {
        // TemporaryFolder.newFile throws if the file already exists, so this helper can run only
        // once per test.
        File jpeg = folder.newFile("berth.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A blank 640 by 480 bitmap is compressed as a JPEG at quality 90.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return jpeg;
    }

    /**
     * Runs landmarks, then photos, then comments sync, each on the test thread, in the order the
     * service's tick is stood in for.
     */
    private static void sync() {
        new SyncLandmarksTask().execute();
        new SyncLandmarksPhotosTask().execute();
        new SyncLandmarksCommentsTask().execute();
    }

    private void menu(int item) throws Exception {
        ui.host.activity.get().findViewById(R.id.menu_button).performClick();
        ui.click(ui.host.app.getString(item));
        ui.passGate();
    }

    @Test
    public void deepLinkShowsTheLandmarkDetails() throws Exception {
        open();
        String screen = ui.host.dump();
        // Title, description, phone, website and the services header must all be in one dump of
        // the screen.
        for (String shown : new String[]{"Visitors' berth", "Ask for the night rate", "+34 971 000 001",
                "https://berth.example", ui.host.app.getString(R.string.landmark_details_services_header)}) {
            assertTrue(shown + "\n" + screen, screen.contains(shown));
        }
        ui.host.close();
    }

    @Test
    public void commentAddedFromTheMenuShowsInTheDetails() throws Exception {
        open();
        menu(R.string.add_comment);
        ((EditText) ui.find(R.id.comment)).setText("Fuel dock closes at 18:00");
        RecyclerView details = (RecyclerView) ui.host.activity.get().findViewById(R.id.contentView);
        // The count is taken before Add, so the wait below notices the reload.
        int items = details.getAdapter().getItemCount();
        ui.click(ui.host.app.getString(R.string.add));
        // the details reload off the main thread once the comment is stored
        ui.host.waitFor(10, () -> details.getAdapter().getItemCount() > items);
        // The new comment is the landmark's only comment, so it is at index 0.
        assertEquals("Fuel dock closes at 18:00", Boatpilot.applicationComponent().comments().getCommentsForLandmark(landmark).get(0).getText());
        // Scrolling to the last item binds the new comment's row, so its text reaches the dump.
        details.scrollToPosition(details.getAdapter().getItemCount() - 1);
        ui.host.run(0.5);
        assertTrue(ui.host.dump(), ui.host.dump().contains("Fuel dock closes at 18:00"));
        ui.host.close();
    }

    @Test
    public void reportIsQueuedAndSentToTheServer() throws Exception {
        ApiStandIn server = AppHost.server(folder.getRoot());
        open();
        menu(R.string.landmark_submit_report);
        ((EditText) ui.find(R.id.etDescription)).setText("The berth was removed in 2023");
        ui.click(ui.host.app.getString(R.string.report));
        ui.host.waitFor(10, () -> Data.getInstance().reportsDirectory.list((dir, name) -> name.endsWith(".task")).length > 0);
        // The directory must hold exactly one file, the queued report.
        assertEquals(1, Data.getInstance().reportsDirectory.listFiles().length);

        new SendReportsTask().execute();
        // The send removes the task file once the server has taken the report.
        assertEquals(0, Data.getInstance().reportsDirectory.listFiles().length);
        String store = Files.readString(new File(folder.getRoot(), "store.json").toPath());
        assertTrue(store, store.contains("The berth was removed in 2023") && store.contains("test-berth"));
        ui.host.close();
        server.stop();
        // Clearing the property keeps this server's address from carrying into later tests in the
        // same JVM.
        System.clearProperty("boatpilot.api.url");
    }

    @Test
    public void photoPickedFromTheGalleryIsStoredAndShownInTheGallery() throws Exception {
        ApiStandIn server = AppHost.server(folder.getRoot());
        open();
        ui.host.run(2);
        menu(R.string.add_photo);
        ui.click(ui.host.app.getString(R.string.from_gallery));
        ui.passGate();
        ShadowActivity map = shadowOf(ui.host.activity.get());
        ShadowActivity.IntentForResult pick = map.getNextStartedActivityForResult();
        // The gallery pick is answered with the JPEG's file URI.
        map.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        ui.host.waitFor(10, () -> !Boatpilot.applicationComponent().photos().getPhotoForLandmark(landmark).isEmpty());
        List<Photo> photos = Boatpilot.applicationComponent().photos().getPhotoForLandmark(landmark);
        assertEquals(1, photos.size());
        // The photo record must also have its image stored in the blob table.
        assertTrue(Boatpilot.applicationComponent().blobs().getBlob(photos.get(0)) != null);

        // the details show the new photo when opened again; a tap on it opens the gallery
        ui.host.activity.pause().stop().destroy();
        // Starts recorded before the relaunch are cleared, so follow picks up the gallery screen
        // opened by the tap.
        shadowOf(ui.host.app).clearNextStartedActivities();
        ui.host.launch("boatpilot://landmark?id=test-berth");
        ui.host.run(2);
        // The storage permission is granted before the tap on the photo.
        shadowOf(ui.host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ui.find(R.id.image).performClick();
        ui.host.run(1);
        assertTrue(ui.host.follow());
        ui.host.run(2);
        assertTrue(ui.host.activity.get() instanceof Lightbox2Activity);
        assertEquals(1, ((ViewGroup) ui.find(R.id.llGallery)).getChildCount());
        // A single photo shows as one gallery child and the counter reads 1 / 1.
        assertEquals("1 / 1", ((TextView) ui.find(R.id.tvPhotoCount)).getText().toString());
        ui.host.close();
        server.stop();
        System.clearProperty("boatpilot.api.url");
    }

    @Test
    public void landmarkPhotoAndCommentSyncBothWaysWhenSignedIn() throws Exception {
        ApiStandIn server = AppHost.server(folder.getRoot());
        // The palma map is marked as downloaded; the landmark, the photo's landmark and the
        // comment all belong to this map.
        MapEntity palma = new MapEntity();
        palma.id = "palma";
        palma.status = MapEntity.Status.DOWNLOADED;
        MapsRepository.getInstance().updateMap(palma);
        open();
        BoatpilotComponent app = Boatpilot.applicationComponent();
        PhotoBlob blob = new PhotoBlob();
        blob.setPhoto(Files.readAllBytes(jpeg().toPath()));
        app.blobs().create(blob);
        // The photo record refers to the blob by its id, which is also the .jpg name the store
        // must contain after sync.
        app.photos().create(new Photo(blob.getId(), "", "skipper", 0, landmark.getId(), "1"));
        app.comments().createOrUpdate(new Comment(landmark.getLocation(), "Quiet at night", landmark, "skipper", "palma"));
        // Asks the service, through the client, to react to a changed landmark.
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.LANDMARK_UPDATED);
        // the service lifts the sync tasks' throttles, the comments' last
        ui.host.waitFor(10, () -> !Data.getInstance().servicePreferences.contains(SyncLandmarksCommentsTask.class.getName() + ".CFG_NEXT_LAUNCH_AFTER"));
        sync(); // the service's next tick
        String store = Files.readString(new File(folder.getRoot(), "store.json").toPath());
        // One sync must bring the landmark's description, the comment and the photo file to the
        // server.
        assertTrue(store, store.contains("Ask for the night rate") && store.contains("Quiet at night") && store.contains(blob.getId() + ".jpg"));

        // Another user's token puts a new landmark straight on the server over HTTP, so the app
        // can only learn of it by syncing.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/rest/landmarks/from-server/").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Authorization", "Token another-user");
        put.setDoOutput(true);
        Landmark fromServer = new Landmark("from-server", "HRBFAC", new GeoPoint(39.561, 2.631), "Fuel pontoon", "", "palma");
        fromServer.tags = "{\"FUEL\": "; // cut short: saved as valid tags all the same
        put.getOutputStream().write(BoatpilotApiModule.gson().toJson(fromServer).getBytes());
        assertEquals(200, put.getResponseCode());
        SyncLandmarksTask.forceLaunch(); // five minutes later
        sync();
        // The pulled landmark's title is stored, and its broken tags come back as a JSON object.
        assertEquals("Fuel pontoon", app.landmarks().queryForId("from-server").getTitle());
        assertTrue(JsonParser.parseString(app.landmarks().queryForId("from-server").tags).isJsonObject());
        VtmMapView map = ui.host.activity.get().findViewById(R.id.mapView);
        // The map's landmark layer shows the pulled landmark only some time later, so its markers
        // are polled.
        assertTrue(ui.host.waitFor(10, () -> map.landmarks().getItemList().stream().anyMatch(m -> ((LandmarkLayer2.LandmarkMarker) m).getLandmark().getId().equals("from-server"))));
        ui.host.close();
        server.stop();
        System.clearProperty("boatpilot.api.url");
    }

    @Test
    public void favouriteAddedAndRemovedFromTheMenuIsListed() throws Exception {
        open();
        menu(R.string.add_to_favorites);
        // Adding makes exactly one bookmark and removing leaves none; each step is waited for.
        assertTrue(ui.host.waitFor(10, () -> Boatpilot.applicationComponent().bookmarks().queryForAll().size() == 1));
        menu(R.string.remove_from_favorites);
        assertTrue(ui.host.waitFor(10, () -> Boatpilot.applicationComponent().bookmarks().queryForAll().isEmpty()));
        // After adding it again, the favourites list must show the landmark's title.
        menu(R.string.add_to_favorites);
        ui.host.open("favorites");
        ui.host.waitFor(10, () -> ui.host.dump().contains("#title \"Visitors' berth\""));
        assertTrue(ui.host.dump(), ui.host.dump().contains("#title \"Visitors' berth\""));
        ui.host.close();
    }
}
