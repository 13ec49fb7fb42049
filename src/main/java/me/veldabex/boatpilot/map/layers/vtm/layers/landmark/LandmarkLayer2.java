/*
 * Shows landmarks from the DAO as map markers for the tiles around the current view, keeping only
 * those whose filter group is selected. Map events, filter changes, preference changes and
 * Invalidate bus events all lead to forceUpdateMarkers, which rebuilds the whole marker list from
 * visibleTiles. loadMarkersIfNeeded fills visibleTiles through TileHelper. A landmark with lights
 * gets a second marker that draws its light arcs; those bitmaps are kept in a byte-bounded LRU
 * cache, and icon bitmaps are kept per resource id. Taps and long presses are hit-tested against
 * icon markers and passed both to the inherited single-item listener and to an
 * OnItemsGestureListener that gets all hits.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.landmark;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.ad.radar.events.AdPopupEvent;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkDrawable;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.layers.vtm.Invalidate;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.core.Box;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.event.Event;
import org.oscim.event.Gesture;
import org.oscim.event.MotionEvent;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerRenderer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;
import org.oscim.map.Viewport;

public class LandmarkLayer2 extends ItemizedLayer implements Map.UpdateListener, SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    LandmarkDao mDao;
    @Inject
    Bus mEventManager;

    @Inject
    ZoomLevelHelper zoomLevelHelper;

    /**
     * A landmark of one of these types, with an ad flagged both vip and radar, posts an
     * AdPopupEvent on every rebuild once the zoom is at least two levels past its type's default
     * zoom.
     */
    final List<LandmarkType> adds = Arrays.asList(LandmarkType.HRBFAC, LandmarkType.SERVIC, LandmarkType.HRBFAC_COMMERCE, LandmarkType.MARKET, LandmarkType.RESTAU);

    private final TileHelper mTileHelper = new TileHelper();
    /**
     * Tiles whose landmarks are loaded, computed with a full-tile margin. It stays null until the
     * first map event, and until then rebuilds show no markers.
     */
    private Set<Tile> visibleTiles = null;
    /**
     * Lets the first map event of any kind trigger a load; after that, only position events do.
     */
    private volatile boolean mInitialPositionReceived = false;

    /**
     * Selected filter groups; an empty list shows no landmark markers at all.
     */
    private final ArrayList<LandmarkType.FilterGroup> mFilters = new ArrayList<>();

    private LandmarkStatusLayer statusLayer = null;

    public LandmarkLayer2(final Map map) {
        // The default symbol is null, so each marker must supply its own through getMarker.
        super(map, layer -> new MarkerRenderer(layer, null));

        // Injection has to come before the two registrations, since mEventManager and
        // zoomLevelHelper are injected fields and are null until then.
        Boatpilot.applicationComponent().inject(this);

        mEventManager.register(this);
        zoomLevelHelper.registerListener(this);
    }

    private OnItemsGestureListener<LandmarkMarker> mOnItemsGestureListener;

    public void setOnItemsGestureListener(final OnItemsGestureListener<LandmarkMarker> listener) {
        mOnItemsGestureListener = listener;
    }

    @Override
    public void onMapEvent(Event e, MapPosition mapPosition) {
        if (e == Map.POSITION_EVENT || !mInitialPositionReceived) {
            mInitialPositionReceived = true;
            loadMarkersIfNeeded(mapPosition);
        }
    }

    private void loadMarkersIfNeeded(final MapPosition position) {
        // The coverage test uses a half-tile margin and the reload uses a full-tile margin, so a
        // small pan whose half-margin tiles are still inside the stored set keeps the old set.
        // Markers are rebuilt either way.
        Set<Tile> visibles = mTileHelper.getVisibleTiles(map(), position, Tile.SIZE / 2);
        if (visibleTiles == null || !visibleTiles.containsAll(visibles)) {
            visibleTiles = mTileHelper.getVisibleTiles(map(), position, Tile.SIZE);
        }

        forceUpdateMarkers();
    }

    public void setStatusLayer(LandmarkStatusLayer statusLayer) {
        this.statusLayer = statusLayer;
    }

    /**
     * Rebuilds from scratch: each visible tile's landmarks are queried, then the layer's items are
     * swapped for the new list in one step.
     */
    public void forceUpdateMarkers() {
        final List<String> ids = new ArrayList<>();
        final List<MarkerInterface> markers = new ArrayList<>();
        final int zoomLevel = map().getMapPosition().zoomLevel;
        List<Landmark> landmarksWithStatus = new ArrayList<>();

        final Set<Tile> tiles = visibleTiles;
        if (tiles != null && !tiles.isEmpty()) {
            for (final Tile tile : visibleTiles) {
                // a failure stops loading the rest of this tile only
                try {
                    for (final Landmark landmark : mDao.getForTile(tile)) {
                        final String id = landmark.getId();
                        // Only landmarks that pass the filter are recorded here, so a filtered-out
                        // landmark returned by several tiles is checked again for each tile.
                        if (ids.contains(id)) {
                            continue;
                        }

                        final LandmarkType type = LandmarkType.fromLandmark(landmark);
                        if (mFilters.contains(type.getFilterGroup())) {
                            ids.add(id);
                            markers.add(new LandmarkMarker(landmark, false));
                            if (landmark.hasLights()) {
                                // The light copy sits at the same point; getMarker draws it as
                                // arcs, and hit-testing skips it.
                                markers.add(new LandmarkMarker(landmark, true));
                            }

                            if (statusLayer != null) {
                                landmarksWithStatus.add(landmark);
                            }
                        }

                        // For example, a type whose default zoom is 12 qualifies only at zoom 14
                        // or higher.
                        if (adds.contains(type) && zoomLevel >= (type.getDefaultZoomLevel() + 2)) {
                            if (landmark.getTagObject().ad != null && landmark.getTagObject().ad.vip && landmark.getTagObject().ad.radar) {
                                mEventManager.post(new AdPopupEvent(landmark));
                            }
                        }
                    }
                } catch (Exception e){}
            }
        }

        // Clearing, refilling and redrawing happen under the item-list lock, so the gesture
        // hit-test never sees a half-built list.
        synchronized (mItemList) {
            removeAllItems(false);
            addItems(markers);
            update();
        }

        if (statusLayer != null) {
            statusLayer.addStatusForLandmarks(landmarksWithStatus);
        }
    }


    public List<LandmarkType.FilterGroup> getFilters() {
        synchronized (mFilters) {
            // Returns a read-only snapshot, so later applyFilters calls do not change what the
            // caller holds.
            return Collections.unmodifiableList((List<LandmarkType.FilterGroup>) mFilters.clone());
        }
    }

    /**
     * Replaces the selection with the given groups and rebuilds the markers at once.
     */
    public void applyFilters(List<LandmarkType.FilterGroup> filters) {
        synchronized (mFilters) {
            mFilters.clear();
            mFilters.addAll(filters);
        }
        forceUpdateMarkers();
    }

    /**
     * Label for the filter indicator: no groups gives "--", nine groups gives an empty string, and
     * any other count gives its digits, such as 3 giving "3".
     */
    public String getFilterCountForIndicator() {
        int count = mFilters.size();

        if (count == 0) {
            return "--";
        }

        if (count == 9) {
            return "";
        }

        return count+"";
    }

    @Override
    public boolean onGesture(final Gesture gesture, final MotionEvent event) {
        // A tap that hits nothing, or that no listener handles, falls through to false and is not
        // consumed.
        if (gesture instanceof Gesture.Tap) {
            final List<LandmarkMarker> markerHits = getTouchableMarkersAtPosition(event.getX(), event.getY());
            // A tap that hits a marker and that a listener handles returns true and so is
            // consumed.
            if (!markerHits.isEmpty() && onTapOnMarkers(markerHits)) {
                return true;
            }
        } else if (gesture instanceof Gesture.LongPress) {
            final List<LandmarkMarker> markerHits = getTouchableMarkersAtPosition(event.getX(), event.getY());
            return (!markerHits.isEmpty() && onLongPressOnMarkers(markerHits));
        }

        return false;
    }

    /**
     * Both listeners are called even when the first handles the tap. The single-item listener gets
     * only the first hit and its index in mItemList, which is -1 if a rebuild removed it after the
     * hit-test.
     */
    private boolean onTapOnMarkers(final List<LandmarkMarker> markers) {
        boolean result = false;
        if (mOnItemGestureListener != null) {
            int index;
            LandmarkMarker firstMarker = markers.get(0);
            synchronized (mItemList) {
                index = mItemList.indexOf(firstMarker);
            }

            result = mOnItemGestureListener.onItemSingleTapUp(index, firstMarker);
        }

        boolean nextResult = mOnItemsGestureListener != null && mOnItemsGestureListener.onItemsSingleTapUp(markers);

        return result || nextResult;
    }

    /**
     * Works like onTapOnMarkers, but calls the long-press callbacks.
     */
    private boolean onLongPressOnMarkers(final List<LandmarkMarker> markers) {
        boolean result = false;
        if (mOnItemGestureListener != null) {
            int index;
            LandmarkMarker firstMarker = markers.get(0);
            synchronized (mItemList) {
                index = mItemList.indexOf(firstMarker);
            }

            result = mOnItemGestureListener.onItemLongPress(index, firstMarker);
        }
        boolean nextResult = mOnItemsGestureListener != null && mOnItemsGestureListener.onItemsLongPress(markers);

        return result || nextResult;
    }

    /**
     * Finds icon markers whose symbol covers the screen point, checking items in list order while
     * holding the item-list lock.
     */
    private List<LandmarkMarker> getTouchableMarkersAtPosition(float x, float y) {
        synchronized (mItemList) {
            int size = mItemList.size();
            if (size == 0)
                return Collections.emptyList();

            // Projection with center as 0,0 instead of left, top
            final int offsetX = (int) x - mMap.getWidth() / 2;
            final int offsetY = (int) y - mMap.getHeight() / 2;
            final Viewport viewport = mMap.viewport();

            // The view box, widened by a 128-pixel margin and turned into microdegrees, quickly
            // rejects markers far off screen before the costlier screen projection.
            Box box = viewport.getBBox(null, 128);
            box.map2mercator();
            box.scale(1E6);

            List<LandmarkMarker> result = new ArrayList<>(10);
            for (int index = 0; index < size; ++index) {
                LandmarkMarker markerItem = (LandmarkMarker) mItemList.get(index);

                if (!box.contains(markerItem.getPoint().longitudeE6, markerItem.getPoint().latitudeE6)) {
                    continue;
                }

                viewport.toScreenPoint(markerItem.getPoint(), mTmpPoint);

                final float deltaX = (float) (offsetX - mTmpPoint.x);
                final float deltaY = (float) (offsetY - mTmpPoint.y);
                MarkerSymbol markerSymbol = markerItem.getMarker();
                // Light markers are never returned, so only the type icon is touchable.
                if (!markerItem.draw_light && markerSymbol.isInside(deltaX, deltaY))
                    result.add(markerItem);
            }

            return result;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEventManager.unregister(this);
    }

    /**
     * Bus subscriber: drops the DAO's cached copy of the changed landmark, then rebuilds, so edits
     * show at once.
     */
    @Subscribe public void invalidate(Invalidate e) {
        mDao.invalidateCacheForLandmark(e.landmark);
        forceUpdateMarkers();
    }

    /**
     * Icon bitmaps per drawable resource id; entries are never evicted.
     */
    private HashMap<Integer, org.oscim.backend.canvas.Bitmap> drawbles = new HashMap<>();

    private org.oscim.backend.canvas.Bitmap getBitmap(int resId) {

        if (!drawbles.containsKey(resId)) {
            Drawable drawable = Boatpilot.getInstance().getDrawable(resId);
            drawbles.put(resId, AndroidGraphics.drawableToBitmap(drawable));
        }

        return drawbles.get(resId);
    }

    /**
     * 24 MiB byte budget for light-arc bitmaps.
     */
    int cacheSize = 1024 * 1024 * 24;
    LruCache<Landmark,Bitmap> bitmapCache = new LruCache<Landmark, Bitmap>(cacheSize) {

        @Override
        protected int sizeOf(Landmark key, Bitmap bitmap) {
            // The cache size will be measured in bytes rather than number of items.
            return bitmap.getByteCount();
        }
    };

    /**
     * Renders a landmark's light arcs once into a 480×480 ARGB_8888 bitmap, which is 921,600
     * bytes, so about 27 fit in the 24 MiB cache. It is keyed by the Landmark object itself.
     */
    private org.oscim.backend.canvas.Bitmap getArks(Landmark landmark) {
        synchronized (bitmapCache) {

            if (bitmapCache.get(landmark) == null) {

                LandmarkDrawable drawable = new LandmarkDrawable(landmark, Boatpilot.getInstance());
                Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);

                Canvas mc = new Canvas(bitmap);

                drawable.setBounds(0, 0, 480, 480);
                drawable.drawLights(mc);

                bitmapCache.put(landmark, bitmap);
            }
        }

        return new AndroidBitmap(bitmapCache.get(landmark));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        mDao.clearCache();
        forceUpdateMarkers();
    }


    /**
     * One map marker per landmark, or two when it has lights; draw_light tells the copies apart.
     */
    public class LandmarkMarker implements MarkerInterface {

        protected final Landmark landmark;
        private final LandmarkType type;
        private final boolean draw_light;

        private LandmarkMarker(Landmark landmark, boolean light) {
            this.landmark = landmark;
            this.type = LandmarkType.fromLandmark(landmark);
            this.draw_light = light;
        }

        @Override
        public MarkerSymbol getMarker() {
            // At zoom 5 and above, the light copy draws centred arcs. Below that, it falls back to
            // the same bottom-anchored type icon as the plain marker.
            if (draw_light && LandmarkLayer2.this.map().getMapPosition().zoomLevel>=5) {
                return new MarkerSymbol(getArks(landmark), MarkerSymbol.HotspotPlace.CENTER, false);
            }
            return new MarkerSymbol(LandmarkLayer2.this.getBitmap(type.getResource()), MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
        }

        public Landmark getLandmark() {
            return landmark;
        }

        public LandmarkType getType() {
            return type;
        }

        @Override
        public GeoPoint getPoint() {
            // A new point is built on each call from the landmark's current coordinates.
            return new GeoPoint(landmark.getLat(), landmark.getLon());
        }
    }

}
