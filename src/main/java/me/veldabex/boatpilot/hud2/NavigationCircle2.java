/*
 * Custom view that draws a compass ring turned with the map's bearing, plus a heading pointer, a
 * general-course pointer, a wind marker and an arc from the top toward the wind. Drawables,
 * animators and paint are set up in onFinishInflate, so the view must be inflated before it is
 * measured. onMeasure picks a ring size from the smallest screen width. onSizeChanged fits the
 * ring into the padded area, leaves room above it for the wind marker, and places each pointer on
 * the ring line. onDraw reads the bearing from the map, so setMap must be called before the first
 * draw. Course and wind move through animators, while heading changes at once.
 */
package me.veldabex.boatpilot.hud2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.FloatValueAnimator;
import me.veldabex.boatpilot.map.utils.BearingTools;

import org.oscim.map.Map;

public class NavigationCircle2 extends View {

    private static final int CIRCLE_ANGLE = 360;
    private static final int CIRCLE_HALF_ANGLE = CIRCLE_ANGLE / 2;

    /**
     * Design sizes in dp of the three ring drawables, used both to choose the measured size and to
     * pick the closest drawable.
     */
    private static final int BIG_CIRCLE_SIZE_DP = 603;
    private static final int MIDDLE_CIRCLE_SIZE_DP = 460;
    private static final int SMALL_CIRCLE_SIZE_DP = 276;

    private static final int CIRCLE_ROTATION_DURATION_MS = 500;
    /**
     * Distance from the ring's top edge to its ring line, in dp at the drawable's unscaled size;
     * it is multiplied by the drawable scale before use.
     */
    private static final int CIRCLE_LINE_CENTER_OFFSET_DP = 14;

    /**
     * The ring bounds inset so the wind arc follows the ring line.
     */
    private final RectF arcRect = new RectF();
    private final Rect circleBounds = new Rect();
    private final Rect headingBounds = new Rect();
    private final Rect windBounds = new Rect();
    private final Rect gcBounds = new Rect();
    private final Paint windSectorPaint = new Paint();

    /**
     * Must be set via setMap before onDraw runs, which reads its bearing on every frame.
     */
    private Map map;
    private FloatValueAnimator gcAnimator;
    private FloatValueAnimator windAnimator;

    private boolean windVisible = true;
    private boolean headingVisible = true;
    private boolean gcVisible = true;

    /**
     * Applied at once without animation, unlike the course and wind values.
     */
    private float headingDeg = 0;

    private Drawable circleDrawable;
    private Drawable headingDrawable;
    private Drawable gcDrawable;
    private Drawable windDrawable;

    public NavigationCircle2(final Context context) {
        super(context);
    }

