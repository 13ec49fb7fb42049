/*
 * Draws a horizontal bar that maps a movable, zoomable window of long values onto the view's
 * width, with two thumbs marking a selected range or, while playing, a single playback thumb.
 * Every conversion between values and pixels goes through the window bounds and mBarBounds, and
 * onSizeChanged sets mBarBounds, so layout must happen before values can be placed on screen. One
 * finger drags the thumb under it or, if no thumb is within the touch radius, pans the window. Two
 * fingers pinch to resize the window around their midpoint. Drawing is delegated to bar, text,
 * thumb and busy layers, and changes go out through the three listener interfaces.
 */
package me.veldabex.boatpilot.widget.rangeselector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

import me.veldabex.boatpilot.R;

public final class RangeSelector extends AppCompatImageView {

    /**
     * Called on ACTION_UP and ACTION_CANCEL, even when nothing changed, when a second finger lands
     * while a thumb is held, and when setSelectedRange changes the range; dragging a thumb alone
     * does not call it.
     */
    public interface OnSelectedRangeChangedListener {
        void onSelectedRangeChanged(long selectedMinValue, long selectedMaxValue);
    }

    /**
     * Called from setWindow only when the clamped window differs from the current one, so every
     * pan or pinch step that moves the window reports here.
     */
    public interface OnWindowRangeChangedListener {
        void onWindowRangeChanged(long min, long max);
    }

    /**
     * Receives the play position as an offset from the window start, plus the window length;
     * passing that pair back to setPlayingProgress yields the same play value.
     */
    public interface PlayerPositionChangedListener {
        void onPlayerPositionChanged(long min, long max);
    }

    /**
     * PLAY can only be grabbed while playing, and MIN and MAX only while not; a null pressed thumb
     * means a single-finger drag pans the window instead.
     */
    private enum Thumb {MIN, MAX, PLAY}

    /**
     * Unless setWindowRange sets another value, a window must span more than this many values or
     * setWindow throws.
     */
    private static final long DEFAULT_MIN_WINDOW_SIZE = 2;
    private static final int DEFAULT_TOUCH_RADIUS_DP = 16;
    private static final float NO_COORDINATE = Float.NaN;
    private static final int INVALID_POINTER_ID = 255;
    /**
     * These are the same bits and shift that MotionEvent uses to encode which pointer an
     * ACTION_POINTER_DOWN or ACTION_POINTER_UP concerns.
     */
    private static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    private static final int ACTION_POINTER_INDEX_SHIFT = 8;

    /**
     * Hard limits the window and the selection are clamped to; reset puts them back to the full
     * long range.
     */
    private long mAbsoluteMinValue;
    private long mAbsoluteMaxValue;
    /**
     * The slice of the value axis stretched over the whole bar width; every value-to-pixel
     * conversion divides by its length, so it must never be empty.
     */
    private long mWindowMinValue;
    private long mWindowMaxValue;
    /**
     * Selected range, in the same units as the window; it may lie partly or wholly outside the
     * window.
     */
    private long mMinValue;
    private long mMaxValue;
    /**
     * Playback position as an absolute value on the window's axis, not as a fraction.
     */
    private long mPlayValue;

    private long mMinWindowSize;

    private BarLayer mBarLayer;
    private ThumbLayer mThumbLayer;
    private ThumbLayer mThumbPlayLayer;
    private TextLayer mTextLayer;
    private BusyLayer mBusyLayer;

    private Thumb mPressedThumb = null;

    /**
     * The first pointer drives thumb drags and pans, and the second is only used for pinching. The
     * stored x values are the positions last applied, not the latest ones, so moves too small to
     * change a value add up until they do.
     */
    private int mFirstActivePointerId = INVALID_POINTER_ID;
    private int mSecondActivePointerId = INVALID_POINTER_ID;
    private float mFirstActivePointerX = NO_COORDINATE;
    private float mSecondActivePointerX = NO_COORDINATE;
    /**
     * Minimum finger travel in pixels before each pan step is applied.
     */
    private int mScaledTouchSlop;

