/*
 * Binds the views of a PointsFragment layout to the fragment's fields and sends clicks on the
 * login and retry buttons to the fragment's handlers; unbind undoes all of it. The constructor
 * looks up each view under source by id and fails if one is missing or has the wrong type. The two
 * clickable views are also kept here, so that unbind can remove their listeners later. unbind may
 * run only once, and a second call throws.
 */
package me.veldabex.boatpilot.screens.account2.points;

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

public class PointsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and null marks the bindings as released.
     */
    private PointsFragment target;

    private View retryButtonView;

    private View loginButtonView;

    @UiThread
    public PointsFragment_ViewBinding(final PointsFragment target, final View source) {
        this.target = target;

        View view;
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ContentLoadingProgressBar.class);
        target.mLoginText = Utils.findRequiredView(source, R.id.login_text, "field 'mLoginText'");
        view = Utils.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'onLoginClick'");
        target.mLoginButton = view;
        loginButtonView = view;
        // DebouncingOnClickListener filters out rapid repeated clicks before it calls doClick, so
        // a quick double tap reaches onLoginClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                target.onLoginClick();
            }
        });
        target.mErrorIcon = Utils.findRequiredViewAsType(source, R.id.error_icon, "field 'mErrorIcon'", AppCompatImageView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.retry_button, "field 'mRetryButton' and method 'onRetryButtonClick'");
        // The login button stays a plain View, while the retry button is cast to Button; castView
        // fails with the given description if the view has another type.
        target.mRetryButton = Utils.castView(view, R.id.retry_button, "field 'mRetryButton'", Button.class);
        retryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                target.onRetryButtonClick();
            }
        });
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PointsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is set to null before the fields are cleared, and that is what makes a second
        // unbind fail the check above.
        this.target = null;

        target.mProgress = null;
        target.mLoginText = null;
        target.mLoginButton = null;
        target.mErrorIcon = null;
        target.mErrorTextView = null;
        target.mRetryButton = null;
        target.mContentView = null;

        // The listeners are anonymous classes that capture the fragment, so they are removed here
        // to stop the views from still referring to it.
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
    }
}