    public NavigationCircle2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationCircle2(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigationCircle2(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Must run before onMeasure and onSizeChanged, which both read windDrawable's bounds.
        loadDrawablesAndSetBounds();
        createAnimators();
        initWindArcPaint();
    }

    private void loadDrawablesAndSetBounds() {
        headingDrawable = ContextCompat.getDrawable(getContext(), R.drawable.navigation_circle_heading);
        // Each drawable keeps bounds at the origin; onDraw translates the canvas to the stored
        // offset rects instead of moving the bounds.
        headingDrawable.setBounds(0, 0, headingDrawable.getIntrinsicWidth(), headingDrawable.getIntrinsicHeight());

        gcDrawable = ContextCompat.getDrawable(getContext(), R.drawable.navigation_circle_general_course);
        gcDrawable.setBounds(0, 0, gcDrawable.getIntrinsicWidth(), gcDrawable.getIntrinsicHeight());

        windDrawable = ContextCompat.getDrawable(getContext(), R.drawable.navigation_circle_wind);
        windDrawable.setBounds(0, 0, windDrawable.getIntrinsicWidth(), windDrawable.getIntrinsicHeight());
    }

    private void createAnimators() {
        gcAnimator = new FloatValueAnimator(0);
        gcAnimator.setDuration(CIRCLE_ROTATION_DURATION_MS);
        gcAnimator.setInterpolator(new LinearInterpolator());
        // Each animation step posts a redraw; postInvalidate also works off the UI thread.
        gcAnimator.addListener(v -> postInvalidate());

        // The wind animator starts from a clone of the course animator's setup.
        windAnimator = gcAnimator.clone();
    }

    private void initWindArcPaint() {
        windSectorPaint.setColor(Color.BLACK);
        windSectorPaint.setStyle(Paint.Style.STROKE);
        windSectorPaint.setAntiAlias(true);
    }

    private Drawable getCircleDrawable(int circleDrawableSize) {

        // Picks the variant whose size in pixels is nearest the given size, and ties go to the
        // larger one. For example, at density 1 a size of 400 gives differences of 203, 60 and
        // 124, so the middle drawable is chosen.
        float bigDiff = Math.abs(dpToPx(BIG_CIRCLE_SIZE_DP) - circleDrawableSize);
        float middleDiff = Math.abs(dpToPx(MIDDLE_CIRCLE_SIZE_DP) - circleDrawableSize);
        float smallDiff = Math.abs(dpToPx(SMALL_CIRCLE_SIZE_DP) - circleDrawableSize);

        int drawableResId;

        if (bigDiff <= middleDiff) {
            drawableResId = R.drawable.navigation_circle_big;
        } else if (middleDiff <= smallDiff) {
            drawableResId = R.drawable.navigation_circle_middle;
        } else {
            drawableResId = R.drawable.navigation_circle_small;
        }

        return ContextCompat.getDrawable(getContext(), drawableResId);

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int start = ViewCompat.getPaddingStart(this);
        int top = getPaddingTop();
        int end = ViewCompat.getPaddingEnd(this);
        int bottom = getPaddingBottom();

        // The same wind space as in onSizeChanged (1.5 × 75% of the wind drawable height), added
        // so the ring is not shrunk by it.
        int windSpace = (int) (windDrawable.getBounds().height() * 0.75f * 1.5f);

        // Below 600 dp the small ring is used, below 800 the middle one, otherwise the big one.
        int screenDiagonalDp = getResources().getConfiguration().smallestScreenWidthDp;
        int circleSizeDp;
        if (screenDiagonalDp < 600) {
            circleSizeDp = SMALL_CIRCLE_SIZE_DP;
        } else if (screenDiagonalDp < 800) {
            circleSizeDp = MIDDLE_CIRCLE_SIZE_DP;
        } else {
            circleSizeDp = BIG_CIRCLE_SIZE_DP;
        }
        int circleSizePx = (int) dpToPx(circleSizeDp) + windSpace;

        int w = Math.max(getMinimumWidth(), start + end + circleSizePx);
        int h = Math.max(getMinimumHeight(), top + bottom + circleSizePx);
        // The parent's measure specs may still cap the requested size.
        setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 0), resolveSizeAndState(h, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        int start = ViewCompat.getPaddingStart(this);
        int top = getPaddingTop();
        int end = ViewCompat.getPaddingEnd(this);
        int bottom = getPaddingBottom();

        int row = w - start - end;
        int col = h - top - bottom;
        int minRowCol = Math.min(row, col);
        int circleSize = minRowCol;

        // The drawable variant is matched against the full square, before the wind space is taken
        // off.
        circleDrawable = getCircleDrawable(circleSize);

        int windRadius = (int) (windDrawable.getBounds().height() * 0.75f);
        int windSpace = (int) (windRadius * 1.5f);
        // The ring shrinks by the wind space so that the wind marker fits above it.
        circleSize = minRowCol - windSpace;

        // Half the wind space goes on each side, plus half the extra length on the longer axis.
        // For example, with w=700, h=600, no padding and a wind space of 60: minRowCol is 600, the
        // ring is 540, remX is 30+50=80 and remY is 30, so the bounds are (80,30,620,570).
        int remX = (minRowCol - circleSize) / 2;
        int remY = remX;
        remX += (row - minRowCol) / 2;
        remY += (col - minRowCol) / 2;

        int l = start + remX;
        int t = top + remY;
        int r = l + circleSize;
        int b = t + circleSize;
        circleBounds.set(l, t, r, b);
        circleDrawable.setBounds(circleBounds);

        // Ratio of drawn width to intrinsic width, so offsets in dp match the scaled ring.
        float circleDrawableScale = circleBounds.width() * 1.0f / circleDrawable.getIntrinsicWidth();
        float deltaY = dpToPx(CIRCLE_LINE_CENTER_OFFSET_DP) * circleDrawableScale;
        int offsetY = (int) deltaY;

        setupWindArc(l, t, r, b, deltaY, circleDrawableScale);
        setHeadingDrawableOffsets(t, offsetY);
        setGcDrawableOffsets(t, offsetY);
        setWindDrawableOffsets(t, offsetY, windRadius);
    }

    private void setupWindArc(final int l, final int t, final int r, final int b, final float deltaY, final float circleDrawableScale) {

        arcRect.set(l, t, r, b);
        float strokeWidth = dpToPx(3) * circleDrawableScale;
        windSectorPaint.setStrokeWidth(strokeWidth);
        // The arc stroke is centered on the inset oval, so insetting by deltaY minus half the
        // stroke puts the stroke's inner edge deltaY inside the ring bounds.
        float radiusInset = deltaY - strokeWidth / 2;
        arcRect.inset(radiusInset, radiusInset);
    }

    private void setWindDrawableOffsets(final int t, final int offsetY, final int windRadius) {

        windBounds.set(windDrawable.getBounds());
        int windX = circleBounds.centerX() - windBounds.centerX();
        // The marker's top is placed windRadius (75% of its height) above the ring line, so most
        // of it sits outside the ring.
        windBounds.offset(windX, (int) (t + offsetY) - windRadius);
    }

    private void setGcDrawableOffsets(final int t, final int offsetY) {

        gcBounds.set(gcDrawable.getBounds());
        int gcX = circleBounds.centerX() - gcBounds.centerX();
        // Centers the pointer on the ring line at the top; rotating the canvas around the ring
        // center then moves it around the ring.
        int gcY = (int) (t + offsetY) - gcBounds.centerY();
        gcBounds.offset(gcX, gcY);
    }

    private void setHeadingDrawableOffsets(final int t, final int offsetY) {

        headingBounds.set(headingDrawable.getBounds());
        int headingX = circleBounds.centerX() - headingBounds.centerX();
        int headingY = (int) (t + offsetY) - headingBounds.centerY();
        headingBounds.offset(headingX, headingY);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        int xCenter = circleBounds.centerX();
        int yCenter = circleBounds.centerY();

        // The ring turns by the map's bearing, so ring directions match the map.
        float mapRotation = BearingTools.normalizeDeg(map.getMapPosition().bearing); // because must be continuous

        canvas.save();
        canvas.rotate(mapRotation, xCenter, yCenter);
        {
            circleDrawable.draw(canvas);
        }
        canvas.restore();

        float windDeg = BearingTools.normalizeDeg(windAnimator.getValue()); // because must be continuous

        if (windVisible) {

            float windRotation = BearingTools.normalizeDeg(windDeg - mapRotation); // because independent of map rotation

            // arc sweep toward the wind along the shorter side
            float arcSweep;
            // Sweeps clockwise up to 180 degrees, otherwise counterclockwise. For example, 300
            // gives -60, and the arc starts at -90, the top of the oval in Android's angle system.
            if (windRotation <= CIRCLE_HALF_ANGLE) {
                arcSweep = windRotation;
            } else {
                arcSweep = windRotation - CIRCLE_ANGLE;
            }
            canvas.drawArc(arcRect, -90, arcSweep, false, windSectorPaint);
        }

        if (headingVisible) {
            canvas.save();
            // The heading is added to the map rotation, so the pointer turns together with the
            // ring.
            canvas.rotate(headingDeg + mapRotation, xCenter, yCenter);
            {
                canvas.translate(headingBounds.left, headingBounds.top);
                headingDrawable.draw(canvas);
            }
            canvas.restore();
        }

        if (windVisible) {
            canvas.save();
            canvas.rotate(windDeg - mapRotation, xCenter, yCenter); // because independent of map rotation
            {
                canvas.translate(windBounds.left, windBounds.top);
                windDrawable.draw(canvas);
            }
            canvas.restore();
        }

        if (gcVisible) {
            canvas.save();
            float gcDeg = gcAnimator.getValue();
            // Like the heading, the course is measured on the rotated ring, so the map rotation is
            // added.
            final float gcRotation = (float) mapRotation + BearingTools.normalizeDeg(gcDeg); // because must be continuous
            canvas.rotate(gcRotation, xCenter, yCenter);
            {
                canvas.translate(gcBounds.left, gcBounds.top);
                gcDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }

    public void setMap(Map map) {

        this.map = map;
        this.map.events.bind((event, mapPosition) -> {
            // Redraws on a rotate event or whenever the reported bearing differs from the map's
            // current one.
            if (event == Map.ROTATE_EVENT || map.getMapPosition().bearing != mapPosition.getBearing()) {
                invalidate();
            }
        });
    }

    public void setHeading(final float degrees) {

        // Redraws only on an actual change.
        if (headingDeg != degrees) {
            headingDeg = degrees;
            invalidate();
        }
    }

    public void setGeneralCourse(final float degrees) {
        setValue(gcAnimator, degrees);
    }

    public void setWind(final float degrees) {
        setValue(windAnimator, degrees);
    }

    private static void setValue(FloatValueAnimator animator, final float degrees) {

        // The animation starts from the animator's current normalized value, and the target is
        // adjusted against that start by shortestWayTargetDeg before animating.
        float startval = BearingTools.normalizeDeg(animator.getValue()); // because must be continuous, not integer
        float endval = BearingTools.normalizeDeg(degrees); // from 0 to 360
        endval = BearingTools.shortestWayTargetDeg(startval, endval);
        animator.animate(startval, endval);
    }

    public void setWindVisible(final boolean visible) {
        // Changing visibility only redraws when the flag actually changes.
        if (windVisible != visible) {
            windVisible = visible;
            postInvalidate();
        }
    }

    public void setGeneralCourseVisible(final boolean visible) {
        if (gcVisible != visible) {
            gcVisible = visible;
            postInvalidate();
        }
    }

    public void setHeadingVisible(final boolean visible) {
        if (headingVisible != visible) {
            headingVisible = visible;
            postInvalidate();
        }
    }

    private float dpToPx(float dp) {
        // Converts dp to pixels with the display metrics in use.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
