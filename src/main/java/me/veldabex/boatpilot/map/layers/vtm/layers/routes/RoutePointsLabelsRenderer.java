/*
 * Draws a numbered balloon above each point of the current route while a route is edited or shown,
 * or while a route screenshot is rendered. The constructor loads the balloon bitmap and label
 * style and subscribes to render mode changes. Each update projects every route element to pixels
 * relative to the map center, shifts it along the map bearing, skips points outside the visible
 * area, and chains one symbol bucket and one text bucket per visible point into the list that is
 * compiled.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.routes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.hud2.RouteMode;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.routes.RouteElement;
import me.veldabex.boatpilot.map.routes.RouteManager2;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.core.PointF;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.bucket.RenderBucket;
import org.oscim.renderer.bucket.SymbolBucket;
import org.oscim.renderer.bucket.SymbolItem;
import org.oscim.renderer.bucket.TextBucket;
import org.oscim.renderer.bucket.TextItem;
import org.oscim.theme.styles.TextStyle;
import org.oscim.utils.geom.GeometryUtils;
import org.oscim.utils.pool.Inlist;

public class RoutePointsLabelsRenderer extends BucketRenderer {

    final float pointRadius;
    private final Map map;
    final private TextStyle pointNumberTextStyle;
    private final RouteManager2 routeManager;
    private final Bitmap pointBalloon;
    /**
     * Fraction of the balloon drawable's height added to the point radius to place the number
     * inside the balloon.
     */
    private static final float BALLOON_CORRECTION = 10f / 18;
    private RenderMode renderMode = RenderMode.MAP;
    /**
     * Distance from the route point to the number, along the bearing direction; e.g. radius 12 px
     * and a 36 px high drawable give 12 + 10/18 * 36 = 32 px.
     */
    float pointBalloonTextOfsY;
    private RouteMode routeMode = RouteMode.NONE;

    /**
     * Four corners (x,y pairs) of the visible area plus a margin, refilled each update and used to
     * cull balloons.
     */
    private final float[] mBox = new float[8];
    /**
     * Reused target for projecting each element, so no Point is allocated per route point.
     */
    protected final Point mMapPoint = new Point();

    public RoutePointsLabelsRenderer(final Context context, final Map map,
                                     final RouteManager2 routeManager,
                                     final BehaviorRelay<RenderMode> renderModeRelay) {
        super();
        this.map = map;
        this.routeManager = routeManager;
        // The mode is written on the main thread; update reads whatever value was last delivered.
        renderModeRelay.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(renderMode -> this.renderMode = renderMode);
        final Resources resources = context.getResources();
        pointRadius = resources.getDimensionPixelSize(R.dimen.map_route_point_radius);
        final float labelTextFontSize = resources.getDimension(R.dimen.map_route_label_font_size);
        pointNumberTextStyle = TextStyle.builder()
            .fontSize(labelTextFontSize)
            .color(0xff000000)
            .build();
        Drawable pointBalloonDrawable = Boatpilot.getInstance().getDrawable(R.drawable.point_balloon);
        pointBalloon = AndroidGraphics.drawableToBitmap(pointBalloonDrawable);
        pointBalloonTextOfsY = pointRadius + BALLOON_CORRECTION * pointBalloonDrawable.getIntrinsicHeight();
    }

    void setRouteMode(RouteMode routeMode) {
        this.routeMode = routeMode;
    }

    @Override
    public void update(final GLViewport v) {
        final double px = v.pos.x;
        final double py = v.pos.y;

        // Pixels per world unit at the current zoom; map coordinates minus the center times this
        // gives pixel offsets.
        final double s = Tile.SIZE * v.pos.scale;
        // Half the world width in pixels; e.g. a tile size of 256 at scale 4 gives 1024 / 2 = 512.
        final long flip = (long) (Tile.SIZE * v.pos.scale) >> 1;
        mMapPosition.copy(v.pos);
        // The copied position anchors the compiled buckets, with its bearing stored negated, while
        // the offsets below use the unnegated bearing from v.pos.
        mMapPosition.bearing = -mMapPosition.bearing;

        final Map map = this.map;
        // Extents are expanded by half a tile, so balloons just off screen still count as visible.
        map.viewport().getMapExtents(mBox, Tile.SIZE / 2);

        // In any other case the bucket list is set to null and nothing is drawn.
        if (routeMode == RouteMode.EDIT || routeMode == RouteMode.SHOW || renderMode == RenderMode.ROUTE_SCREENSHOT) {
            final double bearingRad = Math.toRadians(v.pos.bearing);
            // Directions at right angles to the bearing, used to lay the number's text span across
            // the balloon.
            final double bearingNumbersRad = Math.toRadians(v.pos.bearing + 90);
            final double bearingNumbersMinusRad = Math.toRadians(v.pos.bearing - 90);
            final float cosB = (float)Math.cos(bearingRad);
            final float sinB = (float)Math.sin(bearingRad);
            final float cosBNumbers = (float)Math.cos(bearingNumbersRad);
            final float sinBNumbers = (float)Math.sin(bearingNumbersRad);
            final float cosBNumbersMinus = (float)Math.cos(bearingNumbersMinusRad);
            final float sinBNumbersMinus = (float)Math.sin(bearingNumbersMinusRad);

            final RouteManager2 routeManager = this.routeManager;
            Route route = routeManager.getCurrentRoute();
            RenderBucket head = null;
            if (route != null) {
                List<RouteElement> elements = route.getElements();
                // Numbers start at 1 and follow the route order.
                int pointNumber = 1;
                // Locks the list so iteration does not overlap other code that changes it while
                // holding the same lock.
                synchronized (elements) {
                    for (final RouteElement element : elements) {
                        MercatorProjection.project(element, mMapPoint);
                        final double pointX = mMapPoint.x;
                        final double pointY = mMapPoint.y;
                        // Pixel offset of the point from the map center.
                        final float x = (float) ((pointX - px) * s);
                        final float y = (float) ((pointY - py) * s);
                        // the balloon is shifted by the point radius along the map bearing
                        float balloonX = x - pointRadius * sinB;
                        final float balloonY = y - pointRadius * cosB;
                        // Wraps into the copy of the world nearest the center; e.g. with flip 512,
                        // balloonX 700 becomes 700 - 1024 = -324.
                        if (balloonX > flip) {
                            balloonX -= (flip << 1);
                        } else if (balloonX < -flip) {
                            balloonX += (flip << 1);
                        }
                        // Points outside the box get no balloon, but pointNumber still advances,
                        // so numbers match route positions rather than visible order.
                        if (GeometryUtils.pointInPoly(balloonX, balloonY, mBox, 8, 0)) {
                            SymbolItem balloonSymbol = SymbolItem.pool.get();
                            balloonSymbol.set(balloonX, balloonY, pointBalloon, 0, true);
                            // Anchors the bitmap at its bottom center, so the balloon sits above
                            // the shifted point.
                            balloonSymbol.offset = new PointF(0.5f, 1f);
                            // Each visible point gets its own symbol bucket with a text bucket
                            // chained after it.
                            SymbolBucket balloonSymbolBucket = new SymbolBucket();
                            balloonSymbolBucket.addSymbol(balloonSymbol);

                            final float textX = x - sinB * pointBalloonTextOfsY;
                            final float textY = y - cosB * pointBalloonTextOfsY;
                            TextBucket balloonNumber = new TextBucket();
                            balloonNumber.clear();
                            TextItem pointNumberText = TextItem.pool.get();
                            // Appending to an empty string turns the number into its label, e.g.
                            // "3".
                            pointNumberText.set(textX, textY, pointNumber + "", pointNumberTextStyle);
                            // The text's end points lie half its width to either side of the text
                            // position, along the bearing ±90° directions.
                            pointNumberText.x1 = textX - pointNumberText.width / 2f * sinBNumbers;
                            pointNumberText.y1 = textY - pointNumberText.width / 2f * cosBNumbers;
                            pointNumberText.x2 = textX - pointNumberText.width / 2f * sinBNumbersMinus;
                            pointNumberText.y2 = textY - pointNumberText.width / 2f * cosBNumbersMinus;
                            balloonNumber.addText(pointNumberText);

                            balloonSymbolBucket.next = balloonNumber;

                            // Appends the pair to the end of the list; on the first visible point
                            // head is null and the pair becomes the head.
                            head = Inlist.appendList(head, balloonSymbolBucket);
                        }
                        pointNumber++;
                    }
                }
            }
            // Null when there is no route or no point is visible.
            buckets.set(head);
        } else {
            buckets.set(null);
        }
        
        // Prepare and compile run in both branches, so a cleared list is also uploaded and old
        // balloons disappear.
        buckets.prepare();

        compile();
    }
}
