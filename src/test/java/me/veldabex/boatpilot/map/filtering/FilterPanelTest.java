package me.veldabex.boatpilot.map.filtering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.PopupWindow;

import java.util.Set;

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
public class FilterPanelTest {

    @Test
    public void bundledLandmarksShowAndTheFilterPanelHidesAGroup() throws Exception {
        AppHost host = new AppHost();
        host.launch((String) null);
        host.run(2);
        host.acceptAgreement();
        VtmMapView map = host.activity.get().findViewById(R.id.mapView);
        // Landmarks arrive asynchronously, so the count is read only after this condition holds,
        // waiting at most the bound given.
        host.waitFor(10, () -> map.landmarks().size() > 0);
        int shown = map.landmarks().size();
        System.out.println("markers " + shown + " zoom " + map.map().getMapPosition().zoomLevel);
        assertTrue(shown > 0);

        host.open("filterToogle");
        // The filter panel opens as a popup window, taken as the latest one the shadowed
        // application showed.
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        FilterPanelView panel = (FilterPanelView) popup.getContentView();
        // The click goes to the item's inner rootView, not to the item itself.
        panel.findViewById(R.id.filterInfrastructure).findViewById(R.id.rootView).performClick();
        popup.dismiss();
        host.run(1);
        // Enabled landmark types are stored as the string set under filters in the default
        // preferences; after the toggle, the infrastructure type must be missing from it.
        Set<String> filters = PreferenceManager.getDefaultSharedPreferences(host.app).getStringSet("filters", null);
        System.out.println("filters " + filters + " markers " + map.landmarks().size());
        assertFalse(filters.contains(((FilterItemView) panel.findViewById(R.id.filterInfrastructure)).getLandmarkType().toString()));
        assertTrue(map.landmarks().size() < shown);
        host.close();
    }
}
