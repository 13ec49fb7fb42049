/*
 * Draws recorded track history as a polyline on a VTM map for a chosen time interval. TrackerLayer
 * is a thin GenericLayer that forwards every setting to its nested TrackerRenderer, which holds
 * the interval, the selection, the omitted hour, the enabled flag and the render mode. Each setter
 * that changes something calls requestUpdate, which marks the renderer dirty and asks the map to
 * render. The next update call then rebuilds the line buckets from the loaded items. Track points
 * arrive asynchronously from TracksDbHelperCln after setTrackInterval, so nothing is drawn until
 * that query answers.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.tracker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.core.helpers.BucketUtils;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;

import org.oscim.core.GeoPoint;
import org.oscim.core.Tile;
import org.oscim.layers.GenericLayer;
import org.oscim.map.Map;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.bucket.RenderBucket;
import org.oscim.theme.styles.LineStyle;
import org.oscim.utils.pool.Inlist;

/**
 * Draws polyline track to map
 */

public class TrackerLayer extends GenericLayer {
    public TrackerLayer(Context context, Map map, BehaviorRelay<RenderMode> renderMode) {
        super(map, new TrackerRenderer(context, map, renderMode));
        // The renderer is created inside the super call, so the typed reference can only be taken
        // back from getRenderer afterwards.
        renderer = (TrackerRenderer) getRenderer();
    }

    private final TrackerRenderer renderer;

    public void setTrackInterval(Date start, Date end) {
        renderer.setTrackInterval(start, end);
    }

    public void setOmitHour(String dayHour) {
        renderer.setOmitHour(dayHour);
    }

    public void setSelectedTrack(TrackSaveEntity selectedTrack) {
        renderer.setSelectedTrack(selectedTrack);
    }

    public TrackSaveEntity getSelectedTrack() {
        return renderer.getSelectedTrack();
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the renderer rebuilds its buckets; when disabled, that rebuild produces no
        // buckets and the track disappears.
        renderer.setEnabled(enabled);
    }


    static class TrackerRenderer extends BucketRenderer {
        private final Context context;

        /**
         * Filled with the viewport extents, padded by half a tile, on each rebuild.
         */
        private final float[] mBox = new float[8];

        private final Map map;

        private final LineStyle trackLineInactiveStyle;
        private final LineStyle trackLineActiveStyle;
        private final LineStyle trackLineSelectedStyle;
        /**
         * Interval bounds in epoch milliseconds; 0 stands for a null Date and is also the unset
         * starting value.
         */
        private long dateStart = 0;
        private long dateEnd = 0;
        /**
         * Selected track bounds in epoch ms; items whose ts falls inside, both ends included, get
         * the selected style.
         */
        private long selectedStart = 0;
        private long selectedEnd = 0;
        /**
         * Compared with each item's dayHour; matching items are not drawn and they break the line.
         */
        private String omitHour = null;
        /**
         * Dirty flag: update rebuilds buckets only when it is true, and it starts true so the
         * first frame builds.
         */
        private boolean changed = true;
        private boolean enabled = false;
        private List<TrackRecordEntity> items = null;
        private RenderMode renderMode = RenderMode.MAP;
        private TrackSaveEntity selectedTrack;

        public TrackerRenderer(Context context, Map map, BehaviorRelay<RenderMode> renderMode) {
            this.context = context;
            this.map = map;
            // Keeps the latest mode from the relay, delivered on the main thread; only
            // RenderMode.MAP draws the track.
            renderMode.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mode -> TrackerRenderer.this.renderMode = mode);

            // All three styles share one stroke width and differ only in colour.
            Resources res = context.getResources();
            trackLineInactiveStyle = LineStyle.builder()
                    .color(res.getColor(R.color.track_inactive))
                    .strokeWidth(res.getDimensionPixelSize(R.dimen.map_track_stroke_width))
                    .style(String.valueOf(Paint.Style.STROKE))
                    .build();
            trackLineActiveStyle = LineStyle.builder()
                    .color(res.getColor(R.color.track_active))
                    .strokeWidth(res.getDimensionPixelSize(R.dimen.map_track_stroke_width))
                    .style(String.valueOf(Paint.Style.STROKE))
                    .build();
            trackLineSelectedStyle = LineStyle.builder()
                    .color(res.getColor(R.color.track_selected))
                    .strokeWidth(res.getDimensionPixelSize(R.dimen.map_track_stroke_width))
                    .style(String.valueOf(Paint.Style.STROKE))
                    .build();
        }

