/*
 * Runs one region's whole life through the maps list. The test builds a catalogue entry and the
 * region's files in a temporary storage folder, serves them with ApiStandIn, and starts the app
 * online on Wi-Fi. It then taps the Mallorca row to start, pause and resume the download. Once the
 * region is DOWNLOADED it checks the merged map file, the landmark and photo rows and the
 * completion notification, then swipes the row and confirms to delete it, expecting the map file
 * and landmark gone and the status back to READY. Status and map lookups always go through the
 * MapsRepository singleton.
 */
package me.veldabex.boatpilot.common_service.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class MapsDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;

    @Test
    public void regionIsDownloadedPausedResumedMergedAndDeletedFromTheMapsList() throws Exception {
        // The region folder's name matches the catalogue id "mallorca"; the catalogue file sits
        // beside it in the same storage folder.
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
        // Each row is an asset name, the name to give the copy in the region folder, and SQL to
        // run on the copy or null; the map file is only copied.
        for (String[] file : files) {
            File target = new File(region, file[1]);
            Files.copy(RuntimeEnvironment.getApplication().getAssets().open(file[0]), target.toPath());
            if (file[2] != null) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null, 0);
                // execSQL runs one statement at a time, so the script is split on "; ": the
                // landmarks script becomes a DELETE and an INSERT, leaving the region exactly one
                // landmark, mallorca-1.
                for (String sql : file[2].split("; ")) db.execSQL(sql);
                db.close();
            }
        }
        // The server is started only once the region files exist; mallorca.zip in the same storage
        // folder is read below as the full archive size.
        ApiStandIn server = AppHost.server(folder.getRoot());
        // Set before the app starts and cleared at the end of the test.
        System.setProperty("boatpilot.regions.send.ms", "4000");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("skipper@boat.example", "harbour");
        host = new AppHost();
        // on Wi-Fi; Android tells a new network callback of the networks already up, Robolectric doesn't
        ConnectivityManager network = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(network).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network.getActiveNetwork()));
        host.launch((String) null);
        host.run(1);
        host.acceptAgreement();
        // the service's hourly task fetches the catalogue when it starts
        waitFor(() -> MapsRepository.getInstance().getMap("mallorca") != null);
        host.open("MAPS");
        host.run(1);
        MapEntity map = MapsRepository.getInstance().getMap("mallorca");
        // The download is written into this temporary file, whose length shows progress.
        File archive = map.getTempMapFile();

        // Each tap on the row toggles the download: the first starts it, the second pauses once
        // bytes have arrived, the third resumes it.
        tapRegion();
        waitFor(() -> archive.length() > 0);
        tapRegion();
        waitFor(() -> status() == MapEntity.Status.PAUSE);
        long partial = archive.length();
        // A size strictly between zero and the full archive's length shows the pause came part way
        // through the download.
        assertTrue(partial > 0 && partial < new File(storage, "mallorca.zip").length());
        tapRegion();
        waitFor(() -> status() == MapEntity.Status.DOWNLOADED);

        Data data = Data.getInstance();
        File mapFile = new File(data.configuration.getMapsDirectory(), "mallorca.map");
        assertEquals(262, mapFile.length());
        // The landmark is polled for, while the photo just after it is asserted at once.
        waitFor(() -> data.landmarksDBHelper.getLandmarkDao().queryForId("mallorca-1") != null);
        assertNotNull(data.mediaDbHelper.getPhotoblobDao().queryForId("mallorca-photo-1"));
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // The notification is found by its EXTRA_TITLE text.
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Map downloaded: Mallorca".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));

        // a swipe on the row asks to delete the region
        RecyclerView list = host.activity.get().findViewById(R.id.regionsRecyclerView);
        // ItemTouchHelper keeps its callback in a private field, read here by reflection; the
        // helper is found among the list's item decorations because it attaches itself as one.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(list.getChildViewHolder(row()), ItemTouchHelper.LEFT);
            }
        }
        // The short run lets the confirm dialog appear; it is taken as the most recent dialog.
        host.run(0.5);
        Dialog ask = host.dialogs().get(host.dialogs().size() - 1);
        ((AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming removes the merged map file, returns the region to READY and deletes its
        // landmark rows.
        waitFor(() -> !mapFile.exists() && status() == MapEntity.Status.READY);
        assertNull(data.landmarksDBHelper.getLandmarkDao().queryForId("mallorca-1"));
        host.close();
        server.stop();
        System.clearProperty("boatpilot.regions.send.ms");
    }

    /**
     * Reads the live status from the repository on every call, so waitFor sees each change.
     */
    private static MapEntity.Status status() {
        return MapsRepository.getInstance().getMap("mallorca").status;
    }

    /**
     * RecyclerView can rebind its row views as the list updates, so the row is looked up anew on
     * each call; rows without a title view are skipped.
     */
    private View row() {
        RecyclerView list = host.activity.get().findViewById(R.id.regionsRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && "Mallorca".contentEquals(title.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no Mallorca in\n" + host.dump());
    }

    /**
     * The half-step run after the click lets the toggle take effect before the caller waits.
     */
    private void tapRegion() throws InterruptedException {
        row().performClick();
        host.run(0.5);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(host.dump(), host.waitFor(30, condition));
    }
}
