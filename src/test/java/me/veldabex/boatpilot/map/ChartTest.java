/*
 * Exercises the map screen's chart. One test restores a saved position and scale from preferences,
 * zooms, follows a simulated GPS fix, saves the position on pause and, with the network gone,
 * keeps to the demo region. The other turns AIS on and taps a vessel to open its details.
 * feedLocation is public and static, usable from other test classes to push a fix through the
 * LocationManager shadow.
 */
package me.veldabex.boatpilot.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.event.Gesture;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.map.layers.vtm.layers.ais.AisLayer;
import me.veldabex.boatpilot.start.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class ChartTest {

    /**
     * Simulates a GPS fix once the service listens; the fused provider hands it to the service's FusedLocation.
     * The user has allowed location: without it the service drops its listener again at its next check.
     */
    public static void feedLocation(AppHost host, double lat, double lon, float speed, float bearing) throws InterruptedException {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // A simulated location with no listener registered would reach nothing, so the listener is
        // waited for first.
        assertTrue("no location listener", host.waitFor(30, () -> !shadowOf(manager).getLocationUpdateListeners().isEmpty()));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        // Android's speed is in metres per second and bearing in degrees, so speed 5 shows as 9.7
        // kt (5 × 1.944 ≈ 9.72).
        location.setSpeed(speed);
        location.setBearing(bearing);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void chartRestoresZoomsFollowsSavesAndKeepsToTheDemoRegionOffline() throws Exception {
        // Written with commit before AppHost starts, so the map restores latitude 39.7 and scale
        // 4096 at launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("lat", "39.7").putString("lon", "3.0").putFloat("scale", 4096).commit();
        AppHost host = new AppHost();
        host.launch((String) null);
        host.run(2);
        host.acceptAgreement();
        host.run(1);
        VtmMapView map = host.activity.get().findViewById(R.id.mapView);
        MapPosition start = map.map().getMapPosition();
        assertEquals(39.7, start.getLatitude(), 1e-6);
        assertEquals(4096, start.scale, 1);

        host.open("zoom_in");
        host.run(1);
        // One zoom-in doubles the scale, 4096 to 8192.
        assertEquals(8192, map.map().getMapPosition().scale, 1);

        feedLocation(host, 39.6, 2.8, 5, 0);
        TextView sog = host.activity.get().findViewById(R.id.hudSog);
        // The wait's own result is ignored; the assertion after it reports a failure.
        host.waitFor(10, () -> sog.getText().toString().equals("SOG 9.7 kt"));
        assertEquals("SOG 9.7 kt", sog.getText().toString());
        // The first position press turns following on and centres the map on the fix; the second
        // press turns it off again.
        host.open("position");
        host.run(1);
        assertTrue(map.isFollowPosition());
        assertEquals(39.6, map.map().getMapPosition().getLatitude(), 1e-4);
        assertEquals(2.8, map.map().getMapPosition().getLongitude(), 1e-4);

        host.open("position");
        host.run(1);
        assertFalse(map.isFollowPosition());
        // Pausing saves the current centre, still 39.6 after following, under "lat".
        host.activity.pause();
        assertEquals(39.6, Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(host.app).getString("lat", "0")), 1e-4);

        // A null active network means offline; on resume the map keeps to the demo region, with
        // minimum zoom 9 and the centre at DEMO_BOUNDING_BOX's centre.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.activity.resume();
        host.run(1);
        assertEquals(9, map.map().viewport().getMinZoomLevel());
        assertEquals(VtmMapView.DEMO_BOUNDING_BOX.getCenterPoint().getLatitude(), map.map().getMapPosition().getLatitude(), 1e-4);
        host.close();
    }

    @Test
    public void aisToggleShowsVesselsAndATapOpensTheirDetails() throws Exception {
        AppHost host = new AppHost();
        host.launch((String) null);
        host.run(2);
        host.acceptAgreement();
        host.open("aisToggle");
        VtmMapView map = host.activity.get().findViewById(R.id.mapView);
        // Centred on 0,0 at scale 32 (1 << 5).
        map.map().setMapPosition(0, 0, 1 << 5);
        host.run(2);
        // The AIS layer is a group; its vessels are in the first ItemizedLayer inside it.
        AisLayer ais = (AisLayer) map.map().layers().stream().filter(l -> l instanceof AisLayer).findFirst().get();
        ItemizedLayer vessels = (ItemizedLayer) ais.layers.stream().filter(l -> l instanceof ItemizedLayer).findFirst().get();
        // the provider adds and drops vessels at random, swapping them under the layer's lock on another thread:
        // the test waits for a vessel, and the tap holds the lock too
        host.waitFor(10, () -> { synchronized (vessels) { return vessels.size() > 0; } });
        synchronized (vessels) {
            assertTrue(vessels.size() > 0);
            MarkerInterface vessel = vessels.getItemList().get(vessels.size() - 1);
            Point at = new Point();
            // toScreenPoint gives coordinates from the map centre, so half the view's width and
            // height are added to reach view coordinates for the tap.
            map.map().viewport().toScreenPoint(vessel.getPoint(), at);
            long t = SystemClock.uptimeMillis();
            map.map().handleGesture(Gesture.TAP, new AndroidMotionEvent().wrap(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                    (float) at.x + map.getWidth() / 2f, (float) at.y + map.getHeight() / 2f, 0)));
        }
        host.run(1);
        // The regex's \\\\n matches a backslash followed by n, as the dump writes line breaks
        // inside texts; it needs an MMSI number and a "name N" line together.
        assertTrue(host.dump(), host.dump().matches("(?s).*MMSI: \\d+\\\\nName: name \\d+.*"));
        host.close();
    }
}
