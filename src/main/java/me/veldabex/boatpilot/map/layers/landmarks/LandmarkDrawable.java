/*
 * Draws one landmark on the map. The icon is a scaled bitmap whose bottom-centre sits on the
 * centre of the drawable bounds. From zoom 15 up, it also draws dashed radial lines and a coloured
 * arc for each light sector in the landmark's tag data. Icon bitmaps and the selection holder
 * bitmap are decoded once and kept in static caches shared by every instance. updateZoom must be
 * called before draw for sectors to appear, and draw fills hitRect.
 */
package me.veldabex.boatpilot.map.layers.landmarks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

import org.oscim.utils.LRUCache;

public class LandmarkDrawable extends Drawable {

    /**
     * draw compares the last updateZoom value against this threshold; zoom starts at 0, so sectors
     * stay hidden until a zoom is set.
     */
    private static final int LIGHTS_SECTOR_MIN_ZOOM = 15;

    private Bitmap iconSymbol;
    private String landmarkType;
    private LandmarkType symbol;
    private int iconResourceId = 0;
    private Bitmap underlaySymbol;
    /**
     * Nominal size in pixels, converted from DEFAULT_SECTOR_SIZE millimetres; getPivotX and
     * getPivotY return half of it.
     */
    private final int size;
    private static int DEFAULT_SECTOR_SIZE = 35;
    private Rect hitRect;
    /**
     * Given in millimetres here and replaced by its pixel value in the constructor.
     */
    private float sectorStrokeWidth = 0.5f;
    /**
     * Zero width; Android draws a zero stroke width as a one-pixel hairline.
     */
    private float radialLinesStrokeWidth = 0.0f;
    private int zoom;
    public Bitmap cachedBitmap;
    private int renderedZoomlevel = -1;
    private Bitmap bmp = null;
    /**
     * Rebuilt from the landmark's tag data on every drawLights call.
     */
    private ArrayList<LightWrapper> lightWrappers;

    private final Landmark landmark;
    private final Resources resources;
    private static Bitmap selectionBitmap;

    /**
     * Applied only to the icon and holder paint; the sector paints do not use it.
     */
    private int alpha = 0xFF;

    /**
     * Shared by all instances, keyed by icon resource id, and holds up to 100 scaled bitmaps.
     */
    private static LRUCache<Integer, Bitmap> bitmapLRUCache = new LRUCache<>(100);

