/*
 * Builds an Android map view on VTM's MapView: an offline vector base map made from the files in
 * the configured maps directory, with overlay layers for landmarks, tracks, routes, polygon
 * reports, AIS targets, bearing and location stacked above it. Either constructor runs init once.
 * init injects dependencies and then adds layers in a fixed order, and that order sets their place
 * in the map's layer list; onDestroy undoes it. Location fixes from the common service reach
 * setPosition, which stores the last point and, while following is on, animates the map to it. A
 * shared RenderMode relay lets takeScreenshot switch layers into a capture mode. The wrapped GL
 * renderer then returns the grabbed frame through a main-thread relay and resets the mode to MAP.
 */
package me.veldabex.boatpilot.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.hud2.RouteMode;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.layers.vtm.layers.BearingLineLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.EditingLandmarkLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.LandmarkShadowLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.TriggerHighlightLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.ais.AisLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.ais.AisLayerGestureListener;
import me.veldabex.boatpilot.map.layers.vtm.layers.keeper.AnchorPathLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.LandmarkLayer2;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.LandmarkStatusLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.location.LocationLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolyControlsLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolyReportController;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolyViewBodyLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolygonLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.routes.NewSegmentLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.routes.RoutePointsLabelsLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.tracker.TrackerBoatLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.tracker.TrackerPathLayer2;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.providers.ais.AisProvider;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

import org.oscim.android.MapView;
import org.oscim.android.theme.AssetsRenderTheme;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.layers.Layer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.map.Map;
import org.oscim.renderer.BitmapRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.scalebar.DefaultMapScaleBar;
import org.oscim.scalebar.ImperialUnitAdapter;
import org.oscim.scalebar.MapScaleBar;
import org.oscim.scalebar.MapScaleBarLayer;
import org.oscim.scalebar.MetricUnitAdapter;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.tiling.source.mapfile.MultiMapFileTileSource;
import org.oscim.utils.animation.Easing;

public class VtmMapView extends MapView {

    /**
     * CURRENT_POSITION makes zoomListener re-centre on the last fix whenever the zoom level
     * changes. NONE is set by focusOn, so a landmark focus is not pulled back to the boat.
     */
    private enum ZoomFollowTypes {
        CURRENT_POSITION, NONE
    }

    /**
     * Minimum zoom and starting zoom while the viewport is confined to the demo region.
     */
    private final static int DEFAULT_DEMO_ZOOM = 9;
    /**
     * Spans the full Web Mercator latitude range (±85.051128) and all longitudes; used to lift the
     * demo limit.
     */
    private final static BoundingBox WORLD_BOUNDING_BOX = new BoundingBox(-85.051128, -180, 85.051128, 180);
    /**
     * Area the viewport is confined to in demo mode; its centre is where the map starts.
     */
    public final static BoundingBox DEMO_BOUNDING_BOX = new BoundingBox(39.183706, 2.011342, 39.977997, 4.038743);

    @Inject
    AisProvider mAisProvider;

    @Inject
    RouteManager2 routeManager;

    @Inject
    ZoomLevelHelper zoomLevelHelper;

    @Inject
    Configuration configuration;

    /**
     * Grabbed frames are published here. takeScreenshot takes only the first one after
     * subscribing, via firstOrError.
     */
    private final PublishRelay<Bitmap> mScreenshotRelay = PublishRelay.create();

    /**
     * Main-looper handler that delays the frame request and delivers grabbed frames on the main
     * thread.
     */
    private final Handler mRelayHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in setRenderer; the delayed request in takeScreenshot dereferences it.
     */
    private FrameGrabberRendererWrapper mFrameGrabber;

    private VectorTileLayer mTileLayer;
    private LabelLayer mLabelLayer;
    private LocationLayer locationLayer;
    private AisLayer mAisLayer;
    private DefaultMapScaleBar mMapScaleBar;
    private AisLayerGestureListener mAisLayerGestureListener;

    /**
     * landmarkLayer and landmarkStatusLayer are switched on and off together by
     * setLandmarkEditing.
     */
    LandmarkLayer2 landmarkLayer;
    LandmarkStatusLayer landmarkStatusLayer;
    private LandmarkShadowLayer landmarkShadowLayer;
    TriggerHighlightLayer triggerHighlightLayer;
    private AnchorPathLayer anchorPathLayer;

