/*
 * RecyclerView adapter that binds paged track records into item_tracklog rows. The DiffUtil
 * callback decides which rows changed when a new list is submitted. onBindViewHolder passes the
 * item at each position, which is null for placeholder positions, and the view holder draws those
 * as dashes.
 */
package me.veldabex.boatpilot.screens.tracklog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;

class TrackRecordAdapter extends PagedListAdapter<TrackRecordEntity, TrackRecordViewHolder> {

    /**
     * Items count as the same when their timestamps match, so two records with equal ts are
     * treated as one item. Contents compare id, ts, dayHour, type and value, with Objects.equals
     * handling null fields.
     */
    private static final DiffUtil.ItemCallback<TrackRecordEntity> diffUtilItemCallback = new DiffUtil.ItemCallback<TrackRecordEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull TrackRecordEntity oldItem, @NonNull TrackRecordEntity newItem) {
            return oldItem.ts == newItem.ts;
        }

        @Override
        public boolean areContentsTheSame(@NonNull TrackRecordEntity oldItem, @NonNull TrackRecordEntity newItem) {
            return oldItem.id == newItem.id &&
                    oldItem.ts == newItem.ts &&
                    Objects.equals(oldItem.dayHour, newItem.dayHour) &&
                    Objects.equals(oldItem.type, newItem.type) &&
                    Objects.equals(oldItem.value, newItem.value);
        }
    };

    protected TrackRecordAdapter() {
        super(diffUtilItemCallback);
    }


    @NonNull
    @Override
    public TrackRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_tracklog, parent, false);

        return new TrackRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackRecordViewHolder holder, int position) {
        // getItem returns null for a placeholder position not loaded yet, and also prompts the
        // PagedList to load around that position.
        holder.bind(getItem(position));
    }
}
