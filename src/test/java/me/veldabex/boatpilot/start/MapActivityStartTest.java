/*
 * Robolectric test of a first app start, driven through an AppHost: launch shows the agreement
 * checkbox, accepting it swaps in the map and tools, and closing must unregister the landmark
 * layer from the bus and leave no new threads running BusyLayer code.
 */
package me.veldabex.boatpilot.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.map.VtmMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class MapActivityStartTest {

    @Test
    public void firstLaunchShowsTheAgreementThenTheMapWhichReleasesItsPartsWhenClosed() throws Exception {
        // Taken before launch so BusyLayer threads that already exist don't fail the final check.
        Set<Thread> busyAnimations = busyAnimations();
        AppHost host = new AppHost();
        host.launch((String) null);
        host.run(1);
        assertTrue(host.dump().contains("#agreementCheckBox"));

        assertTrue(host.acceptAgreement());
        host.run(1);
        String screen = host.dump();
        assertFalse(screen.contains("#agreementCheckBox"));
        assertTrue(screen.contains("#mapView") && screen.contains("#tools"));
        VtmMapView map = host.activity.get().findViewById(R.id.mapView);
        assertTrue(map.map().layers().containsAll(List.of(map.landmarks(), map.getRoutesLayer(), map.getTrackerPathLayer())));
        // The default of true means a missing key would fail, so accepting must have written
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("isWasFirstLunch", true));
        // Warnings or errors that carry a throwable count as swallowed exceptions; they are kept
        // as text so a failure lists them.
        List<String> exceptions = ShadowLog.getLogs().stream()
                .filter(l -> l.type >= Log.WARN && l.throwable != null)
                .map(l -> l.tag + ": " + l.msg + " " + l.throwable).collect(Collectors.toList());
        assertEquals(List.of(), exceptions);
        host.close();
        // the landmark layer has left the bus, and the track filter's busy animation has stopped
        assertThrows(IllegalArgumentException.class, () -> Boatpilot.applicationComponent().bus().unregister(map.landmarks()));
        // Passes once every current BusyLayer thread was already in the snapshot, so none started
        // by this launch remains.
        assertTrue(host.waitFor(5, () -> busyAnimations.containsAll(busyAnimations())));
    }

    /**
     * A thread is counted only if some frame of its stack, at the moment of the call, belongs to a
     * class whose name ends in ".BusyLayer".
     */
    private static Set<Thread> busyAnimations() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith(".BusyLayer")))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }
}