    private TrackerPathLayer2 trackerPathLayer;
    private TrackerBoatLayer trackerBoatLayer;
    private NewSegmentLayer routesLayer;
    private RoutePointsLabelsLayer routePointsLabelsLayer;
    private PolygonLayer polygonLayer;
    private PolyViewBodyLayer polyViewBodyLayer;
    private PolyControlsLayer polyControlsLayer;
    private EditingLandmarkLayer editingLandmarkLayer;
    private BearingLineLayer bearingLayer;
    private PolyReportController polyReportController;
    private boolean followPosition;
    /**
     * Last combined location fix, or null until the first one arrives. setFollowPosition
     * re-centres only when it is set.
     */
    private GeoPoint lastLatLong;
    /**
     * Stays null until setFollowPosition or focusOn assigns it.
     */
    private ZoomFollowTypes zoomFollowType;

    /**
     * Shared with the anchor, tracker, route and polygon layers. It starts at MAP; takeScreenshot
     * switches it and onGrabRendererFrame switches it back.
     */
    private final BehaviorRelay<RenderMode> mRenderModeRelay = BehaviorRelay.createDefault(RenderMode.MAP);
    /**
     * Seeded with (0, 0) so a new subscriber gets a value at once. Map position events and
     * setMapPosition update it.
     */
    private final BehaviorRelay<GeoPoint> pointerPosition = BehaviorRelay.createDefault(new GeoPoint(0, 0));

    /**
     * Read by getTileSource, so a change only shows on the map after reloadMapLayer rebuilds the
     * tile source.
     */
    private boolean mLimitToDemoRegion = false;

    boolean mLandmarkEditing = false;

    /**
     * Registered in subscribeLocation and removed in onDestroy. Every combined fix goes through
     * setPosition.
     */
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {
        @Override
        public void onCombinedLocation(int fixQuality, double lat, double lon, DataSource dataSource) {
            setPosition(new GeoPoint(lat, lon));
        }
    };

    /**
     * Only POSITION_EVENT updates the pointer; other map update events leave it unchanged.
     */
    private final Map.UpdateListener mapPositionListener = (e, mapPosition) -> {
        if (e == Map.POSITION_EVENT) {
            pointerPosition.accept(mapPosition.getGeoPoint());
        }
    };

    public VtmMapView(Context context) {
        super(context);
        init();
    }

    public VtmMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Injection comes first because getTileSource reads configuration and the route layers need
     * routeManager. Base tiles and labels are added before the overlays. initRoutesLayer casts the
     * context to MapActivity, so any other host context throws ClassCastException here.
     */
    private void init() {
        Boatpilot.applicationComponent().inject(this);
        initBaseLayer();
        initTheme();
        initLandmarksLayer();
        initTriggerHighLightLayer();
        initScaleBar();
        initShadowLayer();
        initTrackLayer();
        initPolyReportViewLayer();
        initRoutesLayer();
        initRoutePointsLabelsLayer();
        initEditingLandmarkLayer();
        initBearingLayer();
        initLocationLayer();
        initPolyReportLayer();
        subscribeLocation();
        initViewPort();
        map().events.bind(mapPositionListener);
    }

    /**
     * Layers are detached, then cleared before the base class is destroyed, so they release what
     * they registered and are no longer held by the map.
     */
    @Override
    public void onDestroy() {
        // Each layer is detached before the list is cleared, so it can release its resources while
        // still attached to the map.
        for (Layer layer : map().layers()) layer.onDetach();
        map().layers().clear();
        map().events.unbind(mapPositionListener);
        CommonServiceClient.getInstance().removeSensorEventsListener(sensorEvents);
        super.onDestroy();
    }

    private void subscribeLocation() {
        CommonServiceClient.getInstance().addSensorEventsListener(sensorEvents);
    }

