/*
 * Draws the whole recorded track on a VTM map, highlights a selected time range and the playback
 * state, and shows detailed points around the current play position. TrackerPathLayer exposes the
 * renderer only through the Controller interface and mirrors its enabled state into layerEnabled.
 * A self-reposting loop started in the constructor checks every REFRESH_DELAY ms whether
 * refreshWholeTrack was called. If so, it runs refreshData, which loads or extends the hourly
 * whole-track list, and then refreshLastHour, which loads the raw points after it. Setters and
 * query callbacks post a map render, and update rebuilds all buckets from wholeItems, hourItems
 * and lastHourItems.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.tracker;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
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
 * Draws path track to map
 */
public class TrackerPathLayer extends GenericLayer {
    private final TrackerPathRenderer renderer;

    public static final String TAG = "track";

    public TrackerPathLayer(Map map, BehaviorRelay<RenderMode> renderMode) {
        super(map, new TrackerPathRenderer(map, renderMode));
        renderer = (TrackerPathRenderer) getRenderer();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // refreshData reads this flag and does nothing while the layer is disabled.
        renderer.layerEnabled = enabled;
    }

    public Controller getController() {
        return renderer;
    }

    public interface Controller {

        void setSelected(long timeStart, long timeEnd);

        void setPlaying(boolean isPlaying);

        void setPlayPosition(long position);

        void refreshWholeTrack();
    }

    static class TrackerPathRenderer extends BucketRenderer implements Controller {
        final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        private final LineStyle wholeLineStyle;
        private final LineStyle playingLineStyle;
        private final LineStyle selectedLineStyle;
        private final LineStyle wholeLineStyleGap;
        private final LineStyle playingLineStyleGap;
        private final LineStyle selectedLineStyleGap;
        private final TracksDbHelperCln dbHelper = TracksDbHelperCln.getInstance();

        private final float[] mBox = new float[8];
        private final Map map;
        private RenderMode renderMode = RenderMode.MAP;
        /**
         * wholeStart stays 0 in this code, and wholeEnd is set to the current time on each
         * refresh; setSelected clamps to both.
         */
        private long wholeStart = 0;
        private long wholeEnd = 0;
        private long selectedStart = 0;
        private long selectedEnd = 0;
        /**
         * Time range of hourItems, from its first to its last ts; both are 0 when no detail window
         * is loaded, which turns off the hour substitution in update.
         */
        private long selectedHourStart = 0;
        private long selectedHourEnd = 0;
        /**
         * UTC hour key of the last play position that loaded a non-empty window.
         */
        private String selectedHour = null;
        private boolean isPlaying = false;
        private List<TrackRecordEntity> wholeItems = null;
        /**
         * dayHour keys the query reported as containing a gap; the segment after such an hour is
         * drawn stippled.
         */
        private List<String> wholeGappedHours = null;
        private final SimpleDateFormat sdfTime;
        private List<TrackRecordEntity> hourItems = null;
        private List<TrackRecordEntity> lastHourItems = null;
        private final AtomicBoolean settingPlayPosition = new AtomicBoolean(false);
        public boolean layerEnabled = false;
        /**
         * Number of refreshWholeTrack calls since the loop last looked; any count above zero
         * yields a single refresh.
         */
        private final AtomicInteger refreshRequested = new AtomicInteger(0);
        /**
         * True from the start of refreshData until refreshLastHour's callback or failure; it
         * blocks overlapping refreshes and freezes update.
         */
        private final AtomicBoolean refreshingData = new AtomicBoolean(false);
        private final SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        private static final long REFRESH_DELAY = 1500;

