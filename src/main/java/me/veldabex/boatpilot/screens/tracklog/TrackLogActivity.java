/*
 * Shows track records in a RecyclerView backed by a placeholder-enabled PagedList, with buttons
 * that jump through the list. onCreate wires six buttons to addPos, then prepareAdapter builds the
 * data source, paged list and adapter. addPos reads the position of the first visible row, shifts
 * it, clamps it to the list and scrolls there.
 */
package me.veldabex.boatpilot.screens.tracklog;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Executors;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
import me.veldabex.boatpilot.core.domain.util.MainThreadExecutor;

public class TrackLogActivity extends AppCompatActivity {
    RecyclerView rv;
    TrackDataSource trackDataSource;
    TrackRecordAdapter trackRecordAdapter;
    PagedList<TrackRecordEntity> pagedList;
    /**
     * Placeholders are on, so pagedList.size() equals the total record count, which addPos relies
     * on for its upper bound.
     */
    PagedList.Config config = new PagedList.Config.Builder()
                                                .setEnablePlaceholders(true)
                                                .setPageSize(10)
                                                .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracklog);
        rv =  findViewById(R.id.rv);
        // Integer.MIN_VALUE and Integer.MAX_VALUE serve as markers for the list start and end, not
        // as offsets.
        findViewById(R.id.bStart).setOnClickListener(v -> addPos(Integer.MIN_VALUE));
        findViewById(R.id.bMinus1000).setOnClickListener(v -> addPos(-1000));
        findViewById(R.id.bMinus100).setOnClickListener(v -> addPos(-100));

        findViewById(R.id.bPlus100).setOnClickListener(v -> addPos(+100));
        findViewById(R.id.bPlus1000).setOnClickListener(v -> addPos(+1000));
        findViewById(R.id.bEndList).setOnClickListener(v -> addPos(Integer.MAX_VALUE));



        prepareAdapter();

    }

    void prepareAdapter() {
        trackDataSource = new TrackDataSource();
        // Pages are fetched on one background thread and delivered on the main thread.
        pagedList = new PagedList.Builder<Integer, TrackRecordEntity>(trackDataSource, config)
                                                        .setNotifyExecutor(new MainThreadExecutor())
                                                        .setFetchExecutor(Executors.newSingleThreadExecutor())
                                                        .build();
        trackRecordAdapter = new TrackRecordAdapter();
        trackRecordAdapter.submitList(pagedList);
        rv.setAdapter(trackRecordAdapter);
    }

    private void addPos(int addValue) {
        try {
            LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
            int currentPos = llm.getPosition(rv.getChildAt(0));
            // Last position that still fills the screen. For example, 500 records with 12 visible
            // rows give 500 - 12 + 1 = 489.
            int maxPos = pagedList.size() - rv.getChildCount() + 1;
            if (addValue == Integer.MIN_VALUE) {
                currentPos = 0;
            } else if (addValue == Integer.MAX_VALUE) {
                currentPos = maxPos;
            } else {
                // Clamps the shifted position to 0..maxPos. For example, at position 50, -100
                // gives 0; at 450, +100 gives min(489, 550) = 489.
                currentPos = Math.min(maxPos, Math.max(0, currentPos + addValue));
            }
            llm.scrollToPositionWithOffset(currentPos, 0);
            Log.d("app", "addPos(" + addValue + ") new pos = " + currentPos);

        } catch (Exception e) {
            // Any exception during the jump is logged and the scroll is skipped.
            Log.d("app", "addPos(" + addValue + ")", e);
        }
    }

}
