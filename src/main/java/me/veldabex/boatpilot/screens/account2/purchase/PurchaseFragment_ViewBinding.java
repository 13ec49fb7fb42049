/*
 * Links the fragment's ButterKnife fields and click methods to the inflated layout. The
 * constructor finds each view by id, casts it to the field's type and assigns it straight to the
 * fragment. The three clickable views also get listeners that call the fragment's handlers. unbind
 * undoes all of this once, clearing the fields and listeners. A second call throws.
 */
package me.veldabex.boatpilot.screens.account2.purchase;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.veldabex.boatpilot.R;

public class PurchaseFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, which also serves as the flag that the bindings are already cleared.
	 */
	private PurchaseFragment target;

	/**
	 * Kept only so that unbind can remove their click listeners.
	 */
	private View mButtonView;
	private View mPositiveButtonView;
	private View mNegativeButtonView;

	public PurchaseFragment_ViewBinding(final PurchaseFragment target, View source) {
		this.target = target;

		target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ContentLoadingProgressBar.class);
		target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", AppCompatImageView.class);
		target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", TextView.class);

        // One lookup serves both the field and the click handler; the quoted text names them in
        // the error thrown when the id is missing.
        View view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
        target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
        this.mButtonView = view;
        // A debouncing listener drops clicks that come in quick succession, so one tap cannot run
        // the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onButtonClick();
            }
        });

		target.mPrizeBlock = Utils.findRequiredView(source, R.id.prize_block, "field 'mPrizeBlock'");
		target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", SimpleDraweeView.class);
		target.mPrizePriceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrizePriceTextView'", TextView.class);
		target.mPrizeTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mPrizeTitleTextView'", TextView.class);
		target.mPrizeDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mPrizeDescriptionTextView'", TextView.class);
		target.mQuestionTextView = Utils.findRequiredViewAsType(source, R.id.question, "field 'mQuestionTextView'", TextView.class);

        // The positive button is the only view wired to start a purchase.
        view = Utils.findRequiredView(source, R.id.positive_button, "field 'mPositiveButton' and method 'onPositiveButtonClick'");
        target.mPositiveButton = Utils.castView(view, R.id.positive_button, "field 'mPositiveButton'", Button.class);
        this.mPositiveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onPositiveButtonClick();
            }
        });

        // Shares onButtonClick with mButton, so cancelling and the back button behave alike.
        view = Utils.findRequiredView(source, R.id.negative_button, "field 'mNegativeButton' and method 'onButtonClick'");
        target.mNegativeButton = Utils.castView(view, R.id.negative_button, "field 'mNegativeButton'", Button.class);
        this.mNegativeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onButtonClick();
            }
        });
    }

	public void unbind() {
		PurchaseFragment target = this.target;
		// Guards against clearing twice, since target was set to null on the first call.
		if(target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			this.target = null;

			target.mProgress = null;
			target.mIcon = null;
			target.mMessageTextView = null;
			target.mButton = null;
			target.mPrizeBlock = null;
			target.mImage = null;
			target.mPrizePriceTextView = null;
			target.mPrizeTitleTextView = null;
			target.mPrizeDescriptionTextView = null;
			target.mQuestionTextView = null;
			target.mPositiveButton = null;
			target.mNegativeButton = null;

            // Removing the listeners drops the anonymous classes that still refer to target.
            this.mButtonView.setOnClickListener(null);
            this.mButtonView = null;
            this.mPositiveButtonView.setOnClickListener(null);
            this.mPositiveButtonView = null;
            this.mNegativeButtonView.setOnClickListener(null);
            this.mNegativeButtonView = null;
        }
	}
}
