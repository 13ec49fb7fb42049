/*
 * Draws the boat's recent track and a circle of the anchoring radius, but only while an anchor
 * keeper setting is active. Track records come from the tracks database in increments.
 * lastHourList keeps every point from the last hour, and older points are thinned into minuteList
 * at about one per minute for up to twelve hours. refreshData loads new records asynchronously and
 * asks the map to render when the lists changed, and update rebuilds the line buckets from both
 * lists plus the circle. PAINTING_SYNC guards the lists between the load callback and the
 * renderer, and refreshingData blocks overlapping loads and makes update return early while a load
 * runs.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.keeper;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.format.DateUtils;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperSetting2;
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

public class AnchorPathLayer extends GenericLayer {

    private final AnchorPathRenderer renderer;

    public AnchorPathLayer(Map map, BehaviorRelay<RenderMode> renderModeObservable) {
        super(map, new AnchorPathRenderer(map, renderModeObservable));
        // The cast holds because the constructor passed an AnchorPathRenderer to super.
        renderer = (AnchorPathRenderer)getRenderer();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Mirrored into the renderer so refreshData can skip loads while the layer is disabled.
        renderer.layerEnabled = enabled;
    }

    public void keeperConfiguration(boolean keeperIsEnabled, KeeperConfiguration2 keeperConfiguration) {
        renderer.keeperConfiguration(keeperIsEnabled, keeperConfiguration);
    }

    public void refreshData() {
        renderer.refreshData();
    }

    static class AnchorPathRenderer extends BucketRenderer {

        /**
         * Static, so it is one lock shared by every renderer instance.
         */
        private static final Object PAINTING_SYNC = new Object();
        private static final long REFRESH_DELAY = 1000;

        private final Map map;
        final Resources res;
        private final LineStyle lineStyle;
        private final LineStyle parkingCircleStyle;

        /**
         * Thinned records older than the last-hour window, oldest first.
         */
        private LinkedList<TrackRecordEntity> minuteList = new LinkedList<>();
        /**
         * Full-resolution records, oldest first. The next load starts just after the last one.
         */
        private LinkedList<TrackRecordEntity> lastHourList = new LinkedList<>();

        private final float[] mBox = new float[8];

        private RenderMode renderMode = RenderMode.MAP;

        /**
         * Starts false, so the refreshData call in the constructor returns without loading
         * anything.
         */
        public boolean layerEnabled = false;
        private final AtomicBoolean refreshingData = new AtomicBoolean(false);

        private boolean keeperIsEnabled = false;
        private KeeperConfiguration2 keeperConfiguration = null;
        private KeeperSetting2 ksAnchor = null;

        public AnchorPathRenderer(Map map, BehaviorRelay<RenderMode> renderModeObservable) {
            this.map = map;
            renderModeObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(renderMode -> AnchorPathRenderer.this.renderMode = renderMode);

            res = Boatpilot.applicationComponent().resources();

            lineStyle = LineStyle.builder()
                    .color(res.getColor(R.color.anchor_trajectory))
                    .strokeWidth(res.getDimensionPixelSize(R.dimen.map_parking_stroke_width))
                    .style(String.valueOf(Paint.Style.STROKE))
                    .build();

            parkingCircleStyle = LineStyle.builder()
                    .color(res.getColor(R.color.anchor_parking_radius))
                    .strokeWidth(res.getDimensionPixelSize(R.dimen.map_parking_radius_stroke_width))
                    .style(String.valueOf(Paint.Style.STROKE))
                    .build();

            refreshData();
        }

        /**
         * ksAnchor is the first setting with pgn 1001. It is reset on every call, so a
         * configuration without one, or a null one, stops the drawing.
         */
        public void keeperConfiguration(boolean keeperIsEnabled, KeeperConfiguration2 newConfiguration) {
            this.keeperIsEnabled = keeperIsEnabled;

            keeperConfiguration = newConfiguration;

            ksAnchor = null;
            if (keeperConfiguration != null) {
                for (KeeperSetting2 ks : keeperConfiguration.settings) {
                    if (ks.pgn == 1001) {
                        ksAnchor = ks;
                        break;
                    }
                }
            }
        }

        public void refreshData() {
            // The flag is cleared again in refreshDataFinish, once the load callback has run.
            if (refreshingData.get() || !layerEnabled) {
                return;
            }

            refreshingData.set(true);

            updateLists();
        }

        private void updateLists() {
            // An anchorTs of 0 means there is no active anchor.
            long anchorTs = keeperIsEnabled && ksAnchor != null && ksAnchor.isActive() ?
                    ksAnchor.anchorTs :
                    0;

            // With no anchor, forecastTs is now, so the pruning below removes every record with a
            // timestamp before now and moves none of them into minuteList.
            long forecastTs = anchorTs != 0 ?
                    anchorTs - 1 :
                    System.currentTimeMillis();

            long toTs = System.currentTimeMillis();
            long twelveHoursAgoTs = toTs - DateUtils.HOUR_IN_MILLIS * 12;
            long oneHourAgoTs = toTs - DateUtils.HOUR_IN_MILLIS;

            long fromTs;
            // Continues from just after the newest loaded record. When both lists are empty it
            // loads twelve hours, and when only minuteList has data it loads one hour.
            if (!lastHourList.isEmpty()) {
                fromTs = lastHourList.getLast().ts + 1;
            } else {
                fromTs = minuteList.isEmpty() ? twelveHoursAgoTs : oneHourAgoTs;
            }

            TracksDbHelperCln.getInstance().getTrackList(fromTs, toTs, (List<TrackRecordEntity> nonSynchronizedNewLastHourLoadedData) -> {
                boolean renderRequired = true;

                // A later prune can still set renderRequired to true, even when no new data came
                // in.
                if (nonSynchronizedNewLastHourLoadedData == null || nonSynchronizedNewLastHourLoadedData.isEmpty()) {
                    renderRequired = false;
                }

                // The loader callback may run on another thread, so list changes happen only under
                // the lock that update also takes.
                synchronized (PAINTING_SYNC) {
                    if (nonSynchronizedNewLastHourLoadedData != null) {
                        lastHourList.addAll(nonSynchronizedNewLastHourLoadedData);
                    }

                    // remove items older than one hour
                    long lastMinuteTime = 0;
                    if (minuteList != null && !minuteList.isEmpty()) {
                        lastMinuteTime = minuteList.getLast().ts;
                    }

                    Iterator<TrackRecordEntity> it = lastHourList.iterator();
                    while (it.hasNext()) {
                        TrackRecordEntity trackRecord = it.next();
                        // Stops at the first record at or after both cutoffs, which assumes
                        // lastHourList is in ascending time order.
                        if (trackRecord.ts >= oneHourAgoTs && trackRecord.ts >= forecastTs) {
                            break;
                        }

                        // A record is moved only if it is more than a minute after the last moved
                        // one and after anchoring. For example, with lastMinuteTime 10:00:00, a
                        // record at 10:00:30 is dropped and one at 10:01:10 is moved and becomes
                        // the new lastMinuteTime.
                        if (trackRecord.ts > lastMinuteTime + DateUtils.MINUTE_IN_MILLIS &&
                                trackRecord.ts > forecastTs) {
                            // move this item into minute list
                            minuteList.add(trackRecord);
                            lastMinuteTime = trackRecord.ts;
                        }
                        it.remove();
                        renderRequired = true;
                    }

                    // remove items older than 12 hours
                    long deleteUntil = Math.max(twelveHoursAgoTs, forecastTs);

                    it = minuteList.iterator();
                    while (it.hasNext()) {
                        TrackRecordEntity trackRecord = it.next();
                        if (trackRecord.ts > deleteUntil) {
                            break;
                        }

                        it.remove();
                        renderRequired = true;
                    }
                }

                refreshDataFinish(renderRequired);
            });
        }

        private void refreshDataFinish(boolean renderRequired) {
            refreshingData.set(false);
            if (renderRequired) {
                map.render();
            }
        }

        @Override
        public void update(GLViewport v) {
            // Frames that arrive during a load return here without rebuilding buckets.
            if (refreshingData.get()) {
                return;
            }

            // Buckets are built relative to this frame's position, copied before any lines are
            // made.
            mMapPosition.copy(v.pos);

            map.viewport().getMapExtents(mBox, Tile.SIZE / 2);

            RenderBucket bucket = null;

            // A local copy, so the checks and the drawing use one setting even if
            // keeperConfiguration swaps ksAnchor meanwhile.
            KeeperSetting2 anchor = ksAnchor;
            if (keeperIsEnabled && anchor != null && anchor.isActive()) {
                synchronized (PAINTING_SYNC) {
                    if (minuteList != null && lastHourList != null) {
                        GeoPoint lastPoint = null;
                        // Joins consecutive non-null locations across minuteList and then
                        // lastHourList into one continuous path. Records with no location are
                        // skipped without breaking the line.
                        for (TrackRecordEntity trackRecord : minuteList) {
                            GeoPoint loc = trackRecord.getLocation();
                            if (loc != null) {
                                if (lastPoint != null) {
                                    bucket = Inlist.appendList(bucket, BucketUtils.getLineBucket(mMapPosition, lastPoint, loc, lineStyle));
                                }
                                lastPoint = loc;
                            }
                        }
                        for (TrackRecordEntity trackRecord : lastHourList) {
                            GeoPoint loc = trackRecord.getLocation();
                            if (loc != null) {
                                if (lastPoint != null) {
                                    bucket = Inlist.appendList(bucket, BucketUtils.getLineBucket(mMapPosition, lastPoint, loc, lineStyle));
                                }
                                lastPoint = loc;
                            }
                        }
                    }
                }

                GeoPoint anchorLocation = anchor.anchorLocation;
                if (anchorLocation != null) {
                    double radius = anchor.parameter[0];

                    // parking radius circle made of 36 segments of 10 degrees each
                    GeoPoint lastPoint = anchorLocation.destinationPoint(radius, 0);
                    // The loop counts steps, not degrees. Step 36 reaches bearing 360, which lands
                    // back on the start point and closes the circle.
                    for (int degrees = 1; degrees <= 36; degrees++) {
                        GeoPoint loc = anchorLocation.destinationPoint(radius, degrees * 10);
                        bucket = Inlist.appendList(bucket, BucketUtils.getLineBucket(mMapPosition, lastPoint, loc, parkingCircleStyle));
                        lastPoint = loc;
                    }
                }
            }

            // With no active anchor, or nothing to draw, bucket is null and the layer renders
            // nothing.
            buckets.set(bucket);
            buckets.prepare();
            compile();
        }

        /**
         * Wraps i by one span of 2*dim when it lies outside [-dim, dim]. For example, with dim
         * 100, 150 becomes -50 and -130 becomes 70.
         */
        private static int flipx(int i, long dim) {
            int res;

            if (i > dim) {
                res = (int)(i - (dim << 1));
            } else if (i < -dim) {
                res = (int)(i + (dim << 1));
            } else {
                res = i;
            }
            return res;
        }

    }

}
