/*
 * Draws a text label for each polygon report near the visible map area. The renderer listens for
 * map events and, on each one, rebuilds its label list from the report DAO for the current set of
 * tiles. On each frame it projects those labels to screen offsets from the map centre, wraps them
 * across the date line, keeps the ones inside the view extents and compiles them into text
 * buckets. The label list is shared between these two paths and guarded by one lock. Labels are
 * drawn only while the render mode, fed from the relay on the main thread, is MAP.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import android.content.res.Resources;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;
import me.veldabex.boatpilot.core.domain.entity.Polyreport;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.TileHelper;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.core.Tile;
import org.oscim.event.Event;
import org.oscim.layers.GenericLayer;
import org.oscim.map.Map;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.bucket.RenderBucket;
import org.oscim.renderer.bucket.TextBucket;
import org.oscim.renderer.bucket.TextItem;
import org.oscim.theme.styles.TextStyle;
import org.oscim.utils.geom.GeometryUtils;
import org.oscim.utils.pool.Inlist;

/**
 * Phần phủ bản đồ hiển thị nhãn của các đa giác báo cáo
 */
public class PolyViewLabelLayer extends GenericLayer {

    /**
     * The renderer binds itself to the map's events in its constructor, so creating this layer
     * starts label loading.
     */
    public PolyViewLabelLayer(Map map, BehaviorRelay<RenderMode> renderModeBehaviorRelay) {
        super(map, new PolyViewRenderer(map, renderModeBehaviorRelay));
    }

    public static class PolyViewRenderer extends BucketRenderer implements Map.UpdateListener {

        // để đồng bộ hoá
        private final Object sync = new Object();

        private final Map map;

        // Kiểu chữ cho nhãn
        private final TextStyle labelTextStyle;

        private final TileHelper tileHelper = new TileHelper();

        // Sử dụng lại hộp
        private final float[] mBox = new float[8];

        private final PolyreportDao dao = Boatpilot.applicationComponent().polyreportDao();

        // Các ô hiển thị cho một vị trí và bố cục nhất định
        // Bỏ qua điềm mới bản đồ nằm trong các ô này
        private Set<Tile> visibleTiles = null;

        /**
         * Written by loadPolys and read by update; touch it only while holding sync.
         */
        private final List<PolyreportLabel> labels = new ArrayList<>();

        /**
         * MAP until the relay emits; any other value makes update draw nothing.
         */
        private RenderMode renderMode = RenderMode.MAP;

        public PolyViewRenderer(Map map, BehaviorRelay<RenderMode> renderModeBehaviorRelay) {
            this.map = map;
            this.map.events.bind(this);
            renderModeBehaviorRelay.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(renderMode -> this.renderMode = renderMode);
            final Resources resources = Boatpilot.applicationComponent().context().getResources();
            float labelSize = resources.getDimension(R.dimen.map_polyreport_label);
            labelTextStyle = TextStyle.builder()
                    .fontSize(labelSize)
                    .color(0xFF000000)
                    .build();
            // Loads once up front so labels exist before the first map event arrives.
            loadPolys(map.getMapPosition());
        }

        @Override
        public void update(GLViewport v) {
            final double mx = v.pos.x;
            final double my = v.pos.y;
            // Scale from projected Mercator units to pixels at the current zoom.
            final double ms = v.pos.scale * Tile.SIZE;
            // Half the world width in pixels; a label farther than this left or right of centre is
            // shifted by a full world width, e.g. with a 512-pixel world, flip is 256 and x = 400
            // becomes 400 - 512 = -112.
            final long flip = (long) (v.pos.scale * Tile.SIZE) >> 1;
            final double angle = Math.toRadians(v.pos.bearing);
            // Unit vectors for the bearing turned by plus and minus 90 degrees, used to place the
            // two ends of each label half its width either side of the anchor.
            final double angle1 = Math.toRadians(v.pos.bearing + 90);
            final double angle2 = Math.toRadians(v.pos.bearing - 90);
            final float dx1 = (float) Math.cos(angle1);
            final float dy1 = (float) Math.sin(angle1);
            final float dx2 = (float) Math.cos(angle2);
            final float dy2 = (float) Math.sin(angle2);

            mMapPosition.copy(v.pos);
            // Fills mBox with the four corners (eight floats) of the visible area widened by half
            // a tile; labels whose anchor falls outside are skipped.
            map.viewport().getMapExtents(mBox, Tile.SIZE / 2);
            final Point xy = new Point();
            // Labels are chained onto this list; if it stays null, setting it below clears earlier
            // labels from the screen.
            RenderBucket b = null;
            if (renderMode == RenderMode.MAP) {
                synchronized (sync) {
                    for (PolyreportLabel polyreportLabel : labels) {
                        MercatorProjection.project(polyreportLabel.getPos(), xy);
                        float x = (float) ((xy.x - mx) * ms);
                        float y = (float) ((xy.y - my) * ms);
                        if (x > flip) {
                            x -= (flip << 1);
                        } else if (x < -flip) {
                            x += (flip << 1);
                        }
                        if (GeometryUtils.pointInPoly(x, y, mBox, 8, 0)) {
                            TextBucket tb = new TextBucket();
                            tb.clear();
                            TextItem ti = TextItem.pool.get();
                            ti.set(x, y, polyreportLabel.getLabel(), labelTextStyle);
                            ti.x1 = x - ti.width / 2f * dy1;
                            ti.y1 = y - ti.width / 2f * dx1;
                            ti.x2 = x - ti.width / 2f * dy2;
                            ti.y2 = y - ti.width / 2f * dx2;
                            tb.addText(ti);
                            b = Inlist.appendList(b, tb);
                        }
                    }
                }
            }
            // Hands the chain to the renderer, then prepare and compile upload it for this frame.
            buckets.set(b);
            buckets.prepare();
            compile();
        }

        @Override
        public void onMapEvent(Event e, MapPosition mapPosition) {
            // Reloads on every map event, with no distance or zoom check.
            loadPolys(mapPosition);
        }

        // Tải các báo cáo đa bội số từ cơ sở dữ liệu cục bộ cho một vị trí nhất định
        private void loadPolys(MapPosition mapPosition) {
            synchronized (sync) {
                labels.clear();
                // Chỉ tải lại các ô (với lề rộng hơn) khi các ô gần không còn nằm trong tập đã tải
                final Set<Tile> visibleTilesNear = tileHelper.getVisibleTiles(map, mapPosition, Tile.SIZE / 2);
                // The tight set uses a half-tile margin; only when it spills out of the held set
                // is the set recomputed with a full-tile margin, so small pans reuse it.
                if (visibleTiles == null || !visibleTiles.containsAll(visibleTilesNear)) {
                    visibleTiles = tileHelper.getVisibleTiles(map, mapPosition, Tile.SIZE);
                }
                if (visibleTiles != null && !visibleTiles.isEmpty()) {
                    // duyệt qua các viên gạch có thể nhìn thấy
                    for (Tile tile : visibleTiles) {
                        // tạo nhãn cho từng báo cáo trong ô này
                        for (Polyreport polyreport : dao.getForTile(tile)) {
                            // The report's stored label anchor, latitude first.
                            final GeoPoint pos = new GeoPoint(polyreport.getLabelLat(), polyreport.getLabelLon());
                            labels.add(new PolyreportLabel(polyreport.getDescription(), pos));
                        }
                    }
                }
            }
        }

    }

}