    private OnSelectedRangeChangedListener mRangeListener;
    private OnWindowRangeChangedListener mWindowListener;
    private PlayerPositionChangedListener mPlayerListener;
    /**
     * Switches both drawing and hit testing between the play thumb and the two range thumbs.
     */
    private boolean playing;
    private int mBarMinHeight;

    @ColorInt private int mTextColor;
    private int mThumbTextSize;
    private int mThumbTextMarginBottom;
    @ColorInt private int mBarColor;
    private int mCornersRadius;
    @ColorInt private int mPlayProgressColor;
    @ColorInt private int mDashColor;
    private int mInitialDashSpacing;
    private int mDashWidth;
    @ColorInt private int mPressedThumbColor;
    @ColorInt private int mPressedThumbPlayColor;
    @ColorInt private int mNormalThumbColor;
    @ColorInt private int mNormalThumbPlayColor;
    private int mThumbLineWidth;
    @ColorInt private int mThumbLineColor;
    @ColorInt private int mSelectionColor;
    private int mNormalThumbCircleSize;
    private int mPressedThumbCircleSize;

    private ThumbTextMaker mThumbTextMaker;
    /**
     * Pixel distance from a thumb's centre that still counts as touching it.
     */
    private int mThumbTouchRadius;


    /**
     * Area below the label strip; its left edge and width define the value-to-pixel mapping.
     */
    private final RectF mBarBounds = new RectF();

    public RangeSelector(Context context) {
        this(context, null);
    }

    public RangeSelector(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    /**
     * Limits default to the whole long range and the window to the full int range around zero.
     * Attributes are read before init because init builds each layer from those fields, and
     * attributes missing from the XML leave their fields at zero.
     */
    public RangeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAbsoluteMinValue = Long.MIN_VALUE;
        mAbsoluteMaxValue = Long.MAX_VALUE;
        mWindowMinValue = -(long)Integer.MAX_VALUE - 1;
        mWindowMaxValue = (long)Integer.MAX_VALUE;
        mMinWindowSize = DEFAULT_MIN_WINDOW_SIZE;
        mThumbTextMaker = new DefaultThumbTextMaker();

        processAttrs(context, attrs, defStyleAttr, defStyleAttr);
        init();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPlayingProgress(long position, long duration) {


        try {
            // convert playback position to window coordinates
            if (position == 0 && duration == 0) {
                mPlayValue = 0;
            } else {
                // Multiplying before dividing keeps precision in long arithmetic; for example,
                // window [0, 1000] with position 30 of duration 60 gives 0 + 1000 * 30 / 60 = 500.
                mPlayValue = mWindowMinValue + (mWindowMaxValue - mWindowMinValue) * position / duration;
            }
        } catch (Exception ignore) {
            mPlayValue = 0;
        }
        // postInvalidate is used so progress updates may come from a thread other than the UI
        // thread.
        postInvalidate();
    }

    /**
     * Restores the constructor's limits, window and minimum size and zeroes selection and play
     * position; it neither redraws nor notifies any listener.
     */
    public void reset() {
        mWindowMinValue = -(long)Integer.MAX_VALUE - 1;
        mWindowMaxValue = (long)Integer.MAX_VALUE;

        mMinValue = 0;
        mMaxValue = 0;
        mPlayValue = 0;

        mAbsoluteMinValue = Long.MIN_VALUE;
        mAbsoluteMaxValue = Long.MAX_VALUE;
        mMinWindowSize = DEFAULT_MIN_WINDOW_SIZE;


    }

    private void processAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.RangeSelector, defStyleAttr, defStyleRes);

