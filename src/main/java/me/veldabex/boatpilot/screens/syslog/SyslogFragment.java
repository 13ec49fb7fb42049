/*
 * Registers observers for the view model's paged list and empty flag in onCreate, builds the list
 * view in onCreateView and onViewCreated, and starts the query from onViewCreated. LogAdapter
 * turns each entry into one text row: the timestamp, a level letter, the text and, when present,
 * the cause on a second line. The empty flag swaps between the list and the message using
 * INVISIBLE, so both keep their space in the layout.
 */
package me.veldabex.boatpilot.screens.syslog;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.LogEntry;
import me.veldabex.boatpilot.widget.DividerItemDecoration;

/**
 * Shows the paged system log (filtered as saved in preferences), or an empty message.
 */
public class SyslogFragment extends Fragment {

    RecyclerView rv;
    TextView tvEmpty;

    SyslogViewModel viewModel;
    final LogAdapter adapter = new LogAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SyslogViewModel.class);
        // The observers are registered with the fragment as owner before rv exists; LiveData
        // delivers only once the fragment is started, which comes after onViewCreated has set up
        // the views.
        viewModel.pagedList.observe(this, adapter::submitList);
        viewModel.empty.observe(this, b -> {
            rv.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
            tvEmpty.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_syslog, container, false);
        rv = v.findViewById(R.id.rv);
        tvEmpty = v.findViewById(R.id.tvEmpty);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv.setAdapter(adapter);
        rv.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_region, false, false));
        // Runs every time the view is created, so coming back from the back stack asks for the
        // records again.
        viewModel.obtainLogRecords();
    }

    static class LogAdapter extends PagedListAdapter<LogEntry, RecyclerView.ViewHolder> {
        /**
         * Indexed by errorLevel: levels 0 and 1 print no letter, and level 4 prints "I".
         */
        private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

        LogAdapter() {
            super(new DiffUtil.ItemCallback<LogEntry>() {
                @Override
                public boolean areItemsTheSame(@NonNull LogEntry a, @NonNull LogEntry b) {
                    // Only ids decide both identity and content, so an entry whose text changes
                    // under the same id is not rebound.
                    return a.id == b.id;
                }

                @Override
                public boolean areContentsTheSame(@NonNull LogEntry a, @NonNull LogEntry b) {
                    return a.id == b.id;
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The platform layout's root is a TextView, which onBindViewHolder casts itemView to;
            // the empty subclass is needed because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LogEntry e = getItem(position);
            // getItem returns null for a position that is not loaded yet, and such a row is left
            // as it is.
            if (e == null) return;
            // errorLevel 4 gives "I", while 9 or -1 falls outside the table and is printed as the
            // number itself.
            String level = e.errorLevel >= 0 && e.errorLevel < LEVELS.length ? LEVELS[e.errorLevel] : String.valueOf(e.errorLevel);
            ((TextView) holder.itemView).setText(DateFormat.format("dd.MM.yy HH:mm:ss", e.ts) + " " + level + " " + e.text
                    + (e.errorCause != null ? "\n" + e.errorCause : ""));
        }
    }
}
