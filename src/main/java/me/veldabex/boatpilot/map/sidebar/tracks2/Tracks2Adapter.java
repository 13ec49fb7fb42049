/*
 * Shows saved tracks in a RecyclerView. Each row shows the title, the creation date, the length
 * and average speed converted with GeoUtils, and the start and end times. The rows are
 * swipe-reveal layouts that expose rename, share and delete. Every click first closes any open
 * row, then passes the bound TrackSaveEntity to the OnClickListener. Colours and format strings
 * are loaded into static fields by the constructor and shared by all holders. A static lastOpened
 * keeps at most one user-swiped row open, and setData replaces the list wholesale.
 */
package me.veldabex.boatpilot.map.sidebar.tracks2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.map.layers.vtm.layers.tracker.TrackerPathLayer2;
import me.veldabex.boatpilot.widget.recyclerview.SwipeRevealLayout;

public class Tracks2Adapter extends RecyclerView.Adapter<Tracks2Adapter.TrackItemViewHolder> {

    /**
     * Both formatters use the UTC time zone (see simpleDateFormat), so times print in UTC rather
     * than device-local time.
     */
    static DateFormat dateFormat = simpleDateFormat("dd.MM.yy");
    static DateFormat dateTimeFormat = simpleDateFormat("dd.MM.yy HH:mm");
    /**
     * These statics are overwritten by every adapter constructor, and holders read them at bind
     * and drag time, so they hold the most recently constructed adapter's values.
     */
    static int dragBgColor;
    static int currentBgColor;
    static int normalBgColor;
    static String sTrackLengthFmt;
    static String sTrackSpeedFmt;
    static String sTrackStartDateFmt;
    static String sTrackEndDateFmt;

    private final LayoutInflater inflater;
    private final OnClickListener onClickListener;
    /**
     * Owned copy of the list; only setData changes its contents.
     */
    private final ArrayList<TrackSaveEntity> data = new ArrayList<>();
    private final TrackerPathLayer2 trackerPathLayer;

    public Tracks2Adapter(Context context, TrackerPathLayer2 trackerPathLayer, OnClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        dragBgColor = context.getResources().getColor(R.color.drag_color);
        normalBgColor = context.getResources().getColor(R.color.bgMenu);
        currentBgColor = context.getResources().getColor(R.color.white_36);
        sTrackLengthFmt = context.getResources().getString(R.string.track_length_fmt);
        sTrackSpeedFmt = context.getResources().getString(R.string.track_speed_fmt);
        sTrackStartDateFmt = context.getResources().getString(R.string.track_start_date_fmt);
        sTrackEndDateFmt = context.getResources().getString(R.string.track_end_date_fmt);
        this.onClickListener = clickListener;
        this.trackerPathLayer = trackerPathLayer;
    }

    static class TrackItemViewHolder extends RecyclerView.ViewHolder implements SwipeRevealLayout.SwipeListener {

        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvLength;
        private TextView tvStartDate;
        private TextView tvSpeed;
        private TextView tvEndDate;
        private LinearLayout llItem = null;
        private LinearLayout llCurrent = null;
        private TrackSaveEntity itemBinded;
        /**
         * Static, so it is shared by all holders: it is the single row the user last swiped, which
         * is closed when another row starts swiping or any action is clicked.
         */
        private static SwipeRevealLayout lastOpened;