            // Only attributes actually present are visited, so each field not named in the style
            // keeps its previous value.
            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {

                    case R.styleable.RangeSelector_barColor:
                        mBarColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.RangeSelector_barCornersRadius:
                        mCornersRadius = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_barMinHeight:
                        mBarMinHeight = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_barDashColor:
                        mDashColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.RangeSelector_barDashWidth:
                        mDashWidth = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_barDashSpacing:
                        mInitialDashSpacing = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_barPlayProgressColor:
                        mPlayProgressColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.RangeSelector_selectionColor:
                        mSelectionColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.RangeSelector_textColor:
                        mTextColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.RangeSelector_thumbTextMarginBottom:
                        mThumbTextMarginBottom = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_thumbTextSize:
                        mThumbTextSize = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_thumbCircleSizeNormal:
                        mNormalThumbCircleSize = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_thumbCircleSizeActive:
                        mPressedThumbCircleSize = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_thumbLineColorNormal:
                        // The normal line colour also becomes the line colour handed to both thumb
                        // layers.
                        mThumbLineColor = mNormalThumbColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.RangeSelector_thumbLineColorActive:
                        mPressedThumbColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.RangeSelector_thumbLineWidth:
                        mThumbLineWidth = (int) a.getDimension(attr,0);
                        break;
                    case R.styleable.RangeSelector_thumbPlayColorNormal:
                        mNormalThumbPlayColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.RangeSelector_thumbPlayColorActive:
                        mPressedThumbPlayColor = a.getColor(attr, 0);
                        break;
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    private void init() {
        // 16 dp becomes pixels by screen density, for example 32 px at density 2, and is then
        // raised to half the normal circle size, so an 80 px circle gives a radius of 40.
        mThumbTouchRadius = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_TOUCH_RADIUS_DP, getResources().getDisplayMetrics()));
        mThumbTouchRadius = Math.max(mNormalThumbCircleSize / 2, mThumbTouchRadius);
        mBarLayer = new BarLayer(mBarColor, mCornersRadius, mSelectionColor,mDashColor, mDashWidth, mInitialDashSpacing, mPlayProgressColor);
        mThumbLayer = new ThumbLayer(mNormalThumbCircleSize, mPressedThumbCircleSize, mNormalThumbColor, mPressedThumbColor, mThumbLineWidth,mThumbLineColor);
        mThumbPlayLayer = new ThumbLayer(mNormalThumbCircleSize, mPressedThumbCircleSize,mNormalThumbPlayColor, mPressedThumbPlayColor, mThumbLineWidth,mThumbLineColor);
        // Labels are lifted by the margin plus half the normal circle, so they sit above the thumb
        // circle rather than on it.
        mTextLayer = new TextLayer(mThumbTextSize,mThumbTextMarginBottom+mNormalThumbCircleSize/2,mTextColor);
        // The busy layer gets postInvalidate as its redraw callback, so it can request frames from
        // any thread.
        mBusyLayer = new BusyLayer(this::postInvalidate);
        mBusyLayer.setVisible(false);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The system touch slop keeps tiny finger jitter from panning the window.
        mScaledTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the busy layer let go of whatever it holds once the view leaves the window.
        mBusyLayer.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Room for two of the widest label the current text maker can produce, which is why
        // changing the maker calls requestLayout.
        int requiredTextAreaWidth = 2*(int)mThumbTextMaker.getTextMaxWidth();
        int requiredThumbWidth = Math.max(mNormalThumbCircleSize, mPressedThumbCircleSize);
        int requiredWidth = Math.max(requiredTextAreaWidth, requiredThumbWidth);

        int requiredWidthExact = Math.max(getMinimumWidth(), requiredWidth);


        int requiredThumbHeight1 = Math.max(mNormalThumbCircleSize, mPressedThumbCircleSize) / 2;
        int requiredThumbHeight2 = (mThumbTextMarginBottom + mThumbTextSize) + (mNormalThumbCircleSize/2);
        int requiredThumbHeight = Math.max(requiredThumbHeight1,requiredThumbHeight2);
        // Height is the label strip above the bar plus the bar itself; for example, circles of 20
        // and 30, margin 4 and text 12 give a strip of max(15, 4 + 12 + 10) = 26, plus
        // max(barMinHeight 10, 15) = 15, for 41.
        int requiredHeight = requiredThumbHeight + Math.max(mBarMinHeight, requiredThumbHeight1);

        int requiredHeightExact = Math.max(getMinimumHeight(), requiredHeight);

        int measuredWidth = resolveSizeAndState(requiredWidthExact, widthMeasureSpec, 0);
        int measuredHeight = resolveSizeAndState(requiredHeightExact, heightMeasureSpec, 0);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int requiredThumbHeight1 = Math.max(mNormalThumbCircleSize, mPressedThumbCircleSize) / 2;
        int requiredTextAreaWidth = (int)mThumbTextMaker.getTextMaxWidth();

