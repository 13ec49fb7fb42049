package me.veldabex.boatpilot.map.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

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
        // Search results arrive asynchronously, only after this click starts the search.
        panel.findViewById(R.id.ibSearch).performClick();
        RecyclerView results = panel.findViewById(R.id.rvSearchResults);
        host.waitFor(5, () -> results.getAdapter().getItemCount() > 0);
        // 1 << 30 is the EXACTLY mode bit of a measure spec, so the list is measured at exactly
        // 800 by 1200; without measure and layout the RecyclerView creates no children and
        // getChildAt(0) would be null.
        results.measure(800 | (1 << 30), 1200 | (1 << 30));
        results.layout(0, 0, 800, 1200);
        System.out.println(host.dump());
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        host.run(1);
        // The wide tolerance checks only that the map moved to the landmark's area near latitude
        // 39.5.
        assertEquals(39.5, map.map().getMapPosition().getLatitude(), 0.2);
        System.out.println(host.dump());

        ((EditText) panel.findViewById(R.id.etSearchQuery)).setText("N39°36.000 E2°42.000");
        // N39°36.000 is 39 + 36/60 = 39.6 degrees, which the tight tolerance below checks.
        panel.findViewById(R.id.ibSearch).performClick();
        host.run(1);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tvSearchGoTo).getVisibility());
        panel.findViewById(R.id.tvSearchGoTo).performClick();
        host.run(1);
        assertEquals(39.6, map.map().getMapPosition().getLatitude(), 1e-4);

        // Degrees and decimal minutes: 36.50' is 36.5 minutes, not 36' 50".
        goTo(host, panel, "39°36.50',2°42.00'", () -> Math.abs(map.map().getMapPosition().getLatitude() - 39.6083) < 1e-4);
        // 39°36.50' is 39 + 36.5/60 = 39.60833, within 1e-4 of 39.6083.
        assertEquals(39.6083, map.map().getMapPosition().getLatitude(), 1e-4);
        // A west letter right after the first value keeps its sign.
        goTo(host, panel, "N39°36.000W2°42.000", () -> map.map().getMapPosition().getLongitude() < 0);
        // W2°42.000 gives -(2 + 42/60) = -2.7.
        assertEquals(-2.7, map.map().getMapPosition().getLongitude(), 1e-4);
        host.close();
    }

    private static void goTo(AppHost host, SearchPanel panel, String coordinates, BooleanSupplier arrived) throws Exception {
        TextView goTo = panel.findViewById(R.id.tvSearchGoTo);
        // The label text from before the search is kept, so the wait below ends only once the new
        // query has been parsed.
        String before = goTo.getText().toString();
        ((EditText) panel.findViewById(R.id.etSearchQuery)).setText(coordinates);
        panel.findViewById(R.id.ibSearch).performClick();
        host.waitFor(5, () -> !goTo.getText().toString().equals(before));
        goTo.performClick();
        // Returns once the caller's condition on the map position holds.
        host.waitFor(5, arrived);
    }
}
