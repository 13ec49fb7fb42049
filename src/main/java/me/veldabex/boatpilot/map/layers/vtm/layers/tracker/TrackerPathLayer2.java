/*
 * Draws a recorded boat track on a VTM map as line segments, with a separate stippled style after
 * gaps and distinct colors inside a selected time span. The Renderer loads track records on a
 * background thread, first in full and then incrementally once per UTC hour. It merges the
 * records, gap markers and two time-window ranges into one TreeMap that update() walks in
 * ascending key order to build line buckets. Controller calls mostly just count refresh requests,
 * and a polling loop on the map's handler turns them into one reload when the layer is enabled and
 * no reload is running.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.tracker;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
import me.veldabex.boatpilot.core.helpers.BucketUtils;
import me.veldabex.boatpilot.core.helpers.Utils;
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

public class TrackerPathLayer2 extends GenericLayer {

    /**
     * Serves both as the bucket renderer and as the Controller returned by getController, so UI
     * calls and rendering share the fields below.
     */
    static class Renderer extends BucketRenderer implements Controller {
        private final TracksDbHelperCln dbHelper = TracksDbHelperCln.getInstance();
        private final float[] mBox = new float[8];
        private RenderMode renderMode = RenderMode.MAP;
        /**
         * Zero means no selection: a segment counts as selected only when both bounds are
         * positive.
         */
        private long selectedStart = 0, selectedEnd = 0;

        /**
         * In play mode, update() draws only items whose timestamps fall inside the selected span,
         * and toggling the mode queues a reload.
         */
        private boolean isPlayMode = false;
        @Override
        public void setPlayMode(boolean enable) {
            isPlayMode = enable;
            refresh();
        }

        /**
         * Set by the layer's setEnabled; while false, periodicRefresh leaves requests pending, so
         * they are served once the layer is enabled.
         */
        public boolean layerEnabled = false;

        /**
         * The last element is treated as the newest record, both as the incremental load start and
         * as the end of the selectable span.
         */
        private List<TrackRecordEntity> wholeItems = null;
        /**
         * Maps a record's dayHour to the TreeMap key under which a gap marker for that hour is
         * stored.
         */
        private HashMap<String, Long> wholeGappedHours = null;
        /**
         * Three hours in milliseconds: 3 * 3600 * 1000 = 10,800,000.
         */
        private final long HIGH_DETAIL_DURATION = 3 * 3600 * 1000L;

        TrackRecordsRange playingRange = new TrackRecordsRange();
        TrackRecordsRange lastHourRange = new TrackRecordsRange();

        /**
         * True while a background reload runs; update() returns early meanwhile and keeps the
         * previous buckets.
         */
        private final AtomicBoolean refreshingData = new AtomicBoolean(false);
        private final AtomicInteger refreshRequested = new AtomicInteger(0);
        private static final long REFRESH_DELAY = 1500L;              // interval between checks for pending refresh requests
        /**
         * Volatile because onDetach sets it on the layer side while periodicRefresh reads it on
         * the map's handler.
         */
        private volatile boolean detached = false;

        private long playPosition = 0;
        private boolean isPlaying = false;

        private final Map map;
        private final SimpleDateFormat sdfTime;
        private final SimpleDateFormat sdfd;
        private final LineStyle wholeLineStyle;
        private final LineStyle playingLineStyle;
        private final LineStyle selectedLineStyle;
        private final LineStyle wholeLineStyleGap;
        private final LineStyle playingLineStyleGap;
        private final LineStyle selectedLineStyleGap;

        /**
         * UTC hour key of the last successful load; null forces a full load from timestamp 0.
         */
        private String lastHour = null;

        public Renderer(final Map map, final BehaviorRelay<RenderMode> renderModeRelay) {
            this.map = map;
            // Hour keys: two instants in the same UTC hour format to equal strings, so refreshData
            // reloads from the database only when the hour changes.
            sdfTime = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());
            sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdfd = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
            sdfd.setTimeZone(TimeZone.getTimeZone("UTC"));

            this.hmData = new TreeMap<>();

            // The latest mode is stored on the main thread; update() builds geometry only in MAP
            // mode.
            renderModeRelay.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(m -> this.renderMode = m);

            final Resources res = Boatpilot.applicationComponent().resources();
            float lineWidth = res.getDimensionPixelSize(R.dimen.map_track_stroke_width);
            int lineStipple = res.getDimensionPixelSize(R.dimen.map_track_line_stipple);
            int trackInactiveColor = res.getColor(R.color.track_inactive);
            int trackActiveColor = res.getColor(R.color.track_selected);
            int trackSelectedColor = res.getColor(R.color.track_active);
            this.wholeLineStyle = makeLineStyle(trackInactiveColor, lineWidth, false, 0);
            this.playingLineStyle = makeLineStyle(trackActiveColor, lineWidth, false, 0);
            this.selectedLineStyle = makeLineStyle(trackSelectedColor, lineWidth, false, 0);
            this.wholeLineStyleGap = makeLineStyle(trackInactiveColor, lineWidth, true, lineStipple);
            this.playingLineStyleGap = makeLineStyle(trackActiveColor, lineWidth, true, lineStipple);
            this.selectedLineStyleGap = makeLineStyle(trackSelectedColor, lineWidth, true, lineStipple);
            // Starts the polling loop, which reschedules itself until the layer is detached.
            periodicRefresh();
        }

        /**
         * Gap styles use a stipple with color 0 and a stipple width of two-thirds of the stroke,
         * e.g. a 6 px stroke gives 4 px, and are fixed; solid styles set a stroke paint style
         * instead.
         */
        private LineStyle makeLineStyle(int color, float strokeWidth, boolean hasGap, int strokeStipple) {
            LineStyle.LineBuilder<?> lineBuilder = LineStyle.builder();
            lineBuilder.color(color)
                    .strokeWidth(strokeWidth);
            if (hasGap) {
                lineBuilder.stipple(strokeStipple)
                        .stippleColor(0)
                        .stippleWidth(strokeWidth * 2 / 3)
                        .fixed(true);
            } else {
                lineBuilder.style(String.valueOf(Paint.Style.STROKE));
            }
            return lineBuilder.build();
        }

        /**
         * Runs on the map's handler every REFRESH_DELAY ms until detached; many refresh requests in one
         * interval are coalesced into one reload, and nothing loads while the layer is disabled.
         */
        private void periodicRefresh() {
            if (!refreshingData.get() && layerEnabled && refreshRequested.get() > 0) {
                refreshRequested.set(0);
                refreshData();
            }
            if (!detached) map.postDelayed(this::periodicRefresh, REFRESH_DELAY);
        }

        /**
         * The flag is set before the thread starts, so periodicRefresh cannot start a second
         * reload; it is cleared only after hmData is rebuilt.
         */
        private void refreshData() {
            refreshingData.set(true);
            Utils.newThread(() -> {
                long now = System.currentTimeMillis();
                long st1 = now;
                String nowHour = sdfTime.format(new Date(now));
                try {
                    if (lastHour == null) {
                        Pair<List<TrackRecordEntity>, HashMap<String, Long>> pTrackList = TracksDbHelperCln.getInstance().getHourTrackList2(0, now);
                        wholeItems = pTrackList.first;
                        wholeGappedHours = pTrackList.second;
                    } else if (!lastHour.equals(nowHour)) {
                        // Incremental load starts one millisecond after the newest cached record,
                        // so records already held are not fetched again; with no cached records
                        // it starts from timestamp 0.
                        long startTs = wholeItems.isEmpty() ? 0 : wholeItems.get(wholeItems.size() - 1).ts + 1;
                        Pair<List<TrackRecordEntity>, HashMap<String, Long>> pTrackList = TracksDbHelperCln.getInstance().getHourTrackList2(startTs, now);
                        if (!pTrackList.first.isEmpty()) {
                            TrackRecordEntity lastEntity1 = wholeItems.isEmpty() ? null : wholeItems.get(wholeItems.size() - 1);
                            for (TrackRecordEntity entity : pTrackList.first) {
                                // lastEntity1 stays fixed for the loop, so every fetched record in
                                // the same dayHour as the newest cached one is skipped, as is
                                // anything not strictly newer.
                                if (lastEntity1 != null && (entity.ts <= lastEntity1.ts || entity.dayHour.equals(lastEntity1.dayHour))) continue;
                                wholeItems.add(entity);
                            }
                        }
                        // Gap entries are merged, and an entry for an hour already present
                        // replaces the older one.
                        if (!pTrackList.second.isEmpty()) {
                            if (wholeGappedHours == null) wholeGappedHours = new HashMap<>();
                            for (HashMap.Entry<String,Long> gap : pTrackList.second.entrySet()) wholeGappedHours.put(gap.getKey(), gap.getValue());
                        }
                    }
                    // Reached only if loading succeeded; after a failed first load lastHour stays
                    // null and the next reload is again a full one.
                    lastHour = nowHour;
                } catch (Exception e) {
                    Log.e("Test","wholeItems / wholeGappedHours", e);
                }
                st1 = System.currentTimeMillis();
                long st2 = System.currentTimeMillis();
                // A play position of 0 means none; otherwise the window spans three hours each
                // side, capped at now, e.g. a position one hour ago gives now minus 4 h to now.
                if (playPosition != 0) {
                    playingRange.update(playPosition - 3 * DateUtils.HOUR_IN_MILLIS, Math.min(now, playPosition + 3 * DateUtils.HOUR_IN_MILLIS));
                }
                st2 = System.currentTimeMillis();
                lastHourRange.update(now - 24 * DateUtils.HOUR_IN_MILLIS, now);
                st2 = System.currentTimeMillis();
                synchronized (hmData) {
                    hmData.clear();
                    // If the first load failed, both are null and only the two ranges are added.
                    if (wholeItems != null && wholeGappedHours != null) {
                        for (TrackRecordEntity entity : wholeItems) {
                            hmData.put(entity.id, new TrackLocationItem(entity.ts, entity.getLocation()));
                            if (wholeGappedHours.containsKey(entity.dayHour)) {
                                // Every record of a gapped hour writes the same key, so the marker
                                // ends with the last such record's timestamp minus 1, placing it
                                // just before that record.
                                hmData.put(wholeGappedHours.get(entity.dayHour), new TrackLocationItem(entity.ts - 1, null));
                            }
                        }
                    }
                    playingRange.addToMap(hmData);
                    lastHourRange.addToMap(hmData);
                }
                st2 = System.currentTimeMillis();

                refreshingData.set(false);
                // Render is posted to the map rather than called from this worker thread.
                map.post(map::render);
            });
        }

        private long wholeStartTime() {
            if (wholeItems == null || wholeItems.isEmpty()) return 0;
            return wholeItems.get(0).ts;
        }

        private long wholeEndTime() {
            // With no records the span ends at the current time, so setSelected keeps the caller's
            // end unless it lies in the future.
            if (wholeItems == null || wholeItems.isEmpty()) return System.currentTimeMillis();
            return wholeItems.get(wholeItems.size() - 1).ts;
        }

        private final TreeMap<Long, TrackLocationItem> hmData;

        @Override
        public void update(GLViewport v) {
            if (refreshingData.get()) return;
            long st = System.currentTimeMillis();
            mMapPosition.copy(v.pos);
            // Visible area with a margin of half a tile.
            map.viewport().getMapExtents(mBox, Tile.SIZE / 2);

            // Stays null outside MAP mode, so the buckets are emptied and nothing is drawn.
            RenderBucket newLayer = null;
            if (renderMode == RenderMode.MAP) {
                LineStyle curLineStyle = isPlaying ? playingLineStyle : selectedLineStyle;
                LineStyle curLineStyleGap = isPlaying ? playingLineStyleGap : selectedLineStyleGap;

                synchronized (hmData) {
                    // set after an item without location; the next segment is drawn with the gap style
                    boolean inPathSkip = false;
                    GeoPoint prev = null;
                    for (HashMap.Entry<Long, TrackLocationItem> citem : hmData.entrySet()) {
                        TrackLocationItem item = citem.getValue();
                        if (isPlayMode && (item.ts < selectedStart || item.ts > selectedEnd)) continue;
                        // A marker without a location is not drawn; it only makes the next segment
                        // use a gap style.
                        if (item.loc == null) {
                            inPathSkip = true;
                            continue;
                        }
                        // The span is half-open: with start 1000 and end 2000, an item at 2000 is
                        // drawn in the whole-track style.
                        boolean inSelection = selectedStart > 0 && selectedEnd > 0 && item.ts >= selectedStart && item.ts < selectedEnd;
                        LineStyle lineStyle = inSelection
                                ? (inPathSkip ? curLineStyleGap : curLineStyle)
                                : (inPathSkip ? wholeLineStyleGap : wholeLineStyle);
                        // The first located point only seeds prev; each segment takes the style of
                        // its end point.
                        if (prev != null) newLayer = Inlist.appendList(newLayer, BucketUtils.getLineBucket(mMapPosition, prev, item.loc, lineStyle, true));
                        prev = item.loc;
                        inPathSkip = false;
                    }
                }
            }

            // Buckets are replaced on every update, then prepared and compiled for drawing.
            buckets.set(newLayer);
            buckets.prepare();
            compile();

            st = System.currentTimeMillis();
        }

        @Override
        public synchronized void setSelected(long start, long end) {
            // The selection is clamped to the loaded span, e.g. start 1000 with the first record
            // at 5000 becomes 5000.
            final long start2 = Math.max(start, wholeStartTime());
            final long end2 = Math.min(end, wholeEndTime());
            if (start2 != selectedStart || end2 != selectedEnd) {
                selectedStart = start2;
                selectedEnd = end2;
                // A render is posted only when the clamped bounds actually change.
                map.post(map::render);
            }
        }

        @Override
        public void setPlaying(boolean playing) {
            // Only a real change of state queues a reload, which swaps the selected colors for the
            // playing ones.
            if (isPlaying != playing) {
                isPlaying = playing;
                refreshRequested.incrementAndGet();
            }
        }

        @Override
        public void setPlayPosition(long pos) {
            // Each call queues a reload; many calls within one polling interval are coalesced into
            // one.
            playPosition = pos;
            refreshRequested.incrementAndGet();
        }

        @Override
        public void refresh() {
            refreshRequested.incrementAndGet();
        }
    }

    private final Renderer renderer;

    public TrackerPathLayer2(final Map map, final BehaviorRelay<RenderMode> renderModeRelay) {
        super(map, new Renderer(map, renderModeRelay));
        // A typed reference is kept for enabling, detaching and handing out the controller.
        renderer = (Renderer) getRenderer();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        renderer.layerEnabled = enabled;
    }

    @Override
    public void onDetach() {
        // Set before super.onDetach so the next polling tick does not reschedule itself.
        renderer.detached = true;
        super.onDetach();
    }

    public interface Controller {
        void setPlaying(boolean playing);
        void setPlayPosition(long pos);
        void refresh();
        void setSelected(long start, long end);
        void setPlayMode(boolean enable);
    }

    /**
     * Returns the renderer itself, so controller calls act directly on the rendering state.
     */
    public TrackerPathLayer2.Controller getController() {
        return renderer;
    }

}
