package me.veldabex.boatpilot.map.sidebar.tracks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.map.ChartTest;
import me.veldabex.boatpilot.map.VtmMapView;
import me.veldabex.boatpilot.start.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class TracksTest {
    private AppHost host;

    /**
     * Confirms the newest dialog, first filling its first EditText when text is not null; idling
     * the main looper afterwards lets the posted work finish before the caller checks.
     */
    private void answer(String text) {
        Dialog dialog = host.dialogs().get(host.dialogs().size() - 1);
        if (text != null) find(dialog.getWindow().getDecorView()).setText(text);
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE) : ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first and returns the first EditText in the tree, or null.
     */
    private static EditText find(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Reads all saved rows through the DAO, so the checks see what was stored rather than what a
     * list shows.
     */
    private List<String> saved() throws Exception {
        return TracksDbHelperCln.getInstance().saveDao.queryForAll().stream().map(t -> t.title).collect(Collectors.toList());
    }

    /** Presses Play with the map moved away: the boat runs along the track and the map follows it until the last fix is in view. */
    private void replay() throws Exception {
        VtmMapView map = host.activity.get().findViewById(R.id.mapView);
        // Moving far from the track at scale 1 << 14 = 16384 makes the check below depend on the
        // map following playback.
        map.map().setMapPosition(39.9, 3.9, 1 << 14);
        host.open("rlPLayStop");
        host.run(2);
        // The bounding box with no border must contain the last fed fix.
        assertTrue(map.map().getBoundingBox(0).contains(new GeoPoint(39.561, 2.62)));
    }

    private Tracks2Fragment tracks() throws Exception {
        host.open("TRACKS");
        host.run(1);
        // The fragment is looked up in the sideFragment container only after the panel has opened.
        return (Tracks2Fragment) ((androidx.fragment.app.FragmentActivity) host.activity.get()).getSupportFragmentManager().findFragmentById(R.id.sideFragment);
    }

    @Test
    public void recordedTrackIsSavedRenamedAndDeleted() throws Exception {
        // a new process opens its own database; the singleton of an earlier test in this JVM points at that test's file
        java.lang.reflect.Field inst = TracksDbHelperCln.class.getDeclaredField("_inst");
        inst.setAccessible(true);
        inst.set(null, null);
        host = new AppHost();
        host.launch((String) null);
        host.run(2);
        host.acceptAgreement();
        // The fixes step north by 0.001 degrees from 39.55, so the last one, at i = 11, lies at
        // 39.561, 2.62, the point replay expects in view.
        for (int i = 0; i < 12; i++) {
            ChartTest.feedLocation(host, 39.55 + i * 0.001, 2.62, 3, 90);
            host.run(1);
        }
        // the service's tracker flushes the fixes every five seconds; the replays run to the last one
        assertTrue(host.waitFor(10, () -> TracksDbHelperCln.getInstance().locationCountWithin(0, Long.MAX_VALUE) >= 12));

        // The track toggle is pressed first, then clSave, whose dialog takes the title.
        host.open("trackToggle");
        host.run(2);
        host.open("clSave");
        answer("Morning sail");
        host.run(1);
        assertEquals(List.of("Morning sail"), saved());
        // replay of the recorded interval
        replay();

        Tracks2Fragment f = tracks();
        // This single saved track is the same entity that is deleted further down.
        TrackSaveEntity track = TracksDbHelperCln.getInstance().saveDao.queryForAll().get(0);
        f.trackClickListener.onRename(track);
        answer("Evening sail");
        host.run(1);
        assertEquals(List.of("Evening sail"), saved());
        // picked from the list, the saved track replays from its start, and again on a second Play
        RecyclerView list = f.getView().findViewById(R.id.rv);
        // Tapping the first row's llItem picks that saved track for the two replays that follow.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llItem).performClick();
        host.run(1);
        replay();
        replay();

        f = tracks();
        f.trackClickListener.onDelete(track);
        // A null answer only confirms the delete dialog without typing anything.
        answer(null);
        host.run(1);
        assertEquals(List.of(), saved());

        host.close();
    }
}
