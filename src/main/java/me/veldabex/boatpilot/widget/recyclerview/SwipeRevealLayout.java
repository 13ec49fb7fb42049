/*
 * Two-child ViewGroup in which ViewDragHelper drags child 1 horizontally between 0 and minus the
 * width of child 0, which stays fixed at the right edge. mainLeft records the dragged child's
 * offset and onLayout reuses it, so a relayout keeps the row open or closed. Listeners hear when a
 * drag is captured and when the helper goes idle, each time with whether the row was open at that
 * moment.
 */
package me.veldabex.boatpilot.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * List row whose second child (the content, drawn on top) swipes left to reveal the first child
 * (the actions), which lies behind it at the right edge.
 */
public class SwipeRevealLayout extends ViewGroup {

    public interface SwipeListener {
        void onSwipeStart(SwipeRevealLayout layout, boolean isOpened);

        void onSwipeEnd(SwipeRevealLayout layout, boolean isOpened);
    }

    /**
     * Iterated through copies, so a listener may add listeners while it is being notified.
     */
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private int mainLeft;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1f keeps ViewDragHelper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the content child can be grabbed; touches on the actions child are never
                // captured.
                return child == getChildAt(1);
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                // Once a drag is captured, this stops a scrolling parent such as the list from
                // taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (SwipeListener l : new ArrayList<>(listeners)) l.onSwipeStart(SwipeRevealLayout.this, mainLeft != 0);
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return actionsWidth();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Clamps into the range from minus the actions width to 0. With actions 120 px
                // wide, a left of -150 becomes -120 and a left of +30 becomes 0.
                return Math.max(-actionsWidth(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // Any leftward fling opens the row and any rightward fling closes it. With no
                // velocity, the row opens only past half the width: for 120 px actions the
                // threshold is -120/2 = -60, so -61 opens and -60 closes.
                boolean open = xvel < 0 || (xvel == 0 && mainLeft < -actionsWidth() / 2);
                dragHelper.settleCapturedViewAt(open ? -actionsWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Reports the final state once settling has finished, not when the finger lifts.
                if (state == ViewDragHelper.STATE_IDLE)
                    for (SwipeListener l : new ArrayList<>(listeners)) l.onSwipeEnd(SwipeRevealLayout.this, mainLeft != 0);
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void close(boolean animate) {
        View main = getChildAt(1);
        // When animation is off, or smoothSlideViewTo finds nothing left to slide, any drag in
        // progress is aborted and the view is moved to 0 at once.
        if (animate && dragHelper.smoothSlideViewTo(main, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            main.offsetLeftAndRight(-main.getLeft());
            mainLeft = 0;
        }
    }

    private int actionsWidth() {
        return getChildAt(0).getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = getChildAt(1);
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int h = main.getMeasuredHeight();
        measureChild(getChildAt(0), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // Height follows the content child; the actions child is measured at that exact height and
        // at its natural width.
        setMeasuredDimension(resolveSize(main.getMeasuredWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(1);
        int w = r - l;
        // Child 1 always gets the full width, shifted by mainLeft.
        main.layout(mainLeft, 0, mainLeft + w, main.getMeasuredHeight());
        getChildAt(0).layout(w - actionsWidth(), 0, w, b - t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture after the first down
        // event.
        return true;
    }

    @Override
    public void computeScroll() {
        // Drives the settle and slide animations frame by frame; without it the released or
        // closing row would not move.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }
}