    /**
     * BehaviorRelay replays the latest centre to each new subscriber; values are observed on the
     * main thread.
     */
    public Observable<GeoPoint> getPointerPosition() {
        return pointerPosition.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Also pushes the new centre straight into pointerPosition. A null position skips only that
     * relay update.
     */
    public void setMapPosition(MapPosition mapPosition) {
        map().setMapPosition(mapPosition);
        if (mapPosition != null) {
            pointerPosition.accept(mapPosition.getGeoPoint());
        }
    }

    /**
     * The fix is always recorded, even when not following, so turning following on later can jump
     * to it. Resetting rotation to 0 keeps the map north-up, matching the bearing lock in
     * initViewPort.
     */
    private void setPosition(GeoPoint position) {
        lastLatLong = position;
        if (followPosition) {
            try {
                map().animator().animateTo(250, position, 1d, true, Easing.Type.EXPO_OUT);
                map().viewport().setRotation(0D);
            } catch (Exception e) {
            }
        }
    }

    public GeoPoint getLastPosition() {
        return lastLatLong;
    }

    /**
     * The anchor path starts enabled. The tracker path and tracker boat start disabled, and
     * callers enable them through their getters.
     */
    private void initTrackLayer() {
        anchorPathLayer = new AnchorPathLayer(map(), mRenderModeRelay);
        map().layers().add(anchorPathLayer);
        anchorPathLayer.setEnabled(true);

        trackerPathLayer = new TrackerPathLayer2(map(), mRenderModeRelay);
        map().layers().add(trackerPathLayer);
        trackerPathLayer.setEnabled(false);

        trackerBoatLayer = new TrackerBoatLayer(map());
        map().layers().add(trackerBoatLayer);
        trackerBoatLayer.setEnabled(false);
    }

    private void initBearingLayer() {
        bearingLayer = new BearingLineLayer(map());
        map().layers().add(bearingLayer);
    }

    private void initLocationLayer(){
        locationLayer = new LocationLayer(map());
        map().layers().add(locationLayer);
    }

    /**
     * The route layer receives the HUD's planned-route distance callback from the hosting
     * MapActivity.
     */
    private void initRoutesLayer() {
        routesLayer = new NewSegmentLayer(getContext(), map(), routeManager,
                mRenderModeRelay,
                ((MapActivity) getContext()).hud.getPlannedRouteDistanceCallback());

        map().layers().add(routesLayer);
    }

    private void initRoutePointsLabelsLayer() {
        routePointsLabelsLayer = new RoutePointsLabelsLayer(getContext(), map(), routeManager,
                mRenderModeRelay);
        map().layers().add(routePointsLabelsLayer);
    }

    /**
     * Zoom runs from 5 to 18, and min and max bearing are both 0, so the map cannot be rotated.
     * limitToDemoRegion later replaces the minimum zoom with 9 or 0.
     */
    private void initViewPort() {
        map().viewport().setMaxZoomLevel(18);
        map().viewport().setMinZoomLevel(5);
        map().viewport().setMinBearing(0);
        map().viewport().setMaxBearing(0);
    }

    private void initShadowLayer() {
        landmarkShadowLayer = new LandmarkShadowLayer(map(), Boatpilot.getInstance());
        map().layers().add(landmarkShadowLayer);
    }

    private void initTheme() {
        map().setTheme(new AssetsRenderTheme(getContext().getAssets(), "", "vtm-theme.xml"));
    }

    /**
     * Shows metric as the primary unit and imperial as the secondary. The 5 dp offset is converted
     * to pixels with the display density, for example density 2.0 gives 10 px.
     */
    private void initScaleBar() {
        mMapScaleBar = new DefaultMapScaleBar(mMap);
        mMapScaleBar.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.BOTH);
        mMapScaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
        mMapScaleBar.setSecondaryDistanceUnitAdapter(ImperialUnitAdapter.INSTANCE);
        mMapScaleBar.setScaleBarPosition(MapScaleBar.ScaleBarPosition.BOTTOM_LEFT);

        MapScaleBarLayer mapScaleBarLayer = new MapScaleBarLayer(mMap, mMapScaleBar);
        BitmapRenderer l = mapScaleBarLayer.getRenderer();
        l.setPosition(GLViewport.Position.BOTTOM_LEFT);
        l.setOffset(5 * getResources().getDisplayMetrics().density, 0);

        map().layers().add(mapScaleBarLayer);
    }

    /**
     * The status layer is handed to the landmark layer so the two stay linked; setLandmarkEditing
     * toggles both.
     */
    private void initLandmarksLayer() {
        landmarkLayer = new LandmarkLayer2(map());
        map().layers().add(landmarkLayer);

        landmarkStatusLayer = new LandmarkStatusLayer(map());
        map().layers().add(landmarkStatusLayer);
        landmarkLayer.setStatusLayer(landmarkStatusLayer);
    }

    private void initTriggerHighLightLayer() {
        triggerHighlightLayer = new TriggerHighlightLayer(getContext(), map());
        map().layers().add(triggerHighlightLayer);
    }

    public void keeperConfiguration(boolean enabled, KeeperConfiguration2 configuration) {
        anchorPathLayer.keeperConfiguration(enabled, configuration);
    }

    public TriggerHighlightLayer getTriggerHighlightLayer() {
        return triggerHighlightLayer;
    }

