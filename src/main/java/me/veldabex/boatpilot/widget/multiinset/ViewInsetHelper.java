package me.veldabex.boatpilot.widget.multiinset;

import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;

/**
 * View inset helper.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
final class ViewInsetHelper
{
    // Lets the helper reach the view's superclass fitSystemWindows, which it cannot call directly
    // from outside.
    interface ViewDelegate
    {
        /**
         * Delegate to call {@link View#fitSystemWindows(Rect)} on view.
         *
         * @param rect rect of insets
         * @return true if inset is consumed
         */
        boolean superFitSystemWindows(Rect rect);
    }

    // Looked up once per process; it stays null if reflection fails, and the pre-20 per-child path
    // is then skipped.
    private static final Method FIT_SYSTEM_WINDOWS = obtainFitSystemWindowsMethod();

    private final View mView;
    private final ViewDelegate mViewDelegate;

    /**
     * Create responsive insets about view. Will use {@link InsetLayoutParams} to obtain needed inset flags on children.
     * Should be called from view constructor.
     *
     * @param view         view who will consume calls to {@link #fitSystemWindows(Rect)} and
     *                     {@link #onApplyWindowInsets(WindowInsets)}
     * @param viewDelegate delegate which will be used in case if view can't consume insets (calls {@link View#fitSystemWindows(Rect)})
     */
    ViewInsetHelper(View view, ViewDelegate viewDelegate)
    {
        this(view, viewDelegate, null);
    }

    /**
     * Create responsive insets about view. Will use {@link InsetLayoutParams} to obtain needed inset flags on children.
     * Should be called from view constructor.
     *
     * @param view         view who will consume calls to {@link #fitSystemWindows(Rect)} and
     *                     {@link #onApplyWindowInsets(WindowInsets)}
     * @param viewDelegate delegate which will be used in case if view can't consume insets (calls {@link View#fitSystemWindows(Rect)})
     * @param attrs        the attributes of the XML tag that is inflating the view.
     */
    ViewInsetHelper(View view, ViewDelegate viewDelegate, AttributeSet attrs)
    {
        this(view, viewDelegate, attrs, 0);
    }

    /**
     * Create responsive insets about view. Will use {@link InsetLayoutParams} to obtain needed inset flags on children.
     * Should be called from view constructor.
     *
     * @param view         view who will consume calls to {@link #fitSystemWindows(Rect)} and
     *                     {@link #onApplyWindowInsets(WindowInsets)}
     * @param viewDelegate delegate which will be used in case if view can't consume insets (calls {@link View#fitSystemWindows(Rect)})
     * @param attrs        the attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    ViewInsetHelper(View view, ViewDelegate viewDelegate, AttributeSet attrs, int defStyleAttr)
    {
        this(view, viewDelegate, attrs, defStyleAttr, 0);
    }

    /**
     * Create responsive insets about view. Will use {@link InsetLayoutParams} to obtain needed inset flags on children.
     * Should be called from view constructor.
     *
     * @param view         view who will consume calls to {@link #fitSystemWindows(Rect)} and
     *                     {@link #onApplyWindowInsets(WindowInsets)}
     * @param viewDelegate delegate which will be used in case if view can't consume insets (calls {@link View#fitSystemWindows(Rect)})
     * @param attrs        the attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values for the view, used only if defStyleAttr
     *                     is 0 or can not be found in the theme. Can be 0 to not look for defaults.
     */
    ViewInsetHelper(View view, ViewDelegate viewDelegate, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // Only view and delegate are kept; attrs and style arguments are accepted but never read.
        mView = view;
        mViewDelegate = viewDelegate;
    }

    /**
     * Delegates call of {@link ViewDelegate#superFitSystemWindows(Rect)} from the view.
     * Will be called for all circumstances on API >= 20. Will be called if children views can't consume
     * inset on API < 20.
     *
     * @param insets insets (a needed inset flags applied)
     * @return true if inset is consumed
     */
    @SuppressWarnings("JavaReflectionInvocation")
    boolean fitSystemWindows(Rect insets)
    {
        boolean consumed = false;

        // The per-child path runs only below API 20 and only for a ViewGroup; otherwise the call
        // goes straight to the delegate.
        if (Build.VERSION.SDK_INT < 20 && FIT_SYSTEM_WINDOWS != null && mView instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) mView;

            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                try
                {
                    // Throws ClassCastException when a child lacks InsetLayoutParams; the catch
                    // below then stops the loop.
                    InsetLayoutParams params = (InsetLayoutParams) group.getChildAt(i).getLayoutParams();

                    // Each child gets its own new Rect, so one child changing it cannot affect its
                    // siblings or the parent's insets.
                    Rect insetsCopy = correctInsets(insets,
                            params.isLeftInsetEnabled(),
                            params.isTopInsetEnabled(),
                            params.isRightInsetEnabled(),
                            params.isBottomInsetEnabled());

                    // The protected View method is invoked through reflection; any child that
                    // consumes the insets makes the whole call count as consumed.
                    consumed |= (Boolean) FIT_SYSTEM_WINDOWS.invoke(group.getChildAt(i), insetsCopy);
                }
                catch (Throwable t)
                {
                    // The first failure stops the loop; children already handled keep their
                    // result, and later children are skipped.
                    break;
                }
            }
        }

        // Short-circuit: the superclass handler runs only when no child consumed the insets.
        return consumed || mViewDelegate.superFitSystemWindows(insets);
    }

    /**
     * See {@link View#onApplyWindowInsets(WindowInsets)}
     *
     * @param insets insets (a needed inset flags applied)
     * @return insets
     */
    final WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        // need to find if this insets is consumed within descendants
        boolean consumed = true;
        // Stays null if this view is not a ViewGroup or no child consumed.
        WindowInsets lastInsets = null;

        if (mView instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) mView;

            // need to be sure what all children are dispatched - so not return on 1st consumed child
            for (int i = 0, childCount = group.getChildCount(); i < childCount; i++)
            {
                View child = group.getChildAt(i);
                // Assumes every child holds InsetLayoutParams; any other type throws here.
                InsetLayoutParams params = (InsetLayoutParams) child.getLayoutParams();

                // correctInsets for WindowInsets needs API 20 or newer, so this path must not run
                // on older releases.
                WindowInsets result = child.onApplyWindowInsets(correctInsets(insets, params.isLeftInsetEnabled(), params.isTopInsetEnabled(), params.isRightInsetEnabled(), params.isBottomInsetEnabled()));
                // A result with no insets left means that child consumed them; the last such
                // child's result is kept.
                if (!result.hasInsets())
                {
                    lastInsets = result;
                    consumed = false;
                }
            }
        }

        if (consumed)
        {
            // The view's onApplyWindowInsets delegates back here, so the superclass fit is used
            // through the delegate, as the default View handling does.
            Rect rect = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return mViewDelegate.superFitSystemWindows(rect) ? insets.consumeSystemWindowInsets() : insets;
        }

        // Copies the last consuming child's result. Reached only when some child consumed, so
        // lastInsets is non-null here.
        return new WindowInsets(lastInsets);
    }


    @RequiresApi(20)
    private static WindowInsets correctInsets(WindowInsets insets, boolean leftEnabled, boolean topEnabled, boolean rightEnabled, boolean bottomEnabled)
    {
        // With every side enabled, the original object is returned unchanged instead of building a
        // copy.
        if (leftEnabled && topEnabled && rightEnabled && bottomEnabled)
        {
            return insets;
        }

        // Disabled sides become 0, e.g. (0,48,0,96) with the bottom disabled gives (0,48,0,0).
        return insets.replaceSystemWindowInsets(
                leftEnabled ? insets.getSystemWindowInsetLeft() : 0,
                topEnabled ? insets.getSystemWindowInsetTop() : 0,
                rightEnabled ? insets.getSystemWindowInsetRight() : 0,
                bottomEnabled ? insets.getSystemWindowInsetBottom() : 0);
    }

    private static Rect correctInsets(Rect insets, boolean leftEnabled, boolean topEnabled, boolean rightEnabled, boolean bottomEnabled)
    {
        // Always a new Rect, even when all sides are enabled.
        return new Rect(leftEnabled ? insets.left : 0,
                topEnabled ? insets.top : 0,
                rightEnabled ? insets.right : 0,
                bottomEnabled ? insets.bottom : 0);
    }

    private static Method obtainFitSystemWindowsMethod()
    {
        try
        {
            Method declaredMethod = View.class.getDeclaredMethod("fitSystemWindows", Rect.class);
            // fitSystemWindows is protected on View, so it must be made accessible before invoke
            // can call it.
            declaredMethod.setAccessible(true);

            return declaredMethod;
        }
        catch (Throwable t)
        {
            // Any reflection failure turns off the pre-20 per-child dispatch rather than crashing
            // class loading.
            return null;
        }
    }
}