        int requiredThumbHeight2 = (mThumbTextMarginBottom + mThumbTextSize) + (mNormalThumbCircleSize/2);
        // Uses the same label-strip height as onMeasure, so the bar starts just below the labels
        // and fills the rest of the view.
        int barTop = Math.max(requiredThumbHeight1,requiredThumbHeight2);
        int barBottom = h;

        mBarBounds.set(0, barTop, w, barBottom);


        // All layers share one rectangle, so their normalized positions line up with the same
        // pixels.
        mBarLayer.setBounds(0, barTop, w, barBottom);
        mThumbLayer.setBounds(0, barTop, w, barBottom);
        mThumbPlayLayer.setBounds(0, barTop, w, barBottom);
        mTextLayer.setBounds(0,barTop,w,barBottom);
        mBusyLayer.setBounds(0,barTop,w,barBottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each value is mapped to a 0..1 fraction of the window and clamped; for example, window
        // [100, 300] with min 150 gives (150 - 100) / 200 = 0.25.
        float normalizedMin = mMinValue <= mWindowMinValue ? 0f :
                mMinValue >= mWindowMaxValue ? 1f :
                        ((mMinValue - mWindowMinValue) * 1f / (mWindowMaxValue - mWindowMinValue));

        float normalizedMax = mMaxValue <= mWindowMinValue ? 0f :
                mMaxValue >= mWindowMaxValue ? 1f :
                        ((mMaxValue - mWindowMinValue) * 1f / (mWindowMaxValue - mWindowMinValue));

        float normalizedPlay = mPlayValue <= mWindowMinValue ? 0f :
                mPlayValue >= mWindowMaxValue ? 1f :
                        ((mPlayValue - mWindowMinValue) * 1f / (mWindowMaxValue - mWindowMinValue));


        mBarLayer.draw(canvas, normalizedMin, normalizedMax, normalizedPlay);

        String minText = mThumbTextMaker.getText(mMinValue);
        mTextLayer.draw(canvas,normalizedMin, minText,1);;

        String maxText = mThumbTextMaker.getText(mMaxValue);
        mTextLayer.draw(canvas,normalizedMax,maxText,0);

        // While playing, the play label is drawn at the bar's centre instead of following its
        // thumb, and the range thumbs are hidden.
        if(playing){
            String playText = mThumbTextMaker.getText(mPlayValue);
            mTextLayer.draw(canvas,0.5f,playText,2);
            mThumbPlayLayer.draw(canvas, normalizedPlay, mPressedThumb == Thumb.PLAY);
        }else{
            // A value strictly outside the window is passed as -1 rather than its clamped 0 or 1
            // edge position, so the thumb does not appear pinned at the edge; a value exactly on
            // the edge still draws there.
            float displayedMin = mMinValue < mWindowMinValue ? -1f : normalizedMin;
            mThumbLayer.draw(canvas, displayedMin, mPressedThumb == Thumb.MIN);

            float displayedMax = mMaxValue > mWindowMaxValue ? -1f : normalizedMax;
            mThumbLayer.draw(canvas, displayedMax, mPressedThumb == Thumb.MAX);
        }

        // Drawn last so the busy indicator covers everything else.
        mBusyLayer.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the whole gesture to other views.
        if (!isEnabled())
            return false;

        final int action = ev.getAction();
        final int pointerCount = ev.getPointerCount();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // At ACTION_DOWN only one pointer is down, so the last index is that pointer.
                mFirstActivePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                mFirstActivePointerX = getPointerX(ev, mFirstActivePointerId);

                mPressedThumb = evalPressedThumb(mFirstActivePointerX);

                // Stops a scrolling parent from stealing the gesture once a thumb or pan drag
                // begins.
                attemptClaimDrag();

                invalidate();

                // Applies the down position at once, so a tap on a thumb already moves it to the
                // finger.
                trackTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount > 1) {
                    onMultiplePointersMove(ev);
                } else {
                    trackTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
                // The last position is applied before the pressed thumb is cleared, so the final
                // move still goes to that thumb.
                trackTouchEvent(ev);
                mPressedThumb = null;
                invalidate();
                mFirstActivePointerId = INVALID_POINTER_ID;
                mSecondActivePointerId = INVALID_POINTER_ID;
                mFirstActivePointerX = NO_COORDINATE;
                mSecondActivePointerX = NO_COORDINATE;
                notifyRangeChanged();
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressedThumb = null;
                mFirstActivePointerId = INVALID_POINTER_ID;
                mSecondActivePointerId = INVALID_POINTER_ID;
                mFirstActivePointerX = NO_COORDINATE;
                mSecondActivePointerX = NO_COORDINATE;
                notifyRangeChanged();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third or later finger is ignored here.
                if (pointerCount == 2) onSecondPointerDown(ev);
                break;
        }
        return true;
    }

    private void onSecondPointerDown(MotionEvent ev) {
        // A thumb held by the first finger is released and its range reported, so the pinch cannot
        // also drag it.
        if (mPressedThumb != null) {
            notifyRangeChanged();
            mPressedThumb = null;
        }
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >>
                ACTION_POINTER_INDEX_SHIFT;
        mSecondActivePointerId = ev.getPointerId(pointerIndex);
        mSecondActivePointerX = ev.getX(pointerIndex);

        invalidate();
    }

    private void onMultiplePointersMove(MotionEvent ev) {
        // Works only while two pointers are tracked.
        if (mFirstActivePointerId != -1 &&
                mSecondActivePointerId != -1) {
            final float oldFirstActivePointerX = mFirstActivePointerX;
            final float oldSecondActivePointerX = mSecondActivePointerX;
            final float newFirstActivePointerX = getPointerX(ev, mFirstActivePointerId);
            final float newSecondActivePointerX = getPointerX(ev, mSecondActivePointerId);
            final float oldDist = Math.abs(oldFirstActivePointerX - oldSecondActivePointerX);
            final float newDist = Math.abs(newFirstActivePointerX - newSecondActivePointerX);
            // Fingers moving apart give a negative increment and shrink the window (zoom in);
            // closing them enlarges it.
            final float distIncrement = oldDist - newDist;
            final long windowIncrement = screenXIncToValueInc(distIncrement);
            if (windowIncrement != 0) {
                // The pivot value stays at the same fraction of the bar. For example, bar width
                // 1000 with window [0, 1000], fingers moving from 400 and 600 to 350 and 650 give
                // -100, a new range of 900, pivot 500 at ratio 0.5, and a window of [50, 950].
                final float windowRangePivot = (oldFirstActivePointerX + oldSecondActivePointerX) / 2;
                final float widthRatio = (windowRangePivot - mBarBounds.left) / mBarBounds.width();
                final long windowRangePivotValue = screenXToValue(windowRangePivot);
                final long oldWindowRange = mWindowMaxValue - mWindowMinValue;
                final long newWindowRange = oldWindowRange + windowIncrement;
                final long windowMinValueIncrement = -(long) (newWindowRange * widthRatio);
                final long windowMaxValueIncrement = (long) (newWindowRange * (1 - widthRatio));
                final long newMinValue = windowRangePivotValue + windowMinValueIncrement;
                final long newMaxValue = windowRangePivotValue + windowMaxValueIncrement;
                // A pinch that would make the window too small is dropped rather than letting
                // setWindow throw.
                if (newMinValue + mMinWindowSize < newMaxValue)
                    setWindow(newMinValue, newMaxValue);
                // Positions only advance when a change was applied, so sub-value pinches
                // accumulate.
                mFirstActivePointerX = newFirstActivePointerX;
                mSecondActivePointerX = newSecondActivePointerX;
            }
        }
    }

    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >>
                ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);

        // Pointer count still includes the finger being lifted, so 2 means one finger remains and
        // it becomes the sole first pointer.
        if (ev.getPointerCount() == 2) {
            mSecondActivePointerId = -1;
            mSecondActivePointerX = NO_COORDINATE;

            final int anotherIndex = pointerIndex == 0 ? 1 : 0;
            mFirstActivePointerId = ev.getPointerId(anotherIndex);
            mFirstActivePointerX = ev.getX(anotherIndex);
        } else {
            final int oldPointerId = mFirstActivePointerId;
            // With three or more fingers, the lifted tracked pointer is replaced by one that is
            // neither the lifted finger nor the other tracked pointer.
            final int secondPointerId = oldPointerId == pointerId ? mSecondActivePointerId : oldPointerId;
            final int newPointerIndex = findNotExcludedPointerIndex(ev, pointerId, secondPointerId);
            final int newPointerId = ev.getPointerId(newPointerIndex);
            final float newPointerX = ev.getX(newPointerIndex);
            if (pointerId == mFirstActivePointerId) {
                mFirstActivePointerId = newPointerId;
                mFirstActivePointerX = newPointerX;
            } else {
                mSecondActivePointerId = newPointerId;
                mSecondActivePointerX = newPointerX;
            }
        }
    }

    private void trackTouchEvent(MotionEvent ev) {
        // Only the first pointer drives drags; if it is not in this event, nothing happens.
        final int pointerIndex = ev.findPointerIndex(mFirstActivePointerId);
        if (pointerIndex != -1) {
            final float x = ev.getX(pointerIndex);

            if (Thumb.PLAY.equals(mPressedThumb)) {
                // Dragging the play thumb notifies the player listener on every change of value,
                // unlike the range thumbs.
                long newValue = screenXToValue(x);
                if (newValue != mPlayValue) {
                    mPlayValue = newValue;
                    invalidate();
                    notifyPlayerChanged();
                }
            } else if (Thumb.MIN.equals(mPressedThumb)) {
                // The min thumb is clamped so it never passes the max thumb, which would make
                // setSelectedRangeInternal throw.
                setSelectedRangeInternal(Math.min(screenXToValue(x), mMaxValue), mMaxValue);
            } else if (Thumb.MAX.equals(mPressedThumb)) {
                long newMinValue = screenXToValue(x);
                setSelectedRangeInternal(mMinValue, Math.max(newMinValue, mMinValue));
            } else if (mFirstActivePointerX != Float.NaN) {
                // Previous minus current, so dragging right gives a negative increment and the
                // window moves to smaller values, making the content follow the finger.
                final float distanceX = mFirstActivePointerX - x;
                // Each applied step needs at least the touch slop since the last applied position,
                // so the pan advances in steps of at least that many pixels.
                if (Math.abs(distanceX) >= mScaledTouchSlop) {
                    long windowIncrement = screenXIncToValueInc(distanceX);
                    if (windowIncrement != 0) {
                        long newWindowMinValue = mWindowMinValue + windowIncrement;
                        long newWindowMaxValue = mWindowMaxValue + windowIncrement;
                        // A step that would reach or pass an absolute limit is shortened to end
                        // exactly on it, for example window min 50, limit 0 and increment -80
                        // become -50.
                        if (newWindowMinValue <= mAbsoluteMinValue) {
                            windowIncrement = mAbsoluteMinValue - mWindowMinValue;
                        } else if (newWindowMaxValue >= mAbsoluteMaxValue) {
                            windowIncrement = mAbsoluteMaxValue - mWindowMaxValue;
                        }
                        if (windowIncrement != 0) {
                            float xIncrement = valueIncToScreenXIncrement(windowIncrement);
                            // The bar layer is told the pixel shift matching the clamped value
                            // shift.
                            mBarLayer.setPhaseIncrement(xIncrement);
                            setWindow(mWindowMinValue + windowIncrement, mWindowMaxValue + windowIncrement);
                        }
                        // Updated even when clamping cancelled the step, so pushing against a
                        // limit does not build up a pending move.
                        mFirstActivePointerX = x;
                    }
                }
            } else {
                mFirstActivePointerX = x;
            }
        }
    }

    private float getPointerX(MotionEvent event, int pointerId) {
        final int pointerIndex = event.findPointerIndex(pointerId);
        // Throws when the id is not part of the event, rather than returning a coordinate.
        if (pointerIndex != -1)
            return event.getX(pointerIndex);
        else
            throw new IllegalArgumentException("Pointer with id == pointerId not found");
    }

    /**
     * Returns the index of the first pointer whose id matches neither argument, or -1 when none
     * does.
     */
    private static int findNotExcludedPointerIndex(MotionEvent event, int pointerId1, int pointerId2) {
        final int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; ++i) {
            final int pointerId = event.getPointerId(i);
            if (pointerId != pointerId1 && pointerId != pointerId2) {
                return i;
            }
        }
        return -1;
    }

    private Thumb evalPressedThumb(float touchX) {

        if(playing){
            if (isInThumbRange(touchX, mPlayValue)) {
                return Thumb.PLAY;
            }
        }else{
            boolean minThumbPressed = isInThumbRange(touchX, mMinValue);
            boolean maxThumbPressed = isInThumbRange(touchX, mMaxValue);
            if (minThumbPressed && maxThumbPressed) {
                // When both thumbs are in reach, a touch on the right half picks MIN and one on
                // the left half picks MAX, so overlapping thumbs near the right end separate by
                // dragging left and near the left end by dragging right.
                return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
            } else if (minThumbPressed) {
                return Thumb.MIN;
            } else if (maxThumbPressed) {
                return Thumb.MAX;
            }
        }

        return null;
    }


    // Checks if the given pointer's position is within the touch radius of the thumb at the given value
    private boolean isInThumbRange(float touchX, long currentValue) {

        // For example, with a radius of 32 px and a thumb drawn at x = 500, touches from 468 to
        // 532 count.
        if (Math.abs(touchX - valueToScreenX(currentValue)) <= mThumbTouchRadius) {
            return true;
        }

        return false;
    }

    private float valueToScreenX(long value) {
        final float width = mBarBounds.width();
        // Linear mapping from window to bar; for example, bar 0..1000 with window [0, 5000] puts
        // value 1250 at x = 250.
        return mBarBounds.left + (value - mWindowMinValue) * (width / (mWindowMaxValue - mWindowMinValue));
    }

    private long screenXToValue(float screenX) {
        // Touches left or right of the bar snap to the window edges, so a thumb can be pushed
        // fully to an end.
        if (screenX < mBarBounds.left) {
            return mWindowMinValue;
        } else if (screenX > mBarBounds.right) {
            return mWindowMaxValue;
        } else {
            final float screenRelativeX = screenX - mBarBounds.left;
            final double valuesPerPixel = ((mWindowMaxValue - mWindowMinValue) * 1.0) / (mBarBounds.width());
            // The cast truncates toward zero; in the example above x = 250 maps back to 1250.
            return mWindowMinValue + (long) (screenRelativeX * valuesPerPixel);
        }
    }

    private long screenXIncToValueInc(float screenXIncrement){
        final double valuesPerPixel = ((mWindowMaxValue - mWindowMinValue) * 1.0) / (mBarBounds.width());
        // Truncation makes any move worth less than one value return 0, which callers treat as no
        // change.
        return (long) (screenXIncrement * valuesPerPixel);
    }

    private float valueIncToScreenXIncrement(long valueIncrement) {
        // Float division of the width by the long range gives pixels per value, the inverse of
        // screenXIncToValueInc.
        final double pixelsPerValue = mBarBounds.width() / (mWindowMaxValue - mWindowMinValue);
        return (float)(valueIncrement * pixelsPerValue);
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void notifyRangeChanged() {
        if (mRangeListener != null) {
            mRangeListener.onSelectedRangeChanged(mMinValue, mMaxValue);
        }
    }

    private void notifyWindowChanged() {
        if (mWindowListener != null) {
            mWindowListener.onWindowRangeChanged(mWindowMinValue, mWindowMaxValue);
        }
    }

    private void notifyPlayerChanged() {
        if (mPlayerListener != null) {
            // For example, window [1000, 2000] with play value 1250 reports (250, 1000).
            mPlayerListener.onPlayerPositionChanged(mPlayValue - mWindowMinValue, mWindowMaxValue - mWindowMinValue);
        }
    }

    public long getWindowMinValue() {
        //noinspection UnnecessaryLocalVariable
        final long windowMinValue = mWindowMinValue;
        return windowMinValue;
    }

    public long getWindowMaxValue() {
        //noinspection UnnecessaryLocalVariable
        final long windowMaxValue = mWindowMaxValue;
        return windowMaxValue;
    }

    public void setWindow(long windowMinValue, long windowMaxValue) {

        // The size check runs on the requested bounds before they are clamped to the absolute
        // limits.
        if (windowMinValue + mMinWindowSize >= windowMaxValue)
            throw new IllegalArgumentException("window size is less than minimal window size: " +
                    "windowMin = " + windowMinValue + ", windowMax = " + windowMaxValue + ", mMinWindowSize = " + mMinWindowSize);

        if (windowMinValue < mAbsoluteMinValue)
            windowMinValue = mAbsoluteMinValue;
        if (windowMaxValue > mAbsoluteMaxValue)
            windowMaxValue = mAbsoluteMaxValue;

        if (windowMinValue != mWindowMinValue || windowMaxValue != mWindowMaxValue) {

            long oldRange = mWindowMaxValue - mWindowMinValue;
            long newRange = windowMaxValue - windowMinValue;
            if (newRange != oldRange) {
                // The bar layer receives the ratio of new to old length, for example 0.9 when 1000
                // values shrink to 900.
                mBarLayer.setScale(newRange * 1. / oldRange);
            }

            mWindowMinValue = windowMinValue;
            mWindowMaxValue = windowMaxValue;

            notifyWindowChanged();
            invalidate();
        }
    }

    public void setWindowRange(long absoluteMinValue, long absoluteMaxValue, long minWindowSize) {

        if (absoluteMaxValue - absoluteMinValue < minWindowSize)
            throw new IllegalArgumentException("Window range must be larger than minimal window size");

        mAbsoluteMinValue = absoluteMinValue;
        mAbsoluteMaxValue = absoluteMaxValue;
        mMinWindowSize = minWindowSize;

        // Re-applies the current window so it is clamped into the new limits; this throws if the
        // current window is no wider than the new minimum size.
        setWindow(mWindowMinValue, mWindowMaxValue);
    }

    private boolean setSelectedRangeInternal(long minValue, long maxValue) {
        if (minValue > maxValue) {
            throw new IllegalArgumentException("minValue must be less or equal than maxValue");
        }

        // Clamping to the absolute limits is done only when the requested pair differs from the
        // current one, and true tells the caller the range changed.
        if (mMinValue != minValue || mMaxValue != maxValue) {
            if (minValue < mAbsoluteMinValue)
                minValue = mAbsoluteMinValue;
            if (maxValue > mAbsoluteMaxValue)
                maxValue = mAbsoluteMaxValue;

            mMinValue = minValue;
            mMaxValue = maxValue;
            invalidate();
            return true;
        }
        return false;
    }

    public void setSelectedRange(long minValue, long maxValue) {
        // Only a real change reaches the listener, unlike the end of a touch gesture, which always
        // reports.
        if(setSelectedRangeInternal(minValue,maxValue)){
            notifyRangeChanged();
        }

    }

    public long getSelectedMinValue() {
        return mMinValue;
    }

    public long getSelectedMaxValue() {
        return mMaxValue;
    }

    public void setOnSelectedRangeChangedListener(OnSelectedRangeChangedListener listener) {
        mRangeListener = listener;
    }

    public void setOnWindowRangeChangedListener(OnWindowRangeChangedListener listener) {
        mWindowListener = listener;
    }

    public void setPlayerPositionChangedListener(PlayerPositionChangedListener listener){
        mPlayerListener = listener;
    }

    public void setThumbTextMaker(ThumbTextMaker thumbTextMaker) {
        // Null falls back to a new default maker unless one is already in place; layout is
        // requested because the measured width depends on the label width.
        if (thumbTextMaker == null) {
            if (!(mThumbTextMaker instanceof DefaultThumbTextMaker)) {
                mThumbTextMaker = new DefaultThumbTextMaker();
                requestLayout();
            }
        } else {
            if (!thumbTextMaker.equals(mThumbTextMaker)) {
                mThumbTextMaker = thumbTextMaker;
                requestLayout();
            }
        }
    }

    public void setBusy(boolean busy){
        // Only toggles the busy layer; any redraw goes through the callback given to the layer in
        // init.
        mBusyLayer.setVisible(busy);
    }
}