    /**
     * The label layer reads from the same vector tile layer and is added after it.
     */
    private void initBaseLayer() {
        TileSource tileSource = getTileSource();
        mTileLayer = new VectorTileLayer(map(), tileSource);
        mLabelLayer = new LabelLayer(map(), mTileLayer);
        map().layers().add(mTileLayer);
        map().layers().add(mLabelLayer);
    }

    /**
     * Does nothing if the layer already exists. Applies the stored gesture listener, so a listener
     * set before showAis still takes effect.
     */
    private void addAisLayer() {
        if (mAisLayer != null) {
            return;
        }

        AisLayer aisLayer = new AisLayer(getContext().getApplicationContext(), map(), mAisProvider);
        map().layers().add(aisLayer);

        aisLayer.setAisLayerGestureListener(mAisLayerGestureListener);

        mAisLayer = aisLayer;
    }

    /**
     * The layer is removed from the map before onDetach and then dropped, so a later showAis
     * builds a fresh one.
     */
    private void removeAisLayer() {
        if (mAisLayer == null) {
            return;
        }

        map().layers().remove(mAisLayer);
        mAisLayer.onDetach();
        mAisLayer = null;
    }

    private void initPolyReportViewLayer() {
        polyViewBodyLayer = new PolyViewBodyLayer(map(), mRenderModeRelay);
        map().layers().add(polyViewBodyLayer);
    }

    /**
     * The controller links the polygon layer with its controls layer; getPolyReportController
     * exposes it.
     */
    private void initPolyReportLayer() {
        polygonLayer = new PolygonLayer(map());
        map().layers().add(polygonLayer);

        polyControlsLayer = new PolyControlsLayer(map());
        map().layers().add(polyControlsLayer);

        polyReportController = new PolyReportController(map(), polyControlsLayer, polygonLayer);
    }

    public PolyReportController getPolyReportController() {
        return polyReportController;
    }

    public PolyViewBodyLayer getPolyViewBodyLayer() {
        return polyViewBodyLayer;
    }

    private void initEditingLandmarkLayer() {
        editingLandmarkLayer = new EditingLandmarkLayer(getContext(), map());
        map().layers().add(editingLandmarkLayer);
        editingLandmarkLayer.setEnabled(false);
    }

    /**
     * Does nothing when the state is unchanged. While editing, the normal landmark and status
     * layers are hidden and the editing layer is shown. The editing layer is cleared on every
     * switch so an earlier edit does not linger, and render repaints at once.
     */
    public void setLandmarkEditing(boolean editing) {
        if (mLandmarkEditing != editing) {
            mLandmarkEditing = editing;
            landmarkLayer.setEnabled(!editing);
            landmarkStatusLayer.setEnabled(!editing);
            editingLandmarkLayer.clear();
            editingLandmarkLayer.setEnabled(editing);
            map().render();
        }
    }

    public boolean isLandmarkEditing() {
        return mLandmarkEditing;
    }

    /**
     * Each listed file becomes a MapFileTileSource. world-lowres.map covers zoom 0–10 and every
     * other file covers 0–18. An empty maps directory yields a multi source with nothing added.
     * Labels prefer English.
     */
    private TileSource getTileSource() {
        MultiMapFileTileSource tileSource = new MultiMapFileTileSource();
        for (File mapFile : getMapFiles()) {
            if (mapFile.getName().endsWith("palma.map")) {
            }
            MapFileTileSource mapFileTileSource = new MapFileTileSource(0, 16);
            mapFileTileSource.setMapFile(mapFile.getAbsolutePath());
            // the low-resolution world map is only used for the lower zoom levels and left out in demo mode
            if (mapFile.getName().endsWith("world-lowres.map")) {
                if (!mLimitToDemoRegion) {
                    tileSource.add(mapFileTileSource, 0, 10);
                }
            } else {
                tileSource.add(mapFileTileSource, 0, 18);
            }
        }
        tileSource.setPreferredLanguage("en");

        return tileSource;
    }

    public LocationLayer location() {
        return locationLayer;
    }

    public LandmarkLayer2 landmarks() {
        return landmarkLayer;
    }

    /**
     * While following, map panning is disabled and gestures are fixed on the centre. The zoom mode
     * is always reset to CURRENT_POSITION. When following is turned on before any fix,
     * zoomListener is not bound.
     */
    public void setFollowPosition(boolean followPosition) {
        this.followPosition = followPosition;
        zoomFollowType = ZoomFollowTypes.CURRENT_POSITION;
        map().getEventLayer().enableMove(!followPosition);
        map().getEventLayer().setFixOnCenter(followPosition);

        if (followPosition && lastLatLong != null) {
            setPosition(lastLatLong);
            map().events.bind(zoomListener);
        } else if (!followPosition) {
            map().events.unbind(zoomListener);
        }
    }

