package me.veldabex.boatpilot.map.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.map.VtmMapView;
import me.veldabex.boatpilot.start.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class SearchJobTest {

    @Test
    public void searchFindsABundledLandmarkByNameAndGoesToTypedCoordinates() throws Exception {
        AppHost host = new AppHost();
        host.launch((String) null);
        host.run(2);
        host.acceptAgreement();
        host.run(3);
        host.open("SEARCH");
        host.run(1);
        SearchPanel panel = host.activity.get().findViewById(R.id.search);
        VtmMapView map = host.activity.get().findViewById(R.id.mapView);
        ((EditText) panel.findViewById(R.id.etSearchQuery)).setText("nautico");
        panel.findViewById(R.id.ibSearch).performClick();
        RecyclerView results = panel.findViewById(R.id.rvSearchResults);
        host.waitFor(5, () -> results.getAdapter().getItemCount() > 0);
        results.measure(800 | (1 << 30), 1200 | (1 << 30));
        results.layout(0, 0, 800, 1200);
        System.out.println(host.dump());
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        host.run(1);
        assertEquals(39.5, map.map().getMapPosition().getLatitude(), 0.2);
        System.out.println(host.dump());

        ((EditText) panel.findViewById(R.id.etSearchQuery)).setText("N39°36.000 E2°42.000");
        panel.findViewById(R.id.ibSearch).performClick();
        host.run(1);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tvSearchGoTo).getVisibility());
        panel.findViewById(R.id.tvSearchGoTo).performClick();
        host.run(1);
        assertEquals(39.6, map.map().getMapPosition().getLatitude(), 1e-4);
        host.close();
    }
}
