/*
 * Hosts FaqAdapter in a RecyclerView inside a bare activity and lays it out by hand. Rows must
 * follow the item list, a new list must remove rows through the diff, and a click must report the
 * row's Item to the listener.
 */
package me.veldabex.boatpilot.screens.faq;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.veldabex.boatpilot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaqAdapterTest {

    @Test
    public void listShowsItsItemsAndFollowsNewLists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, rows removed by the diff detach at once; otherwise a
        // disappearing row would still count as a child when the next layout is checked.
        list.setItemAnimator(null);
        FaqAdapter adapter = new FaqAdapter();
        List<Item> clicked = new ArrayList<>();
        // Collects the Item of every clicked row so the test can check which item a click reports.
        adapter.setOnItemClickListener(clicked::add);
        list.setAdapter(adapter);
        activity.setContentView(list);

        adapter.setItems(Arrays.asList(Item.HOW_ADD_LANDMARK, Item.HOW_DOWNLOAD_MAP, Item.HOW_CREATE_ROUTE));
        layout(list);
        // The 2000 px height fits all three rows, so every item has a child view.
        assertEquals(3, list.getChildCount());
        assertEquals(activity.getString(R.string.faq_download_map), ((TextView) list.getChildAt(1)).getText().toString());

        // the diff removes the first row; the remaining rows keep their order
        adapter.setItems(Arrays.asList(Item.HOW_DOWNLOAD_MAP, Item.HOW_CREATE_ROUTE));
        layout(list);
        assertEquals(2, list.getChildCount());
        // After removal, child 1 is the last item of the new list, so the listener must receive
        // HOW_CREATE_ROUTE.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(Item.HOW_CREATE_ROUTE), clicked);
    }

    private static void layout(RecyclerView list) {
        // 1 << 30 is MeasureSpec.EXACTLY, so the list is measured at exactly 800 by 2000 px before
        // being laid out at that size.
        list.measure(800 | (1 << 30), 2000 | (1 << 30));
        list.layout(0, 0, 800, 2000);
    }
}
