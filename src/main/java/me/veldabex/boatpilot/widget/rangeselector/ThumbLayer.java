package me.veldabex.boatpilot.widget.rangeselector;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.ColorInt;

/**
 * Thumb layer draws thumbs.
 */
final class ThumbLayer
{
    private final Paint mLinePaint = new Paint();
    private final Paint mNormalThumbPaint = new Paint();
    private final Paint mPressedThumbPaint = new Paint();

    private final int mHalfLineSize;
    private final int mNormalThumbCircleRadius;
    private final int mPressedThumbCircleRadius;
    private int mLeft;
    private int mTop;
    private int mBottom;
    private int mRangeWidth;

    /**
     * Input parameters with {@link RangeSelector} settings.
     */
    public ThumbLayer(int thumbNormalSize, int thumbPressedSize, @ColorInt int thumbNormalColor, @ColorInt int thumbPressedColor, int thumbLineSize, @ColorInt int thumbLineColor)
    {
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(thumbLineColor);
        mLinePaint.setStyle(Paint.Style.FILL);

        mNormalThumbPaint.setAntiAlias(true);
        mNormalThumbPaint.setColor(thumbNormalColor);
        mNormalThumbPaint.setStyle(Paint.Style.FILL);

        mPressedThumbPaint.setAntiAlias(true);
        mPressedThumbPaint.setColor(thumbPressedColor);
        mPressedThumbPaint.setStyle(Paint.Style.FILL);

        // Integer halving; odd sizes lose one pixel, e.g. 5 gives 2.
        mHalfLineSize = thumbLineSize / 2;
        mNormalThumbCircleRadius = thumbNormalSize / 2;
        mPressedThumbCircleRadius = thumbPressedSize / 2;
    }

    /**
     * Setup layer bounds.
     *
     * @param left   left coord in pixels
     * @param top    top coord in pixels
     * @param right  right coord in pixels
     * @param bottom bottom coord in pixels
     */
    void setBounds(int left, int top, int right, int bottom)
    {
        mLeft = left;
        mTop = top;
        mBottom = bottom;
        mRangeWidth = right - left;
    }

    /**
     * Draw one thumb on canvas with origin on [coord, mTop]. Will be drawn as pressed if required.
     *
     * @param canvas  canvas
     * @param coord   coordinate [0-1]
     * @param pressed true if will be drawn as pressed circle
     */
    void draw(Canvas canvas, float coord, boolean pressed)
    {
        // Negative coords mean no thumb, so nothing is drawn.
        if(coord < 0.0f){
            return;
        }

        float xCoordinate = mLeft + mRangeWidth * coord;

        // draw stick
        canvas.drawRect(xCoordinate - mHalfLineSize, mTop, xCoordinate + mHalfLineSize, mBottom, mLinePaint);
        // draw thumb
        canvas.drawCircle(xCoordinate, mTop, mNormalThumbCircleRadius, mNormalThumbPaint);

        // draw pressed thumb indicator
        if (pressed)
        {
            // Drawn after the normal circle, so a larger pressed radius covers it.
            canvas.drawCircle(xCoordinate, mTop, mPressedThumbCircleRadius, mPressedThumbPaint);
        }
    }
}
