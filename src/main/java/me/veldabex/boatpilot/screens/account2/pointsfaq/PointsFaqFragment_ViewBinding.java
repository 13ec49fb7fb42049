/*
 * Connects the fragment's annotated fields to views in its layout, and the retry button's clicks
 * to onRetryButtonClick. Each view is looked up by id, must be present and is cast to the field's
 * type. unbind() sets every field to null, detaches the click listener from the button, and throws
 * IllegalStateException if called twice. The fragment calls it from onDestroyView.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class PointsFaqFragment_ViewBinding implements Unbinder {
    private PointsFaqFragment target;

    private View retryButtonView;

    @UiThread
    public PointsFaqFragment_ViewBinding(final PointsFaqFragment target, final View source) {
        this.target = target;

        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ContentLoadingProgressBar.class);
        target.mErrorIcon = Utils.findRequiredViewAsType(source, R.id.error_icon, "field 'mErrorIcon'", AppCompatImageView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorTextView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.retry_button, "field 'mRetryButton' and method 'onRetryButtonClick'");
        target.mRetryButton = Utils.castView(view, R.id.retry_button, "field 'mRetryButton'", Button.class);
        // Kept so that unbind can remove the listener after the field has been set to null.
        retryButtonView = view;
        // The debouncing listener filters rapid repeat clicks, so a burst of taps issues fewer
        // reloads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                target.onRetryButtonClick();
            }
        });
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", RecyclerView.class);
    }

    /**
     * Subclasses that override unbind must call this one so these fields are cleared too.
     */
    @CallSuper
    @Override
    public void unbind() {
        PointsFaqFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgress = null;
        target.mErrorIcon = null;
        target.mErrorTextView = null;
        target.mRetryButton = null;
        target.mContentView = null;

        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
    }
}
