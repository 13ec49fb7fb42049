package me.veldabex.boatpilot.widget.rangeselector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;

/**
 * Text layer draws text labels above bar with left, right or center alignment.
 */
final class TextLayer
{
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_CENTER = 2;
    @IntDef({ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER})
    public @interface Align{}
    private final Paint mLeftTextPaint = new Paint();
    private final Paint mRightTextPaint = new Paint();
    private final Paint mCenterTextPaint = new Paint();
    private final int mTextMarginBottom;
    private int mTextBaselineY;
    private int mLeftBorder;
    private int mRangeWidth;

    /**
     * Input parameters with {@link RangeSelector} settings.
     */
    public TextLayer(int textSize, int textMarginBottom, @ColorInt int textColor)
    {
        mLeftTextPaint.setAntiAlias(true);
        mLeftTextPaint.setColor(textColor);
        mLeftTextPaint.setTextSize(textSize);
        mLeftTextPaint.setTextAlign(Paint.Align.LEFT);

        mRightTextPaint.set(mLeftTextPaint);
        mRightTextPaint.setTextAlign(Paint.Align.RIGHT);

        mCenterTextPaint.set(mLeftTextPaint);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextMarginBottom = textMarginBottom;
    }

    /**
     * Setup layer bounds.
     *
     * @param left   left coord in pixels
     * @param top    top coord in pixels - text will be drawn above this line
     * @param right  right coord in pixels
     * @param bottom bottom - not using
     */
    void setBounds(int left, int top, int right, int bottom)
    {
        mLeftBorder = left;
        // The baseline lies textMarginBottom pixels above the top edge.
        mTextBaselineY = top - mTextMarginBottom;
        mRangeWidth = right - left;
    }

    /**
     * Draw text line with origin on [coord, mTextBaselineY]. Text will be kept within bounds if its width doesn't fit.
     *
     * @param canvas       canvas
     * @param coord        coordinate [0-1]
     * @param text         text, could be null
     * @param align        text alignment relative to the coordinate
     */
    void draw(Canvas canvas, float coord, String text, @Align int align)
    {
        if (TextUtils.isEmpty(text))
        {
            return;
        }

        // Maps coord 0-1 onto the bar, e.g. left 10, width 200, 0.5 gives 110.
        float xCoordinate = mLeftBorder + mRangeWidth * coord;

        Paint mTextPaint = mLeftTextPaint;
        if (align == ALIGN_RIGHT) {
            mTextPaint = mRightTextPaint;
        }
        if (align == ALIGN_CENTER) {
            mTextPaint = mCenterTextPaint;
        }

        float textWidth = mTextPaint.measureText(text);
        if (align == ALIGN_LEFT) {
            // check text bounds
            xCoordinate = Math.max(0, Math.min(xCoordinate, mLeftBorder + mRangeWidth - textWidth));
        } else if (align == ALIGN_RIGHT) {
            // Right-aligned text ends at x, so x must be at least textWidth to keep the start on
            // screen.
            xCoordinate = Math.max(textWidth, Math.min(xCoordinate, mLeftBorder + mRangeWidth));
        } else {
            // Centred text needs half its width to the right of x.
            xCoordinate = Math.max(0, Math.min(xCoordinate, mLeftBorder + mRangeWidth - textWidth / 2));
        }
        canvas.drawText(text, xCoordinate, mTextBaselineY, mTextPaint);
    }
}
