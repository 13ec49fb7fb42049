/*
 * Inflates several map layouts under the app theme and checks that each holds a view of the
 * expected type at the id the map code looks up, then builds a report view and checks its starting
 * state. Each table row reads as layout id, view id and expected class, and the loop inflates the
 * layout once per row.
 */
package me.veldabex.boatpilot.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolyReportView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapLayoutsTest {

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() {
        // Wrapping the application in the app theme lets the theme attributes these layouts and
        // their AppCompat widgets rely on resolve during inflation.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        Object[][] table = {
                {R.layout.map_sidebar_favorites_item, R.id.image, AppCompatImageView.class},
                {R.layout.map_sidebar_favorites_item, R.id.region_name, TextView.class},
                {R.layout.item_route_point, R.id.tvSegmentValue, TextView.class},
                {R.layout.item_route_point_last, R.id.tvLocation, TextView.class},
                {R.layout.side_menu_item, R.id.tvTitle, TextView.class},
        };
        for (Object[] row : table) {
            // Inflated with no parent, so the root is the layout's own top view and nothing is
            // attached to it.
            View root = LayoutInflater.from(ctx).inflate((int) row[0], null, false);
            // isInstance is false for null, so a missing id fails the same way as a view of the
            // wrong type.
            assertTrue(((Class<?>) row[2]).isInstance(root.findViewById((int) row[1])));
        }
        // binds through PolyReportView_ViewBinding; no option chosen shows the option error
        PolyReportView report = new PolyReportView(ctx);
        // A fresh report has no option chosen, so it is not valid yet.
        assertFalse(report.isValid());
        assertEquals(View.VISIBLE, report.getView().findViewById(R.id.tvOptionsError).getVisibility());
    }
}