    /**
     * Reacts only when the integer zoom level changes. For example, a pinch from scale level 12.3
     * to 12.8 stays at level 12 and is ignored; crossing into 13 re-centres on the last fix at the
     * current scale.
     */
    private final Map.UpdateListener zoomListener = new Map.UpdateListener() {

        int lastZoomLevel = -1;

        @Override
        public void onMapEvent(Event event, MapPosition mapPosition) {
            if (mapPosition.zoomLevel == lastZoomLevel) {
                return;
            }
            lastZoomLevel = mapPosition.zoomLevel;
            Log.d("app", "lastZoomLevel = " + (lastZoomLevel));
            if (zoomFollowType == ZoomFollowTypes.CURRENT_POSITION) {
                MapPosition targetPostion = new MapPosition(lastLatLong.getLatitude(),
                        lastLatLong.getLongitude(),
                        map().getMapPosition().scale);
                setMapPosition(targetPostion);
            }
        }
    };


    public final boolean isFollowPosition() {
        return followPosition;
    }

    public void focusOn(Landmark landmark) {
        focusOn(landmark, true);
    }

    /**
     * Starts from a copy of the current map position and moves it onto the landmark. The target
     * zoom is one above the helper's level for the landmark type, and the map only zooms in, never
     * out. For example, with a helper level of 14 the target is 15: at zoom 12 the map goes to 15,
     * and at 16 it stays at 16.
     */
    public void focusOn(Landmark landmark, boolean animate) {
        zoomFollowType = ZoomFollowTypes.NONE;
        int zoom = zoomLevelHelper
                .getForType(LandmarkType.fromLandmark(landmark)) + 1;
        MapPosition position = map().getMapPosition();
        position.setPosition(landmark.getLat(), landmark.getLon());
        if (zoom > position.getZoomLevel()) {
            position.setZoomLevel(zoom);
        }
        // The animated path takes 500 ms. The direct path goes through setMapPosition so
        // pointerPosition updates at once.
        if (animate) {
            map().animator().animateTo(500, position, Easing.Type.SINE_INOUT);
        } else {
            setMapPosition(position);
        }
    }

    public AnchorPathLayer getAnchorPathLayer() {
        return anchorPathLayer;
    }

    public TrackerPathLayer2 getTrackerPathLayer() {
        return trackerPathLayer;
    }

    public NewSegmentLayer getRoutesLayer() {
        return routesLayer;
    }

    /**
     * Route points and route labels are visible while navigation is checked or the mode is SHOW or
     * EDIT. The polygon controller receives the mode either way.
     */
    public void setRouteMode(boolean navChecked, RouteMode routeMode) {

        NewSegmentLayer routesLayer = getRoutesLayer();
        if (routesLayer != null) {
            routesLayer.setRouteMode(routeMode);
            routesLayer.setNavChecked(navChecked);
            // updateMap(true) redraws the route layer straight away after its mode and visibility
            // change.
            routesLayer.setEnabled(navChecked || routeMode == RouteMode.SHOW || routeMode == RouteMode.EDIT);
            map().updateMap(true);
        }

        if (routePointsLabelsLayer != null) {
            routePointsLabelsLayer.setRouteMode(routeMode);
            routePointsLabelsLayer.setEnabled(navChecked || routeMode == RouteMode.SHOW || routeMode == RouteMode.EDIT);
        }


        polyReportController.setRouteMode(routeMode);
    }

    public void showAis() {
        if (mAisLayer == null) {
            addAisLayer();
        }
    }

    public void hideAis() {
        if (mAisLayer != null) {
            removeAisLayer();
        }
    }

    /**
     * Stored so that an AIS layer created later by addAisLayer picks it up.
     */
    public void setAisLayerGestureListener(AisLayerGestureListener aisLayerGestureListener) {
        mAisLayerGestureListener = aisLayerGestureListener;
        if (mAisLayer != null) {
            mAisLayer.setAisLayerGestureListener(aisLayerGestureListener);
        }
    }

