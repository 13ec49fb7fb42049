/*
 * Screen listing landmark types under group headers, each with its zoom level. The constructor
 * injects ZoomLevelHelper from the application component and builds the adapter right away.
 * onCreateView returns a bare RecyclerView, which onViewCreated sets up with a divider, a vertical
 * linear layout and that adapter.
 */
package me.veldabex.boatpilot.screens.zoom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.screens.TitledFragment;

public class ZoomFragment extends Fragment implements TitledFragment {
    private RecyclerView recyclerView;
    private ZoomListAdapter adapter;

    @Inject
    public ZoomLevelHelper zoomLevelHelper;


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // No layout file is used; the view is the list itself, which onViewCreated casts back to
        // RecyclerView.
        RecyclerView result = new RecyclerView(inflater.getContext());

        return result;
    }

    public ZoomFragment() {
        // Injection must come before the adapter is built, because the adapter constructor calls
        // registerListener on the helper and would fail on null.
        Boatpilot.applicationComponent().inject(this);
        // The adapter belongs to the fragment, not the view, so the same adapter is reused when
        // the view is recreated.
        adapter = new ZoomListAdapter(zoomLevelHelper);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view;
        Context context = recyclerView.getContext();
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(mDividerItemDecoration);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitle(Context context) {
        // Returns a fixed title; the context is not used.
        return "Zoom settings";
    }
}
