package me.veldabex.boatpilot.map.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.misc.AssetsInitializationHelper;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.di.BoatpilotComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.android.MapView;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.map.Map;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class SearchPanelTest {

    @Test
    public void searchFindsAStoredLandmarkAndHandsOutTheTappedOne() throws Exception {
        BoatpilotComponent app = Boatpilot.applicationComponent();
        // Assets are set up first so the landmark store and search index the component hands out
        // have their data.
        new AssetsInitializationHelper(app.context(), app.configuration()).initAssets();
        LandmarkDao landmarks = app.landmarks();
        // stored and indexed the way the landmark editor saves a landmark
        landmarks.createOrUpdate(new Landmark("test-marina", "HRBFAC", new GeoPoint(39.53, 2.53),
                "Port Adriano", "", "palma"));
        // Only the ids passed are indexed, so without this call the new landmark could not be
        // found by search.
        SearchIndexer.getInstance().makeIndexForUpdatedLandmarks(Collections.singletonList("test-marina"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map map = new MapView(activity).map();
        // 1 << 12 gives a map scale of 4096, centred near the stored landmark.
        map.setMapPosition(new MapPosition(39.56, 2.64, 1 << 12));
        SearchPanel panel = new SearchPanel(activity, null);
        activity.setContentView(panel);
        LandmarkTypesFilter filter = new LandmarkTypesFilter();
        panel.setLastPointerPosition(map.getMapPosition().getGeoPoint());
        // A pointer stream that never emits leaves the last pointer position set above in place.
        panel.setPointerPosition(Observable.never());
        panel.setDisposer(new CompositeDisposable());
        panel.setLandmarkTypesFilter(filter);
        SearchPresenter presenter = new SearchPresenter(map, landmarks, app.preferences());
        presenter.setSearchView(panel, filter);
        List<Landmark> selected = new ArrayList<>();
        // Each landmark the presenter reports as selected is collected here for the final check.
        presenter.setOnLandmarkSelectedListener(selected::add);
        panel.setSearchClick(presenter::search);
        panel.finishSetup();

        ((EditText) panel.findViewById(R.id.etSearchQuery)).setText("adriano");
        panel.findViewById(R.id.ibSearch).performClick();
        RecyclerView results = panel.findViewById(R.id.rvSearchResults);
        // Polls at most 500 times, 10 ms apart, about five seconds in all, idling the main looper
        // each time so results posted to it reach the adapter.
        for (int i = 0; i < 500 && results.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measured at exactly 800 by 1200 and laid out so the list creates the first child that is
        // clicked below.
        results.measure(800 | (1 << 30), 1200 | (1 << 30));
        results.layout(0, 0, 800, 1200);
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        assertEquals("Port Adriano", selected.get(0).getTitle());
    }
}
