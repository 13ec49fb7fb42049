/*
 * Lets each child of a ConstraintLayout opt out of individual window-inset sides. Every
 * constructor builds a ViewInsetHelper around this view. Both inset entry points are handed to
 * that helper, which reads each child's LayoutParams as InsetLayoutParams, zeroes the disabled
 * sides and dispatches to the child. The LayoutParams factory and check methods ensure every child
 * carries this class's LayoutParams, so that cast holds.
 */
package me.veldabex.boatpilot.widget.multiinset;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import me.veldabex.boatpilot.R;

/**
 * ConstraintLayout which provides multiple windows insets support.
 */
@SuppressWarnings("unused")
public final class MultiInsetConstraintLayout extends ConstraintLayout
{
    private final ViewInsetHelper mInsetHelper;

    public MultiInsetConstraintLayout(@NonNull Context context)
    {
        super(context);
        // The bound super::fitSystemWindows reference runs ConstraintLayout's implementation, not
        // the override below, so the helper's fallback does not loop back into itself.
        mInsetHelper = new ViewInsetHelper(this, super::fitSystemWindows);
    }

    public MultiInsetConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        mInsetHelper = new ViewInsetHelper(this, super::fitSystemWindows, attrs);
    }

    public MultiInsetConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mInsetHelper = new ViewInsetHelper(this, super::fitSystemWindows, attrs, defStyleAttr);
    }

    /**
     * Routed to the helper, which on API below 20 fits children per their flags and otherwise
     * falls back to the superclass.
     */
    @Override
    protected final boolean fitSystemWindows(Rect insets)
    {
        return mInsetHelper.fitSystemWindows(insets);
    }

    /**
     * The helper dispatches corrected insets to every child and returns either the consumed or the
     * remaining insets.
     */
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        return mInsetHelper.onApplyWindowInsets(insets);
    }

    @NonNull
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Children added without params get this class's LayoutParams, so they pass checkLayoutParams
     * and the helper's cast.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params)
    {
        // Wraps params rejected by checkLayoutParams in this class's LayoutParams, so the
        // InsetLayoutParams cast in ViewInsetHelper holds for programmatically added children.
        return new LayoutParams(params);
    }

    /**
     * Returning false makes ViewGroup convert the params through
     * generateLayoutParams(ViewGroup.LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        return layoutParams instanceof LayoutParams;
    }

    /**
     * Layout params with per-side inset flags.
     */
    public static class LayoutParams extends ConstraintLayout.LayoutParams implements InsetLayoutParams
    {
        /**
         * All sides start enabled, so a child gets full insets unless XML or setInsetsEnabled
         * turns a side off; with top disabled, the helper passes that child a top inset of 0.
         */
        private boolean mLeftInsetEnabled = true;
        private boolean mTopInsetEnabled = true;
        private boolean mRightInsetEnabled = true;
        private boolean mBottomInsetEnabled = true;

        public LayoutParams(int width, int height)
        {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs)
        {
            super(context, attrs);

            // With null attrs nothing is read and all four flags stay true.
            if (attrs != null)
            {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiInsetConstraintLayout);

                // styleable indices: left, top, right, bottom
                setInsetsEnabled(
                        a.getBoolean(1, true),
                        a.getBoolean(3, true),
                        a.getBoolean(2, true),
                        a.getBoolean(0, true));

                // The TypedArray goes back to its pool here and must not be read afterwards.
                a.recycle();
            }
        }

        /**
         * Plain ViewGroup params carry no flags, so all four stay true.
         */
        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }

        public LayoutParams(LayoutParams source)
        {
            super(source);
            setInsetsEnabled(source.isLeftInsetEnabled(), source.isTopInsetEnabled(), source.mRightInsetEnabled, source.mBottomInsetEnabled);
        }

        @Override
        public boolean isLeftInsetEnabled()
        {
            return mLeftInsetEnabled;
        }

        @Override
        public boolean isTopInsetEnabled()
        {
            return mTopInsetEnabled;
        }

        @Override
        public boolean isRightInsetEnabled()
        {
            return mRightInsetEnabled;
        }

        @Override
        public boolean isBottomInsetEnabled()
        {
            return mBottomInsetEnabled;
        }

        /**
         * This only assigns the fields; nothing here re-applies insets to the child.
         */
        @Override
        public void setInsetsEnabled(boolean leftEnabled, boolean topEnabled, boolean rightEnabled, boolean bottomEnabled)
        {
            mLeftInsetEnabled = leftEnabled;
            mTopInsetEnabled = topEnabled;
            mRightInsetEnabled = rightEnabled;
            mBottomInsetEnabled = bottomEnabled;
        }
    }
}