    /**
     * Constructor for the marker item
     *
     * @param marker - Feature to render
     * @param context - Resource loading context
     */
    public LandmarkDrawable(Landmark marker, Context context) {
        this.landmark = marker;
        this.resources = context.getResources();

        // applyDimension converts millimetres using the display's xdpi; at 254 xdpi, 35 mm becomes
        // 350 px.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, DEFAULT_SECTOR_SIZE, resources.getDisplayMetrics());
        sectorStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, sectorStrokeWidth, resources.getDisplayMetrics());
        radialLinesStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, radialLinesStrokeWidth, resources.getDisplayMetrics());
    }

    static float pi180 = (float) (Math.PI / 180);
    /**
     * Pixel gap between the arc and a sector label.
     */
    static float textMargin = 20;
    static String obscuredText = "Obscd.";

    private Bitmap getSelectionBitmap(Canvas canvas) {
        // Decoded once into a static field, so its density comes from the first canvas that
        // requests it.
        if (selectionBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.outHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 9, resources.getDisplayMetrics());
            // With inScaled false, the image is decoded at its source pixel size; the scaling step
            // below sets the final size.
            options.inScaled = false;

            Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.navigation_holder, options);

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 9, resources.getDisplayMetrics());
            // Keeps the aspect ratio: a 9 mm height of 90 px and a 60x40 source give a width of 90
            // / 40 * 60 = 135.
            int width = (int) ((float) height / bmp.getHeight() * bmp.getWidth());

            selectionBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
            selectionBitmap.setDensity(canvas.getDensity());
        }

        return selectionBitmap;
    }

    public void updateZoom(int zoom) {
        this.zoom = zoom;
    }

    @Override
    public void draw(Canvas canvas) {
        // Sectors are drawn before the icon so the icon stays on top of them.
        if (zoom >= LIGHTS_SECTOR_MIN_ZOOM) {
            drawLights(canvas);
        }

        // clickCheck is false here, so draw never adds the selection holder.
        drawIcon(canvas, false);
    }

    private void drawIcon(Canvas canvas, boolean clickCheck) {
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.GRAY);

        canvas.drawPoint((float) getBounds().centerX(), (float) getBounds().centerY(), rectPaint);

        Bitmap drawMe = getBitmap(canvas, LandmarkType.fromLandmark(this.landmark).getResource());

        // The hit area is the icon's rectangle, centred horizontally, with its bottom edge on the
        // bounds centre.
        hitRect = new Rect(getBounds().centerX() - drawMe.getWidth() / 2, getBounds().centerY() - drawMe.getHeight(),
                getBounds().centerX() + drawMe.getWidth() / 2, getBounds().centerY());

        // Bitmaps should be placed with bottom-center location at target centre point. The drawOn coordinate specifies the top left corner of the image.
        Paint paint = new Paint();
        paint.setAlpha(alpha);

        if (clickCheck) {
            // The holder is drawn first so the icon covers it, and it sits 0.5 mm lower than the
            // icon.
            canvas.drawBitmap(getSelectionBitmap(canvas), getBounds().centerX() - selectionBitmap.getWidth() / 2, getBounds().centerY() - selectionBitmap.getHeight() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.5f, resources.getDisplayMetrics()), paint);
        }

        canvas.drawBitmap(drawMe, getBounds().centerX() - drawMe.getWidth() / 2, getBounds().centerY() - drawMe.getHeight(), paint);
    }

    private Bitmap getBitmap(Canvas canvas, Integer iconResourceId) {
        // The cache key is the caller's id, while decoding uses the landmark's own resource;
        // drawIcon passes that same id, so the two agree.
        if (!bitmapLRUCache.containsKey(iconResourceId)) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.outHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 8, resources.getDisplayMetrics());
            options.inScaled = false;

            Bitmap bmp = BitmapFactory.decodeResource(resources, LandmarkType.fromLandmark(this.landmark).getResource(), options);

            // Icons are scaled to 8 mm tall, one millimetre shorter than the holder, keeping their
            // aspect ratio.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 8, resources.getDisplayMetrics());
            int width = (int) ((float) height / bmp.getHeight() * bmp.getWidth());

            Bitmap selectionBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
            selectionBitmap.setDensity(canvas.getDensity());

            bitmapLRUCache.put(iconResourceId, selectionBitmap);
        }

        return bitmapLRUCache.get(iconResourceId);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public float getPivotX() {
        return size * 0.5f;
    }

    public float getPivotY() {
        return size * 0.5f;
    }

    public void drawLights(Canvas ca) {

        lightWrappers = new ArrayList<>();

        // Lights are read only when tag data exists and holds at least one light; otherwise the
        // list stays empty and nothing is drawn.
        if (this.landmark.getTagObject() != null) {
            if (this.landmark.getTagObject().getLights() != null && this.landmark.getTagObject().getLights().size() > 0) {
                List<LightWrapper> x = LightsParser.toLights(this.landmark.getTagObject().getLights());
                lightWrappers.addAll(x);
            }
        }

        for (LightWrapper wrapper : lightWrappers) {
            if (wrapper.getLight() != null) {
                //lightwrapper = [color, light object]
                int color = LightWrapper.getColorRGBA(wrapper.getColor());

                //there is no "label" for drawn sector

                Double sectorStart = wrapper.getLight().getSector_start();
                Double sectorEnd = wrapper.getLight().getSector_end();

                //if this sector is obscured
                Boolean obscured = wrapper.getLight().getObscured();

                // Only lights with both sector bounds are drawn. A NOT_PROVIDED colour still gets
                // its gray dashed lines, but its arc is fully transparent.
                if (sectorStart != null && sectorEnd != null) {
                    //But do not draw sectors for "Obscured" lights.
                    if (!obscured) {
                        // label is null, so no sector text is drawn.
                        drawSector(ca, color, sectorStart, sectorEnd, size, null);
                    }
                }
            }
        }
    }

    /**
     *
     * @param ca - Canvas object from drawable
     * @param color - color information for drawing
     * @param sector_start - real degrees, 000, 090, 180, etc.
     * @param sector_end - real degrees, 000, 090, 180, etc.
     * @param outerR - Outer ring radius
     * @param label - text drawn outside the sector middle, or null for none
     */
    private void drawSector(Canvas ca, int color, Double sector_start, Double sector_end, Integer outerR, String label) {
        Rect r = getBounds();

        // Transform into proper angles with cos and sine means
        float sa = (float)(sector_start + 90);
        float se = (float)(sector_end + 90);
        float swipa = se - sa;

        float dsa = sa * pi180;
        float dea = se * pi180;

        // The radius is half the bounds width minus the stroke width, which keeps the arc's stroke
        // inside the bounds.
        float ds = (r.width() * 0.5f) - sectorStrokeWidth;

        // Define drawing orientation
        ca.save();
        // Everything below is drawn relative to the bounds centre. The save above and the restore
        // at the end keep this translation, and any label rotation, from reaching the icon drawn
        // afterwards.
        ca.translate(r.centerX(), r.centerY());

        // Define radial orientation lines
        Paint osL = new Paint();

        osL.setStyle(Paint.Style.STROKE);
        osL.setColor(Color.GRAY);
        osL.setStrokeWidth(radialLinesStrokeWidth);
        osL.setAntiAlias(true);

        // Dashes of 10 px on and 10 px off.
        osL.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        // The two lines run from the centre to the arc's ends; fastCos and fastSin are
        // approximations, so the line ends can differ slightly from the exact arc ends.
        ca.drawLine(0, 0, ds * DrawingUtils.fastCos(dsa), ds * DrawingUtils.fastSin(dsa), osL);
        ca.drawLine(0, 0, ds * DrawingUtils.fastCos(dea), ds * DrawingUtils.fastSin(dea), osL);

        Paint os = new Paint();

        os.setStyle(Paint.Style.STROKE);
        os.setColor(color);
        os.setStrokeWidth(sectorStrokeWidth);
        os.setAntiAlias(true);

        // Draw the sector between the degrees that were provided
        float sector_swipa = swipa;

        // A negative sweep means the sector crosses 0. For example, start 300 and end 60 give sa
        // 390, se 150 and a sweep of -240, which becomes 120.
        if (swipa < 0) {
            sector_swipa = swipa + 360;
        }

        // In that example the arc starts at 390 % 360 = 30 and sweeps 120 degrees clockwise to
        // 150.
        float start = sa % 360;

        ca.drawArc(new RectF(-ds, -ds, ds, ds), start, sector_swipa, false, os);

        if (label != null) {
            // The label sits at the sector's middle angle, textMargin pixels beyond the arc, and
            // is rotated about its anchor by that angle minus 90.
            float a = sa + swipa * 0.5f;
            float da = a * pi180;
            float tdx = (ds + textMargin) * DrawingUtils.fastCos(da);
            float tdy = (ds + textMargin) * DrawingUtils.fastSin(da);

            ca.rotate(a - 90, tdx, tdy);

            Paint text = new Paint();

            text.setAntiAlias(true);
            text.setColor(Color.GRAY);
            text.setTextAlign(Paint.Align.CENTER);

            ca.drawText(label, tdx, tdy, text);
        }

        ca.restore();
    }

    /**
     * Null until draw has run once; after that it reflects the bounds from the last draw.
     */
    Rect getHitRect() {
        return hitRect;
    }

    public Landmark getLandmark() {
        return landmark;
    }
}