        public TrackItemViewHolder(View itemView, final OnClickListener onClickListener) {
            super(itemView);

            llItem = itemView.findViewById(R.id.llItem);
            llCurrent = itemView.findViewById(R.id.llCurrent);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvLength = itemView.findViewById(R.id.tvLength);
            tvStartDate = itemView.findViewById(R.id.tvStartDate);
            tvSpeed = itemView.findViewById(R.id.tvSpeed);
            tvEndDate = itemView.findViewById(R.id.tvEndDate);

            // itemBinded is null until the first bindItem call; listener exceptions are swallowed.
            llItem.setOnClickListener(v -> {
                try {
                    cleanupSwipe();
                    onClickListener.onClick(this, itemBinded);
                } catch (Exception ignored) {
                }
            });

            itemView.findViewById(R.id.rlRename).setOnClickListener(v -> {
                try {
                    cleanupSwipe();
                    onClickListener.onRename(itemBinded);
                } catch (Exception ignored) {
                }
            });

            itemView.findViewById(R.id.rlShare).setOnClickListener(v -> {
                try {
                    cleanupSwipe();
                    onClickListener.onShare(itemBinded);
                } catch (Exception ignored) {
                }
            });

            itemView.findViewById(R.id.rlDelete).setOnClickListener(v -> {
                try {
                    cleanupSwipe();
                    onClickListener.onDelete(itemBinded);
                } catch (Exception ignored) {
                }
            });

            // Swipe tracking only works when the row's root view is a SwipeRevealLayout.
            if (itemView instanceof SwipeRevealLayout) {
                ((SwipeRevealLayout)itemView).addSwipeListener(this);
            }
        }

        void cleanupSwipe() {
            if (lastOpened != null) {
                lastOpened.close(true);
                lastOpened = null;
            }
        }

        void bindItem(TrackSaveEntity itemBinded) {

            this.itemBinded = itemBinded;

            // itemBinded is assigned before the try block, so if formatting throws, clicks still
            // refer to the new entity while later fields keep the previous row's text.
            try {
                tvTitle.setText(itemBinded.title);

                // timeCreated, timeStart and timeEnd are treated as epoch milliseconds by
                // Date(long).
                tvDate.setText(dateFormat.format(new Date(itemBinded.timeCreated)));
                tvLength.setText(String.format(sTrackLengthFmt, GeoUtils.toNm(itemBinded.length)));
                tvSpeed.setText(String.format(sTrackSpeedFmt, GeoUtils.toKt(itemBinded.avgSpeed)));
                tvStartDate.setText(String.format(sTrackStartDateFmt, dateTimeFormat.format(new Date(itemBinded.timeStart))));
                tvEndDate.setText(String.format(sTrackEndDateFmt, dateTimeFormat.format(new Date(itemBinded.timeEnd))));
                llCurrent.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception ignored) {
            }
        }

        public void onItemSelected() {
            if (llItem != null)
                llItem.setBackgroundColor(dragBgColor);
        }

        public void onItemClear() {
            if (llItem != null)
                llItem.setBackgroundColor(normalBgColor);
        }

        @Override
        public void onSwipeStart(SwipeRevealLayout layout, boolean fromUser) {
            // Swiping a different row closes the one recorded as open; swiping the same row leaves
            // it.
            if ((lastOpened != layout) && (lastOpened != null)) {
                lastOpened.close(true);
                lastOpened = null;
            }
        }

        @Override
        public void onSwipeEnd(SwipeRevealLayout layout, boolean fromUser) {
            // Only user-driven swipe ends are recorded; programmatic ones leave lastOpened
            // unchanged.
            if (fromUser)
                lastOpened = layout;
        }
    }

    @Override
    @NonNull
    public TrackItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_sidebar_track, parent, false);
        return new TrackItemViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackItemViewHolder holder, int position) {
        // onItemClear after binding resets a recycled holder that may still carry the drag colour.
        holder.bindItem(data.get(position));
        holder.onItemClear();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public TrackSaveEntity getItemAtPos(int position) {
        // Out-of-range positions, such as -1 for NO_POSITION, return null instead of throwing.
        if ((position >= 0) && (position < data.size()))
            return data.get(position);
        return null;
    }

    public void setData(List<TrackSaveEntity> newData) {
        data.clear();
        // A null list simply empties the adapter; a full notify then rebinds every row.
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    private static final DateFormat simpleDateFormat(String pat) {
        DateFormat df = new SimpleDateFormat(pat, Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    public interface OnClickListener {

        void onClick(TrackItemViewHolder holder, TrackSaveEntity itemAtPos);

        void onRename(TrackSaveEntity itemAtPos);

        void onShare(TrackSaveEntity itemAtPos);

        void onDelete(TrackSaveEntity itemAtPos);
    }
}
