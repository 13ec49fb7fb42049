package me.veldabex.boatpilot.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;


import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.FusedLocation;
import me.veldabex.boatpilot.start.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class ChartTest {

    /** Hands a fix to the service's FusedLocation the way Google's fused provider does. */
    public static void feedLocation(double lat, double lon, float speed, float bearing) throws Exception {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setBearing(bearing);
        Field callback = FusedLocation.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(Data.getInstance().fusedLocation)).onLocationResult(LocationResult.create(List.of(location)));
    }

    @Test
    public void chartRestoresZoomsFollowsSavesAndKeepsToTheDemoRegionOffline() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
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
        assertEquals(8192, map.map().getMapPosition().scale, 1);

        feedLocation(39.6, 2.8, 5, 0);
        host.run(1);
        TextView sog = host.activity.get().findViewById(R.id.hudSog);
        assertEquals("SOG 9.7 kt", sog.getText().toString());
        host.open("position");
        host.run(1);
        assertTrue(map.isFollowPosition());
        assertEquals(39.6, map.map().getMapPosition().getLatitude(), 1e-4);
        assertEquals(2.8, map.map().getMapPosition().getLongitude(), 1e-4);

        host.open("position");
        host.run(1);
        assertFalse(map.isFollowPosition());
        host.activity.pause();
        assertEquals(39.6, Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(host.app).getString("lat", "0")), 1e-4);

        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.activity.resume();
        host.run(1);
        assertEquals(9, map.map().viewport().getMinZoomLevel());
        assertEquals(VtmMapView.DEMO_BOUNDING_BOX.getCenterPoint().getLatitude(), map.map().getMapPosition().getLatitude(), 1e-4);
        host.close();
    }
}
