/*
 * Builds single-use map render buckets for a straight line between two geographic points or a
 * circle at one point. Coordinates are pixel offsets from the current map position at the current
 * scale. X values more than half a world away are moved by one world width so the nearer copy is
 * drawn. A line is clipped to a box that still fits scaled short coordinates. Each method returns
 * null when its shape can't be drawn: the line's ends fall on different world copies, it lies
 * outside the clip box, or the circle's point is outside the given area.
 */
package me.veldabex.boatpilot.core.helpers;

import java.lang.reflect.Constructor;

import org.oscim.core.GeoPoint;
import org.oscim.core.GeometryBuffer;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.core.Tile;
import org.oscim.renderer.MapRenderer;
import org.oscim.renderer.bucket.CircleBucket;
import org.oscim.renderer.bucket.LineBucket;
import org.oscim.theme.styles.CircleStyle;
import org.oscim.theme.styles.LineStyle;
import org.oscim.utils.geom.GeometryUtils;
import org.oscim.utils.geom.LineClipper;

public class BucketUtils {

    /**
     * The largest pixel coordinate that still fits in a short after multiplying by COORD_SCALE; it
     * is Short.MAX_VALUE / COORD_SCALE, truncated to int.
     */
    private final static int MAX_CLIP = (int) (Short.MAX_VALUE / MapRenderer.COORD_SCALE);

    public final static LineBucket getLineBucket(MapPosition mapPosition,
                                                 GeoPoint vec1, GeoPoint vec2, LineStyle lineStyle) {
        return getLineBucket(mapPosition, vec1, vec2, lineStyle, false);
    }

    public final static LineBucket getLineBucket(MapPosition mapPosition,
                                                 GeoPoint vec1, GeoPoint vec2, LineStyle lineStyle, boolean test) {
        // A default drop distance of 1/8 is passed to setDropDistance.
        return getLineBucket(mapPosition, vec1, vec2, lineStyle, 1 / 8f, test);
    }

    public final static LineBucket getLineBucket(MapPosition mapPosition, GeoPoint vec1, GeoPoint vec2, LineStyle lineStyle, float dropDistance, boolean test) {
        LineBucket bucket = null;

        if (test) {
            try {
                // LineTexBucket is not public
                Class<?> clazz = Class.forName("org.oscim.renderer.bucket.LineTexBucket");
                // we enabled access to its private constructor
                Constructor<?> con = clazz.getDeclaredConstructor(int.class);
                con.setAccessible(true);
                // Layer level 0 matches the plain LineBucket fallback below.
                bucket = (LineBucket) con.newInstance(0);
            } catch (Exception ignored) {
            }
        }

        // create new LineBucket if creation of LineTexBucket failed
        if (bucket == null)
            bucket = new LineBucket(0);

        bucket.line = lineStyle;
        bucket.setDropDistance(dropDistance);

        // Each project call writes x,y at index*2, so vec1 fills slots 0 and 1 and vec2 fills
        // slots 2 and 3.
        double[] mapPoints = new double[4];
        MercatorProjection.project(vec1, mapPoints, 0);
        MercatorProjection.project(vec2, mapPoints, 1);

        float x1, y1;
        int wrap1 = 0;
        int wrap2 = 0;

        // div turns a projected offset from the map position into pixels: offset x Tile.SIZE x
        // scale, for example 0.001 x Tile.SIZE x 1024.
        double div = Tile.SIZE * mapPosition.scale;
        x1 = (float) ((mapPoints[0] - mapPosition.x) * div);
        y1 = (float) ((mapPoints[1] - mapPosition.y) * div);

        // limit is half the world width at the integer zoom, Tile.SIZE x 2^(zoomLevel-1), and
        // range is the full width. Example at zoom 3: limit is 4 tiles; x1 of 5 tiles becomes -3
        // tiles with wrap1 = -1.
        float limit = (Tile.SIZE << (mapPosition.zoomLevel - 1));
        float range = 2 * limit;
        if (x1 > limit) {
            x1 -= range;
            wrap1 = -1;
        } else if (x1 < -limit) {
            x1 += range;
            wrap1 = 1;
        }

        float x2, y2;
        x2 = (float) ((mapPoints[2] - mapPosition.x) * div);
        y2 = (float) ((mapPoints[3] - mapPosition.y) * div);

        if (x2 > limit) {
            x2 -= range;
            wrap2 = -1;
        } else if (x2 < -limit) {
            x2 += range;
            wrap2 = 1;
        }

        // Clipping to plus or minus MAX_CLIP keeps vertices within the range allowed by the short
        // coordinate format.
        LineClipper clipper = new LineClipper(-MAX_CLIP, -MAX_CLIP, MAX_CLIP, MAX_CLIP);
        clipper.clipStart(x1, y1);

        // Ends shifted by different world copies would draw a line across the whole map, so that
        // case falls through to null.
        if (wrap1 == wrap2) {
            // points are within the same range.
            int clip = clipper.clipNext(x2, y2);

            // -1 means the clipper shortened the segment, so its line supplies the endpoints; 1
            // keeps the original endpoints; any other result falls through to null.
            if (clip == -1) {
                // clipper is already pointing to the next point
                bucket.addLine(clipper.getLine(null, 0), 4, false);
                return bucket;
            } else if (clip == 1) {
                float[] vertices = {x1, y1, x2, y2};
                bucket.addLine(vertices, vertices.length, false);
                return bucket;
            }
        }

        // Reached when the ends are on different world copies or when clipNext reports neither
        // result handled above.
        return null;
    }

    /**
     * area is read as a polygon of four x,y vertices (8 floats from offset 0) in the same pixel
     * frame as the projected point; the bucket is returned only when the point is inside it.
     */
    public static CircleBucket getCircleBucket(MapPosition mapPosition, float[] area, GeoPoint vec1, CircleStyle circleStyle) {
        CircleBucket bucket =  new CircleBucket(0);
        bucket.circle = circleStyle;
        Point desObject = MercatorProjection.project(vec1, null);
        double mapX = mapPosition.x;
        double mapY = mapPosition.y;
        double scale = Tile.SIZE * mapPosition.scale;
        int x = (int) (scale * (desObject.x - mapX));
        // scale here is the world width in pixels, so flipx gets half of it. Example: width 2048,
        // x = 1500 becomes -548; y is never wrapped.
        x = flipx(x, ((long) scale) >> 1);
        int y = (int) (scale * (desObject.y - mapY));
        if (GeometryUtils.pointInPoly(x, y, area, 8, 0)) {
            GeometryBuffer circle = new GeometryBuffer();
            circle.type = GeometryBuffer.GeometryType.POINT;
            circle.addPoint(x,y);
            bucket.addCircle(circle);
            return bucket;
        }
        // The point lies outside the area polygon, so nothing is drawn.
        return null;
    }

    /**
     * Applies only one world-width shift, so an x more than 1.5 widths away stays out of range.
     */
    private static int flipx(int x, long w2) {
        if (x > w2)
            x = (int) (x - (w2 << 1));
        else if (x < -w2)
            x = (int) (x + (w2 << 1));
        return x;
    }
}