        public TrackerPathRenderer(Map map, BehaviorRelay<RenderMode> renderMode) {
            this.map = map;
            // Hour keys are in UTC, so the same instant gives the same key whatever the device
            // zone.
            this.sdfTime = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());
            this.sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));

            renderMode.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mode -> TrackerPathRenderer.this.renderMode = mode);

            Resources res = Boatpilot.applicationComponent().resources();
            float sw = (float) res.getDimensionPixelSize(R.dimen.map_track_stroke_width);
            int stipple = res.getDimensionPixelSize(R.dimen.map_track_line_stipple);
            int selectedCol = res.getColor(R.color.track_selected);
            int activeCol = res.getColor(R.color.track_active);
            // Solid and stippled variants cover three roles: the whole track in green, playing in
            // the track_selected colour, and selected-but-paused in the track_active colour.
            wholeLineStyle = LineStyle.builder().color(Color.GREEN).strokeWidth(sw).style(String.valueOf(Paint.Style.STROKE)).build();
            playingLineStyle = LineStyle.builder().color(selectedCol).strokeWidth(sw).style(String.valueOf(Paint.Style.STROKE)).build();
            selectedLineStyle = LineStyle.builder().color(activeCol).strokeWidth(sw).style(String.valueOf(Paint.Style.STROKE)).build();
            // Gap variants add a transparent stipple two thirds of the stroke width, dashing the
            // segment that follows a gap.
            wholeLineStyleGap = LineStyle.builder().color(Color.GREEN).strokeWidth(sw).stipple(stipple).stippleColor(Color.TRANSPARENT).stippleWidth((sw * 2) / 3).fixed(true).build();
            playingLineStyleGap = LineStyle.builder().color(selectedCol).strokeWidth(sw).stipple(stipple).stippleColor(Color.TRANSPARENT).stippleWidth((sw * 2) / 3).fixed(true).build();
            selectedLineStyleGap = LineStyle.builder().color(activeCol).strokeWidth(sw).stipple(stipple).stippleColor(Color.TRANSPARENT).stippleWidth((sw * 2) / 3).fixed(true).build();

            // Starts the polling loop; nothing is loaded until refreshWholeTrack has been called
            // at least once.
            startRefreshWholeTrack();
        }

        /**
         * Runs on the map's queue and reposts itself every REFRESH_DELAY ms, so requests are
         * coalesced: five calls within 1500 ms cause one refreshData.
         */
        private void startRefreshWholeTrack() {
            if (refreshRequested.get() > 0) {
                // The counter is reset before refreshData runs, so a request that arrives while
                // refreshData bails out (layer disabled or a refresh running) is dropped.
                refreshRequested.set(0);
                refreshData();
            }
            map.postDelayed(this::startRefreshWholeTrack, REFRESH_DELAY);
        }

        @Override
        public void refreshWholeTrack() {
            refreshRequested.incrementAndGet();
        }

        private String dfmt(long value) {
            return value == 0 ? "zero" : sdfd.format(new Date(value));
        }

        private void refreshData() {
            if (refreshingData.get() || !layerEnabled) {
                return;
            }
            refreshingData.set(true);

            // Incremental path: query only from just after the last known point up to now.
            if (wholeItems != null && !wholeItems.isEmpty()) {
                long timeFrom = wholeItems.get(wholeItems.size() - 1).ts + 1;
                wholeEnd = System.currentTimeMillis();

                TracksDbHelperCln.getInstance().getHourTrackList(timeFrom, wholeEnd, data -> {
                    if (!data.first.isEmpty()) {
                        TrackRecordEntity lastItem = wholeItems.get(wholeItems.size() - 1);
                        // A fresh list is built and swapped in, so a list that update may be
                        // iterating is never modified.
                        List<TrackRecordEntity> newItems = new ArrayList<>(wholeItems);
                        for (TrackRecordEntity item : data.first) {
                            // An item is appended only if it is newer than the last known one and
                            // from a different hour, so the current hour is not added twice; e.g.
                            // with the last item in hour H at ts 5000, an item at 6000 in H is
                            // skipped and one at 9000 in H+1 is added.
                            if (item.ts > lastItem.ts && !item.dayHour.equals(lastItem.dayHour)) {
                                newItems.add(item);
                            }
                        }
                        wholeItems = newItems;
                    }
                    if (!data.second.isEmpty()) {
                        if (wholeGappedHours == null) {
                            wholeGappedHours = new ArrayList<>();
                        }
                        for (String gapItem : data.second) {
                            // Gap hours are merged without duplicates.
                            if (!wholeGappedHours.contains(gapItem)) {
                                wholeGappedHours.add(gapItem);
                            }
                        }
                    }

                    refreshLastHour();

                });
            } else {
                // Full load from epoch 0 when nothing is loaded yet or the previous load came back
                // empty.
                wholeStart = 0;
                wholeEnd = System.currentTimeMillis();

                TracksDbHelperCln.getInstance().getHourTrackList(wholeStart, wholeEnd, data -> {
                    wholeItems = data.first;
                    wholeGappedHours = data.second;

                    refreshLastHour();

                });
            }
        }


        /**
         * Loads raw points after the last hourly item, or from 0 if there is none, so the live
         * tail beyond the hourly data can be drawn; its callback ends the refresh cycle.
         */
        private void refreshLastHour() {
            long timeFrom = 0;
            try {
                if (!wholeItems.isEmpty()) {
                    timeFrom = wholeItems.get(wholeItems.size() - 1).ts + 1;
                }

                TracksDbHelperCln.getInstance().getTrackList(timeFrom, System.currentTimeMillis(), items -> {
                    if (items != null && !items.isEmpty()) {
                        items.size();
                    }
                    lastHourItems = items;

                    refreshingData.set(false);
                    requestUpdate();
                });
            } catch (Exception e) {
                refreshingData.set(false);
            }
        }

        /**
         * Posted to the map rather than rendered directly, because query callbacks call this too.
         */
        private void requestUpdate() {
            map.post(map::render);
        }

        @Override
        public void update(GLViewport v) {
            // While a refresh is in flight the lists may be only partly replaced, so the
            // previously compiled buckets are kept.
            if (refreshingData.get()) {
                return;
            }
            mMapPosition.copy(v.pos);

            map.viewport().getMapExtents(mBox, Tile.SIZE / 2);

            RenderBucket buckets = null;
            if (renderMode == RenderMode.MAP && wholeItems != null && !wholeItems.isEmpty()) {
                LineStyle playLineStyle = isPlaying ? playingLineStyle : selectedLineStyle;
                LineStyle playLineStyleGap = isPlaying ? playingLineStyleGap : selectedLineStyleGap;
                GeoPoint startPoint = null;
                GeoPoint endPoint;
                boolean valid;
                long lastTime = 0;
                boolean prevGapped = false;
                LineStyle playStyle;
                for (TrackRecordEntity trackItem : wholeItems) {
                    if (trackItem.ts > lastTime) { // skip items not newer than the previous one
                        lastTime = trackItem.ts;
                    } else {
                        continue;
                    }
                    // The selection is half-open and needs both ends positive; e.g. a selection of
                    // 1000..2000 gives ts 1999 the play style but not ts 2000.
                    if (selectedStart > 0 && selectedEnd > 0 && lastTime >= selectedStart && lastTime < selectedEnd) {
                        playStyle = prevGapped ? playLineStyleGap : playLineStyle;
                    } else {
                        playStyle = prevGapped ? wholeLineStyleGap : wholeLineStyle;
                    }
                    // When this hourly item falls in the detail window, the whole hourItems list
                    // is drawn in its place. lastTime then ends at selectedHourEnd, so the
                    // remaining hourly items inside the window fail the ts check above and the
                    // window is drawn once.
                    if (hourItems != null && selectedHourStart > 0 && selectedHourEnd > 0 && lastTime >= selectedHourStart && lastTime < selectedHourEnd) {
                        for (TrackRecordEntity hourTrackItem : hourItems) {
                            lastTime = hourTrackItem.ts;
                            if (hourTrackItem.type == TrackRecordEntity.Type.LOCATION) {
                                if (selectedStart > 0 && selectedEnd > 0 && lastTime >= selectedStart && lastTime < selectedEnd) {
                                    playStyle = prevGapped ? playLineStyleGap : playLineStyle;
                                } else {
                                    playStyle = prevGapped ? wholeLineStyleGap : wholeLineStyle;
                                }
                                endPoint = hourTrackItem.getLocation();
                                valid = (endPoint != null);
                                if (valid) {
                                    if (startPoint != null) {
                                        buckets = Inlist.appendList(buckets, BucketUtils.getLineBucket(mMapPosition, startPoint, endPoint, playStyle, true));
                                    }
                                    startPoint = endPoint;
                                    prevGapped = false;
                                }
                            } else if (hourTrackItem.type == TrackRecordEntity.Type.BOATGOD_GAP) {
                                // A gap marker keeps the line joined but makes the next segment
                                // stippled.
                                prevGapped = true;
                            }
                        }
                        continue;
                    }
                    endPoint = trackItem.getLocation();
                    valid = (endPoint != null);
                    if (valid) {
                        if (startPoint != null) {
                            buckets = Inlist.appendList(buckets, BucketUtils.getLineBucket(mMapPosition, startPoint, endPoint, playStyle, true));
                        }
                        startPoint = endPoint;
                        prevGapped = false;
                    }
                    // The gap flag is set after drawing, so the segment leaving a gapped hour is
                    // the stippled one.
                    if (wholeGappedHours != null && wholeGappedHours.contains(trackItem.dayHour)) {
                        prevGapped = true;
                    }
                }

                // Raw points newer than everything drawn so far extend the track in the play
                // colours, whatever the selection.
                if (lastHourItems != null && !lastHourItems.isEmpty()) {
                    LineStyle playStyle2;
                    for (TrackRecordEntity hourTrackItem : lastHourItems) {
                        if (hourTrackItem.ts <= lastTime) {
                            continue;
                        }
                        if (hourTrackItem.type == TrackRecordEntity.Type.LOCATION) {
                            endPoint = hourTrackItem.getLocation();
                            valid = (endPoint != null);
                            if (valid) {
                                if (startPoint != null) {
                                    playStyle2 = prevGapped ? playLineStyleGap : playLineStyle;
                                    buckets = Inlist.appendList(buckets, BucketUtils.getLineBucket(mMapPosition, startPoint, endPoint, playStyle2));
                                }
                                startPoint = endPoint;
                                prevGapped = false;
                            }
                        } else if (hourTrackItem.type == TrackRecordEntity.Type.BOATGOD_GAP) {
                            // Unlike the passes above, a gap in the tail breaks the line, and the
                            // next point starts fresh.
                            prevGapped = true;
                            startPoint = null;
                        }
                    }

                }
            }

            // Buckets are replaced and recompiled on every frame outside a refresh, since this
            // renderer keeps no dirty flag.
            this.buckets.set(buckets);

            this.buckets.prepare();

            compile();
        }



        @Override
        public void setSelected(long start, long end) {
            // Both zero clears the selection; otherwise the range is clamped to
            // wholeStart..wholeEnd, e.g. with wholeEnd 4000, setSelected(1000, 5000) stores
            // 1000..4000. The second line tests the already clamped start.
            start = start == 0 && end == 0 ? 0 : Math.max(start, wholeStart);
            end = start == 0 && end == 0 ? 0 : Math.min(end, wholeEnd);
            if (start != selectedStart || end != selectedEnd) {
                selectedStart = start;
                selectedEnd = end;
                requestUpdate();
            }
        }

        @Override
        public void setPlaying(boolean isPlaying) {
            if (this.isPlaying != isPlaying) {
                this.isPlaying = isPlaying;
                Log.d(TAG, "setPlaying(" + isPlaying + ") RU");
                requestUpdate();
            }
        }

        @Override
        public void setPlayPosition(long position) {
            Log.d(TAG, "setPlayPosition(" + position + ")");
            // Only a change of UTC hour reloads detail; positions within the same hour reuse
            // hourItems.
            String thisPositionHour = sdfTime.format(new Date(position));
            if (!thisPositionHour.equals(selectedHour)) {
                settingPlayPosition.set(true);
                Calendar cl = Calendar.getInstance();
                cl.setTimeZone(TimeZone.getTimeZone("UTC"));
                cl.setTime(new Date(position));
                // The window runs from 3 hours before to 6 hours after the position (-3, then +9);
                // e.g. 12:30 UTC loads 09:30 to 18:30.
                cl.add(Calendar.HOUR_OF_DAY, - 3);
                long startTime = cl.getTimeInMillis();
                cl.add(Calendar.HOUR_OF_DAY, 9);
                long finishTime = cl.getTimeInMillis();

                dbHelper.getTrackList(startTime, finishTime, items -> {
                    // hourItems is always replaced. On an empty result the window bounds go to 0
                    // and selectedHour is left unchanged, so the same hour is queried again on the
                    // next call.
                    hourItems = items;
                    if (!items.isEmpty()) {
                        selectedHour = thisPositionHour;
                        selectedHourStart = items.get(0).ts;
                        selectedHourEnd = items.get(items.size() - 1).ts;
                    } else {
                        selectedHourStart = 0;
                        selectedHourEnd = 0;
                    }
                    settingPlayPosition.set(false);
                    requestUpdate();
                });

            }
        }
    }

}