    /**
     * Strings must exactly match FilterGroup constant names, because valueOf is case-sensitive.
     * Unknown names are skipped, so an empty or fully unknown set applies an empty filter list.
     */
    public void setLandmarkFilter(Set<String> selectedSet) {
        if (landmarkLayer != null) {
            List<LandmarkType.FilterGroup> groups = new ArrayList<>();
            for (String selected : selectedSet) {
                try {
                    groups.add(LandmarkType.FilterGroup.valueOf(selected));
                } catch (IllegalArgumentException ex) {
                    //do nothing
                }
            }
            landmarkLayer.applyFilters(groups);
        }
    }

    public LandmarkShadowLayer shadowLandmark() {
        return landmarkShadowLayer;
    }

    public EditingLandmarkLayer editingLandmarkLayer() {
        return editingLandmarkLayer;
    }

    /**
     * Markers are refreshed first. The old tiles, tile manager state and map cache are then
     * cleared, so no tiles from the previous source stay on screen. The source is rebuilt from the
     * current files and demo flag before the forced update.
     */
    public void reloadMapLayer() {
        Log.d("BoatpilotCommonService", "reloadMapLayer()");
        if (mTileLayer != null) {
            try {
                landmarkLayer.forceUpdateMarkers();
                mTileLayer.tileRenderer().clearTiles();
                mTileLayer.getManager().init();
                map().clearMap();
                mTileLayer.setTileSource(getTileSource());
                map().updateMap(true);
            } catch (Exception ex) {
            }
        }
    }

    public TrackerBoatLayer getTrackerBoatLayer() {
        return trackerBoatLayer;
    }

    /**
     * A missing directory or a null listing becomes an empty array, so getTileSource loops zero
     * times.
     */
    private File[] getMapFiles(){
        File mapsDirectory = configuration.getMapsDirectory();
        File[] files = mapsDirectory.exists() ? mapsDirectory.listFiles() : null;
        return files != null ? files : new File[0];
    }

    /**
     * The render mode switches as soon as this is called. The frame is requested only on
     * subscription, 200 ms later, which gives the layers time to redraw in the new mode. render()
     * forces a frame for the wrapper to grab, and onGrabRendererFrame completes the Single.
     */
    public Single<Bitmap> takeScreenshot(RenderMode mode) {
        mRenderModeRelay.accept(mode);
        return mScreenshotRelay.firstOrError()
                .doOnSubscribe(disposable -> mRelayHandler.postDelayed(() -> {
                    mFrameGrabber.requestFrame();
                    map().render();
                }, 200));
    }

    public Single<Bitmap> takeScreenshotOfBoatPosition() {
        return PublishRelay.<Bitmap>create().firstOrError();
    }

    /**
     * Delivery is posted to the main handler so subscribers receive the frame there. The mode goes
     * back to MAP as soon as the frame arrives.
     */
    private void onGrabRendererFrame(Bitmap bitmap) {
        mRelayHandler.post(() -> mScreenshotRelay.accept(bitmap));
        mRenderModeRelay.accept(RenderMode.MAP);
    }

    /**
     * Every renderer set on this view is wrapped, so frames can be grabbed for takeScreenshot.
     */
    @Override
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        FrameGrabberRendererWrapper wrapper = new FrameGrabberRendererWrapper(renderer, this::onGrabRendererFrame);
        super.setRenderer(wrapper);
        mFrameGrabber = wrapper;
    }

    /**
     * Returns early when the flag is unchanged, unless centerMap forces the update. Enabling the
     * limit always confines the viewport, sets minimum zoom 9 and centres the demo box at zoom 9.
     * Disabling it restores world bounds and minimum zoom 0. The tile reload is needed because the
     * flag decides whether the low-resolution world map is included.
     */
    public void limitToDemoRegion(boolean limitToDemoRegion, boolean centerMap) {
        Log.d("app", "limitToDemoRegion(" + limitToDemoRegion + ", " + centerMap + ")");
        if (!centerMap && mLimitToDemoRegion == limitToDemoRegion) {
            return;
        }

        mLimitToDemoRegion = limitToDemoRegion;

        if (limitToDemoRegion) {
            map().viewport().setMapLimit(DEMO_BOUNDING_BOX);
            map().viewport().setMinZoomLevel(DEFAULT_DEMO_ZOOM);
            map().setMapPosition(DEMO_BOUNDING_BOX.getCenterPoint().getLatitude(),
                    DEMO_BOUNDING_BOX.getCenterPoint().getLongitude(), DEFAULT_DEMO_ZOOM);
        } else {
            map().viewport().setMapLimit(WORLD_BOUNDING_BOX);
            map().viewport().setMinZoomLevel(0);
        }
        reloadMapLayer();

    }

}
