package me.veldabex.boatpilot.map.sidebar.routes2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.map.VtmMapView;
import me.veldabex.boatpilot.map.routes.RoutesEditVIew;
import me.veldabex.boatpilot.start.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class RoutesTest {
    private AppHost host;

    /**
     * Each longitude adds one point at the given latitude, and remove then takes one away before
     * save, so four longitudes give a three-point route, as the Harbour:3 check expects. The route
     * mode toggle is pressed once to open the editor and again after naming.
     */
    private void plan(String name, double lat, double... lons) throws Exception {
        VtmMapView map = host.activity.get().findViewById(R.id.mapView);
        // The map is centred on the first point before route mode opens.
        map.map().setMapPosition(new MapPosition(lat, lons[0], 1 << 12));
        host.open("routeModeToggle");
        RoutesEditVIew edit = host.activity.get().findViewById(R.id.routes_edit);
        for (double lon : lons) {
            map.map().setMapPosition(new MapPosition(lat, lon, 1 << 12));
            edit.findViewById(R.id.add).performClick();
        }
        edit.findViewById(R.id.remove).performClick();
        edit.findViewById(R.id.save).performClick();
        answer(name);
        host.open("routeModeToggle");
    }

    /**
     * Acts on the most recent dialog. A null text leaves its field untouched, as for a
     * confirmation, and the positive button is found on either the AppCompat or the platform
     * dialog class.
     */
    private void answer(String text) {
        Dialog dialog = host.dialogs().get(host.dialogs().size() - 1);
        EditText input = findEditText(dialog.getWindow().getDecorView());
        if (text != null) input.setText(text);
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE) : ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        // Idling the main looper lets the work posted by the button run before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first and returns the first EditText, or null when there is
     * none.
     */
    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private List<String> titles(Routes2Fragment f) {
        return f.routeManager.getRoutes().stream().map(r -> r.title + ":" + r.getCount()).collect(Collectors.toList());
    }

    @Test
    public void routesArePlannedSavedRenamedReorderedSharedAndDeleted() throws Exception {
        host = new AppHost();
        host.launch((String) null);
        host.run(2);
        host.acceptAgreement();
        host.run(1);
        plan("Harbour", 39.55, 2.60, 2.62, 2.64, 2.66);
        plan("Bay", 39.80, 3.00, 3.02, 3.04);
        host.open("ROUTES");
        host.run(1);
        Routes2Fragment f = (Routes2Fragment) ((androidx.fragment.app.FragmentActivity) host.activity.get()).getSupportFragmentManager().findFragmentById(R.id.sideFragment);
        System.out.println(host.dump());
        // Bay was planned with three longitudes, so after the removal it keeps two points.
        assertEquals(List.of("Harbour:3", "Bay:2"), titles(f));
        // The adapter holds one item more than the two routes.
        assertEquals(3, f.adapter.getItemCount());

        Route harbour = f.routeManager.getRoutes().get(0);
        f.routeClickListener.onRename(harbour);
        answer("Harbour run");
        // Moving item 0 to position 1 swaps the two routes, so the order is checked under the new
        // name.
        f.routeDragControllerCallback.onItemMove(0, 1);
        assertEquals(List.of("Bay:2", "Harbour run:3"), titles(f));

        f.prepareRouteAndShareText(harbour);
        f.prepareRouteAndShareGpx(harbour);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity started by the two shares and prints each with its extras.
        for (Intent i; (i = shadowOf(host.app).getNextStartedActivity()) != null; ) System.out.println("shared " + i + " " + i.getExtras());

        // After the move the first route is Bay, so Harbour run is the one left.
        f.routeClickListener.onDelete(f.routeManager.getRoutes().get(0));
        answer(null);
        assertEquals(List.of("Harbour run:3"), titles(f));
        host.close();
    }
}