        public void setOmitHour(String omitHour) {
            if (!Objects.equals(this.omitHour, omitHour)) {
                this.omitHour = omitHour;
                requestUpdate();
            }
        }

        public void setSelectedTrack(TrackSaveEntity selectedTrack) {
            if (null != selectedTrack) {
                // A new object, or the same object whose bounds moved, triggers a redraw; e.g.
                // passing the same track again after its timeEnd changed from 1000 to 2000 is
                // caught by the bound check even though the reference is unchanged.
                if (this.selectedTrack != selectedTrack || selectedStart != selectedTrack.timeStart || selectedEnd != selectedTrack.timeEnd) {
                    this.selectedStart = selectedTrack.timeStart;
                    this.selectedEnd = selectedTrack.timeEnd;
                    this.selectedTrack = selectedTrack;
                    requestUpdate();
                }
            } else if (this.selectedStart != 0 && this.selectedEnd != 0) {
                this.selectedStart = 0;
                this.selectedEnd = 0;
                this.selectedTrack = null;
                requestUpdate();
            }
        }

        public TrackSaveEntity getSelectedTrack() {
            return selectedTrack;
        }

        public void setTrackInterval(Date start, Date end) {
            Log.d("track", "setTrackInterval(" + start + ", " + end + ")");
            // Null dates map to 0, so passing nulls twice counts as no change and skips the query.
            long ms = start == null ? 0 : start.getTime();
            long me = end == null ? 0 : end.getTime();
            if (dateStart != ms || dateEnd != me) {
                dateStart = ms;
                dateEnd = me;

                // Only the point list (data.first) is kept; the callback replaces items and
                // requests a redraw, so results may arrive after this method returns.
                TracksDbHelperCln.getInstance().getHourTrackList(dateStart, dateEnd, data -> {
                    items = data.first;
                    Log.d("track", "track items count: " + (items == null ? 0 : items.size()));
                    requestUpdate();
                });
            }
        }

        public void setEnabled(boolean enabled) {
            if (this.enabled != enabled) {
                this.enabled = enabled;
                requestUpdate();
            }
        }

        /**
         * Every state change funnels here: the flag makes the next update rebuild, and map.render
         * schedules that frame.
         */
        private void requestUpdate() {
            changed = true;
            map.render();
        }

        @Override
        public void update(GLViewport v) {
            if (changed) {
                // Buckets are built relative to this map position, which is copied only when
                // rebuilding.
                mMapPosition.copy(v.pos);

                map.viewport().getMapExtents(mBox, Tile.SIZE / 2);

                RenderBucket buckets = null;
                // Skipping the loop leaves buckets null, which clears the drawn track when
                // disabled, in another mode, or before data has loaded.
                if (enabled && renderMode == RenderMode.MAP && items != null) {
                    LineStyle lineStyle;
                    GeoPoint startPoint = null;
                    GeoPoint endPoint;
                    for (TrackRecordEntity trackItem : items) {
                        // Dropping startPoint makes the next kept point start fresh instead of
                        // joining across the omitted hour.
                        if (Objects.equals(trackItem.dayHour, omitHour)) {
                            startPoint = null;
                            continue;
                        }
                        // Example: with a selection of 1000..2000, an item at ts 2000 gets the
                        // selected style and one at 2001 gets the active style.
                        lineStyle = (trackItem.ts >= selectedStart && trackItem.ts <= selectedEnd) ? trackLineSelectedStyle : trackLineActiveStyle;
                        endPoint = trackItem.getLocation();
                        // Points without a location are passed over without resetting startPoint,
                        // so the next segment bridges them.
                        boolean valid = (endPoint != null);
                        if (valid) {
                            if (startPoint != null) {
                                buckets = Inlist.appendList(buckets, BucketUtils.getLineBucket(mMapPosition, startPoint, endPoint, lineStyle));
                            }
                            startPoint = endPoint;
                        }
                    }
                }
                // The new list is handed to the renderer, prepared and compiled before the dirty
                // flag is cleared.
                this.buckets.set(buckets);

                this.buckets.prepare();

                compile();
                changed = false;
            }
        }
    }

}
