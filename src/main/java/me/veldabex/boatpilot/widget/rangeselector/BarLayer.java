package me.veldabex.boatpilot.widget.rangeselector;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.ColorInt;

/**
 * Bar layer draws rect bar with a dashed line, a selected zone and a played zone.
 */
final class BarLayer
{
    private static final float INITIAL_PHASE = 0.0f;
    private static final int DASH_WIDTH_INDEX = 0;
    private static final int DASH_INTERVAL_INDEX = 1;

    private final RectF mBounds = new RectF();
    private final RectF mSelectionBounds = new RectF();
    private final Path mClipPath = new Path();

    private final Paint mBackgroundPaint = new Paint();
    private final Paint mSelectedZonePaint = new Paint();
    private final Paint mPlayZonePaint = new Paint();
    private final Path mDashPath = new Path();
    private final Paint mDashLinesPaint = new Paint();
    private final float[] mDashIntervals = new float[]{0.0f, 0.0f};
    private final float mInitialDashInterval;
    private final float mBackgroundCornerRadius;
    /**
     * Offset of the dash pattern along the line, kept below one full dash-plus-gap period.
     */
    private float mPhase = INITIAL_PHASE;
    /**
     * Phase and scale changes are ignored until the first draw, so setup calls before that leave
     * the pattern at its initial values.
     */
    private boolean mWasDraw;

    public BarLayer(@ColorInt int backgroundColor, float backgroundCornerRadius, @ColorInt int selectedColor, @ColorInt int dashColor, int dashWidth, int dashInterval, @ColorInt int playColor)
    {
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(backgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundCornerRadius = backgroundCornerRadius;

        mSelectedZonePaint.setAntiAlias(true);
        mSelectedZonePaint.setColor(selectedColor);
        mSelectedZonePaint.setStyle(Paint.Style.FILL);

        mPlayZonePaint.setAntiAlias(true);
        mPlayZonePaint.setColor(playColor);
        mPlayZonePaint.setStyle(Paint.Style.FILL);

        mDashLinesPaint.setAntiAlias(true);
        mDashLinesPaint.setColor(dashColor);
        mDashLinesPaint.setStyle(Paint.Style.STROKE);

        mDashIntervals[DASH_WIDTH_INDEX] = dashWidth;
        mInitialDashInterval = dashInterval;
        mDashIntervals[DASH_INTERVAL_INDEX] = mInitialDashInterval;
    }

    /**
     * Setup bar bounds.
     *
     * @param left   left coordinate in pixels
     * @param top    top coordinate in pixels
     * @param right  right coordinate in pixels
     * @param bottom bottom coordinate in pixels
     */
    void setBounds(int left, int top, int right, int bottom)
    {
        mBounds.set(left, top, right, bottom);
        mSelectionBounds.set(left, top, right, bottom);
        // The stroke width equals the bar height, so each dash fills the bar from top to bottom
        // along the centre line.
        mDashLinesPaint.setStrokeWidth(mBounds.height());

        mDashPath.reset();
        float centerY = mBounds.centerY();
        mDashPath.moveTo(left, centerY);
        mDashPath.lineTo(right, centerY);

        mClipPath.reset();
        // Rebuilt on every bounds change; draw clips to this path.
        mClipPath.addRoundRect(mBounds, mBackgroundCornerRadius, mBackgroundCornerRadius, Path.Direction.CW);
    }

    /**
     * Increment phase - imagine that increment value is velocity in pixels per draw call - amount of pixels which line will be moved after next redraw.
     *
     * @param phaseIncrement phase increment
     */
    void setPhaseIncrement(float phaseIncrement)
    {
        if (!mWasDraw)
        {
            return;
        }

        // Wraps at one period, e.g. dash 4 and gap 6 with phase 8 plus 5 gives 13 % 10 = 3.
        mPhase = (mPhase + phaseIncrement) % (mDashIntervals[0] + mDashIntervals[1]);
    }

    /**
     * Set scale. Will change intervals width.
     *
     * @param scale scale which will be applied to intervals width. 1 - nothing changes.
     */
    void setScale(double scale)
    {
        if (!mWasDraw)
        {
            return;
        }

        // Only the gap scales; the dash width stays fixed. A scale of 2 halves the gap.
        mDashIntervals[DASH_INTERVAL_INDEX] /= scale;

        // ranges for interval
        if (mDashIntervals[DASH_INTERVAL_INDEX] < 1)
        {
            // A gap below 1 pixel jumps to the full bar width.
            mDashIntervals[DASH_INTERVAL_INDEX] = mBounds.width();
        }
        else if (mDashIntervals[DASH_INTERVAL_INDEX] > mBounds.width())
        {
            // A gap wider than the bar resets to the constructor's interval instead of being
            // clamped to the width.
            mDashIntervals[DASH_INTERVAL_INDEX] = mInitialDashInterval;
        }
    }

    /**
     * Draw layer on canvas between 2 thumb coordinates.
     *
     * @param canvas              canvas
     * @param fromCoordinate      1st thumb coordinate [0-1]
     * @param toCoordinate        2nd thumb coordinate [0-1]
     * @param playablePartCoord 3rd thumb coordinate [0-1]
     */
    void draw(Canvas canvas, float fromCoordinate, float toCoordinate, float playablePartCoord)
    {
        // Set before drawing, so phase and scale updates start to apply from the next call on.
        mWasDraw = true;

        // Matched by restore at the end so the clip does not leak into later layers.
        canvas.save();
        // clip bar to the rounded rect
        canvas.clipPath(mClipPath);

        canvas.drawRect(mBounds, mBackgroundPaint);

        // draw dashed line
        mDashLinesPaint.setPathEffect(new DashPathEffect(mDashIntervals, mPhase));
        canvas.drawPath(mDashPath, mDashLinesPaint);

        // draw selected zone
        float lenght = mBounds.width();
        float toOffset = toCoordinate * lenght;
        float fromOffset = fromCoordinate * lenght;

        // draw only if distance between 2 coordinates more than 1 pixel
        if ((toOffset - fromOffset) > 1.0f)
        {
            mSelectionBounds.set(mBounds.left + fromOffset, mBounds.top, mBounds.left + toOffset, mBounds.bottom);
            canvas.drawRect(mSelectionBounds, mSelectedZonePaint);
        }
        // Draw time already played
        float playPartOffset = playablePartCoord * lenght;
        if ((playPartOffset - fromOffset) > 1.0f)
        {
            mSelectionBounds.set(mBounds.left + fromOffset, mBounds.top, mBounds.left + playPartOffset, mBounds.bottom);
            canvas.drawRect(mSelectionBounds, mPlayZonePaint);
        }

        canvas.restore();
    }
}
