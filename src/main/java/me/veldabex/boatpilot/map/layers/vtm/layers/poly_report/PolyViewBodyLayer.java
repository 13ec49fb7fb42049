package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;
import me.veldabex.boatpilot.core.domain.entity.Polyreport;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.TileHelper;

import org.locationtech.jts.algorithm.locate.SimplePointInAreaLocator;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.event.MotionEvent;
import org.oscim.layers.vector.VectorLayer;
import org.oscim.layers.vector.geometries.PolygonDrawable;
import org.oscim.layers.vector.geometries.Style;
import org.oscim.map.Map;

/**
 * Vector layer that draws the polyreport polygons for the tiles around the view and reports which
 * polygons contain a tap.
 */
public class PolyViewBodyLayer extends VectorLayer {
    // để đồng bộ hoá
    private final Object sync = new Object();

    // khởi tạo kiểu dáng bối cảnh của đa bội số
    private final Style POLY_STYLE =
            Style.builder()
                    .fixed(true)
                    .fillColor(0xFFFF8200)
                    .fillAlpha(0.4f)
                    .strokeColor(0xFFFF8200)
                    .strokeWidth(0.1f)
                    .build();

    private final TileHelper tileHelper = new TileHelper();

    // Sử dụng lại hộp
    private final float[] mBox = new float[8];

    private final PolyreportDao dao = Boatpilot.applicationComponent().polyreportDao();

    // Các ô hiển thị cho một vị trí và bố cục nhất định
    // Bỏ qua điềm mới bản đồ nằm trong các ô này
    private Set<Tile> visibleTiles = null;

    private RenderMode renderMode = RenderMode.MAP;

    // bản đồ vị trí cuối cùng khi cập nhật thành công
    private GeoPoint lastPos = null;
    private int lastZoom = -1;

    private PolyReportClickListener polyReportClickListener;

    // lắng nghe sự kiện bản đồ
    private final Map.UpdateListener mapUpdateListener = (e, mapPosition) -> {
        final GeoPoint centre = mapPosition.getGeoPoint();
        // Reload when there is no previous position, the centre is unknown, the zoom changed, or
        // the centre moved more than 1000 (in GeoUtils.distanceTo units) since the last reload;
        // smaller pans keep the current drawables.
        if (lastPos == null || centre == null
                || lastZoom != mapPosition.zoomLevel
                || GeoUtils.distanceTo(lastPos, centre) > 1000.0
        ) {
            lastZoom = mapPosition.zoomLevel;
            lastPos = centre;
            loadPolys(mapPosition);
        }
    };

    private boolean selectionMode = false;

    /**
     * A tap is a DOWN then UP with no MOVE between; any MOVE cancels the selection so a pan never
     * counts as a click.
     */
    private final Map.InputListener mapInputListener = (e, motionEvent) -> {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            selectionMode = true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            selectionMode = false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (selectionMode) {
                final List<Polyreport> polyreportList = new ArrayList<>();
                final GeoPoint geoPoint = map().viewport().fromScreenPoint(motionEvent.getX(), motionEvent.getY());
                // JTS coordinates are x = longitude, y = latitude, matching how the polygons are
                // tested here.
                final Coordinate coordinate = new Coordinate(geoPoint.getLongitude(), geoPoint.getLatitude());
                // Hit testing only covers the tiles loaded by the last loadPolys, so a tap outside
                // them finds nothing.
                if (visibleTiles != null && !visibleTiles.isEmpty()) {
                    // duyệt qua các viên gạch có thể nhìn thấy
                    for (Tile tile : visibleTiles) {
                        // duyệt qua đa hồ sơ này xem có được đa khoa điểm không
                        for (Polyreport polyreport : dao.getForTile(tile)) {
                            Polygon polygon = polyreport.getPolygon();
                            // A report listed in several visible tiles can be added more than
                            // once.
                            if (polygon != null && SimplePointInAreaLocator.containsPointInPolygon(coordinate, polygon)) {
                                polyreportList.add(polyreport);
                            }
                        }
                    }
                }
                // The listener is called only when at least one polygon contains the point;
                // exceptions it throws are swallowed so input handling continues.
                if (!polyreportList.isEmpty() && polyReportClickListener != null) {
                    try {
                        polyReportClickListener.onPolyReportClick(polyreportList);
                    } catch (Exception e2) {
                    }
                }
            }
            selectionMode = false;
        }
    };

    public PolyViewBodyLayer(Map map, BehaviorRelay<RenderMode> renderModeBehaviorRelay) {
        super(map);
        map.events.bind(mapUpdateListener);
        map.input.bind(mapInputListener);
        // Render mode is read on the next loadPolys; a change does not redraw by itself.
        renderModeBehaviorRelay.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(renderMode -> this.renderMode = renderMode);
        loadPolys(map.getMapPosition());
    }

    public void setPolyReportClickListener(PolyReportClickListener polyReportClickListener) {
        this.polyReportClickListener = polyReportClickListener;
    }

    // Tải đa bội số từ cơ sở dữ liệu cục bộ cho một vị trí nhất định
    private void loadPolys(MapPosition mapPosition) {
        // Drawables are cleared before the mode check, so in a mode other than MAP the layer ends
        // up empty.
        mDrawables.clear();
        if (renderMode == RenderMode.MAP) {
            synchronized (sync) {
                // Chỉ tải lại các ô (với lề rộng hơn) khi các ô gần không còn nằm trong tập đã tải
                final Set<Tile> visibleTilesNear = tileHelper.getVisibleTiles(map(), mapPosition, Tile.SIZE / 2);
                if (visibleTiles == null || !visibleTiles.containsAll(visibleTilesNear)) {
                    visibleTiles = tileHelper.getVisibleTiles(map(), mapPosition, Tile.SIZE);
                }
                if (visibleTiles != null && !visibleTiles.isEmpty()) {
                    // duyệt qua các viên gạch có thể nhìn thấy
                    for (Tile tile : visibleTiles) {
                        // vẽ đa giác của từng báo cáo trong ô này
                        for (Polyreport polyreport : dao.getForTile(tile)) {
                            Polygon polygon = polyreport.getPolygon();
                            if (polygon != null) {
                                add(new PolygonDrawable(polygon, POLY_STYLE));
                            }
                        }
                    }
                }
            }
        }
        // update() runs even when nothing was added, so a cleared layer is also redrawn.
        update();
    }

    /**
     * Drops the DAO cache first so the reload reads fresh rows instead of cached tile results.
     */
    public void forceUpdate() {
        dao.clearCache();
        loadPolys(map().getMapPosition());
    }

}
