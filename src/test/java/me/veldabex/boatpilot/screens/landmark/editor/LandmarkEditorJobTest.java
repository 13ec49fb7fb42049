/*
 * Robolectric job tests for the landmark editor. add() creates a landmark of the first type from
 * the tool bar and types its title. save() scrolls to the save button, presses it and confirms
 * with OK. titled() reads the saved rows back by exact title. The tests cover three cases: an
 * unsaved draft kept across a restart, editing one landmark after another has been saved, and a
 * location-triggered promotion that opens the editor for a nearby light.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.util.List;

import com.google.firebase.auth.FirebaseAuth;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.tasks.LocationAnalysisTask;
import me.veldabex.boatpilot.common_service.tasks.SyncProfileTask;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.map.ChartTest;
import me.veldabex.boatpilot.screens.landmark.LandmarkUi;
import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class LandmarkEditorJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the first visible row whose R.id.title view is an EditText. Only bound rows are
     * scanned, so the title row must be on screen; if none is found it fails with the screen dump.
     */
    private static EditText title(LandmarkUi ui) {
        ViewGroup list = ui.host.activity.get().findViewById(R.id.contentView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.title) instanceof EditText) return list.getChildAt(i).findViewById(R.id.title);
        }
        throw new AssertionError(ui.host.dump());
    }

    /** Adds a landmark of the first type with the tool bar's button and types its title. */
    private static void add(LandmarkUi ui, String title) throws Exception {
        ui.host.open("addLandmarkButton");
        ui.passGate();
        GridView types = (GridView) ui.find(R.id.navigation);
        // Clicks position 0 of the types grid, so the landmark always gets the first type listed.
        types.performItemClick(types.getChildAt(0), 0, 0);
        ui.click(ui.host.app.getString(R.string.add_landmark_dialog_add));
        ui.host.run(1);
        title(ui).setText(title);
    }

    private static void save(LandmarkUi ui) throws Exception {
        RecyclerView list = ui.host.activity.get().findViewById(R.id.contentView);
        // The save button sits in the last adapter item, so the list is scrolled there and given
        // half a second to bind it before findViewById can see it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ui.host.run(0.5);
        ui.find(R.id.save_button).performClick();
        // Confirms the dialog that the save button opens; the two seconds after that let the
        // landmark be written.
        ui.click(ui.host.app.getString(R.string.ok));
        ui.host.run(2);
    }

    private static List<Landmark> titled(String title) throws Exception {
        // queryForEq matches the "title" column exactly, so renamed landmarks no longer match
        // their old title.
        return Boatpilot.applicationComponent().landmarks().queryForEq("title", title);
    }

    @Test
    public void newLandmarkDraftSurvivesARestartAndIsSaved() throws Exception {
        LandmarkUi ui = new LandmarkUi().start(null);
        add(ui, "Shelter behind the mole");
        // Three seconds are run so the draft is persisted before the activity is torn down.
        ui.host.run(3);

        ui.host.activity.pause().stop().destroy();
        // The activity is relaunched without a link; the title shown after relaunch must come from
        // the stored draft.
        ui.host.launch((String) null);
        ui.host.run(2);
        assertEquals("Shelter behind the mole", title(ui).getText().toString());
        save(ui);

        List<Landmark> saved = titled("Shelter behind the mole");
        assertEquals(1, saved.size());
        // No server runs in this test, so the saved landmark stays unsynced.
        assertFalse(saved.get(0).isSynced());
        ui.host.close();
    }

    @Test
    public void editingALandmarkAfterSavingAnotherOpensAndChangesTheOneAskedFor() throws Exception {
        LandmarkUi ui = new LandmarkUi().start(null);
        add(ui, "Shelter behind the mole");
        save(ui);
        add(ui, "Cala Major east anchorage");
        save(ui);
        ui.host.run(3);
        // After both saves the "temp_landmark" preference is gone, so opening the editor later
        // cannot bring back a leftover draft.
        assertFalse(Boatpilot.applicationComponent().preferences().contains("temp_landmark"));

        // Opens the first landmark by its database id, so the editor has to load that one and not
        // the one saved last.
        ui.host.launch("boatpilot://landmark?id=" + titled("Shelter behind the mole").get(0).getId());
        ui.host.run(1);
        ui.host.activity.get().findViewById(R.id.menu_button).performClick();
        ui.click(ui.host.app.getString(R.string.edit));
        ui.passGate();
        assertEquals("Shelter behind the mole", title(ui).getText().toString());
        title(ui).setText("Shelter behind the north mole");
        save(ui);

        // The renamed landmark exists once and the other is unchanged, so the edit touched only
        // the landmark that was asked for.
        assertEquals(1, titled("Shelter behind the north mole").size());
        assertEquals(1, titled("Cala Major east anchorage").size());
        ui.host.close();
    }

    @Test
    public void promotionProposesANearbyLightToAContentMakerAndOpensTheEditor() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("skipper@boat.example", "harbour");
        // The token that the sign-up leaves under "firebase_auth"/"token" is read back so the
        // server's user record can be keyed by it.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("firebase_auth", 0).getString("token", null);
        // store.json is written before the server starts, so the server answers for this token
        // with an account of type "contentmaker".
        Files.writeString(folder.getRoot().toPath().resolve("store.json"),
                "{\"users\":{\"" + token + "\":{\"id\":1,\"username\":\"maker\",\"account_type\":\"contentmaker\"}}}");
        ApiStandIn server = AppHost.server(folder.getRoot());
        LandmarkUi ui = new LandmarkUi();
        // The light is stored close to the position fed below, so location analysis can find it
        // nearby.
        Boatpilot.applicationComponent().landmarks().createOrUpdate(new Landmark("mole-light", "LIGHTS", new GeoPoint(39.55, 2.64), "Mole head light", "", "palma"));
        ui.start(null);
        ui.host.waitFor(10, () -> Data.getInstance().isFirebaseSignedIn());
        // Runs after sign-in, so the profile sync fetches the content-maker account for the token.
        new SyncProfileTask().execute();
        ChartTest.feedLocation(ui.host, 39.555, 2.645, 3, 200);
        // Waits until the fed positions have produced a combined location, which the analysis
        // needs.
        assertTrue(ui.host.waitFor(10, () -> Data.getInstance().getLastCombinedLocation() != null));
        // the service's next tick, a minute after its first one, which may have found no fix yet
        Data.getInstance().servicePreferences.edit().remove(LocationAnalysisTask.class.getName() + ".CFG_NEXT_LAUNCH_AFTER").commit();
        new LocationAnalysisTask().execute();
        // The promotion card's title fills in asynchronously, so its length is polled.
        TextView shown = (TextView) ui.find(R.id.tvTriggerTitle);
        ui.host.waitFor(10, () -> shown.length() > 0);
        assertEquals("Mole head light", shown.getText().toString());

        // Tapping the card's action passes the sign-in gate and must open the editor with the
        // light's title filled in.
        ui.find(R.id.rlTriggerAction).performClick();
        ui.host.run(1);
        ui.passGate();
        ui.host.run(1);
        assertEquals("Mole head light", title(ui).getText().toString());
        ui.host.close();
        server.stop();
        System.clearProperty("boatpilot.api.url");
    }
}
