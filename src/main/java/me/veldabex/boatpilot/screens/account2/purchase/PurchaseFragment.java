/*
 * Shows the confirmation, progress and result screens for buying one prize. The prize arrives as
 * JSON in the arguments set by create, and onCreate turns it back into an object. onCreate also
 * gets the view model and observes its state and error LiveData. stateObserver maps each state to
 * one show method, and every show method sets the visibility of the same group of views, so each
 * screen looks the same whatever came before it. The positive button starts the purchase through
 * the view model, and the other two buttons leave the screen.
 */
package me.veldabex.boatpilot.screens.account2.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.userdata.Prize;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PurchaseFragment#create} factory method to
 * create an instance of this fragment.
 */
public class PurchaseFragment extends Fragment {
	/**
	 * Key under which create stores the prize JSON and onCreate reads it back.
	 */
	private static final String PRIZE_KEY = "prize";

	/**
	 * The view fields below are filled by ButterKnife in onViewCreated and set to null again in
	 * onDestroyView, so they may only be used while the view exists.
	 */
	@BindView(R.id.progress)
	ContentLoadingProgressBar mProgress;
	@BindView(R.id.icon)
	AppCompatImageView mIcon;
	@BindView(R.id.message)
	TextView mMessageTextView;
	@BindView(R.id.button)
	Button mButton;
	@BindView(R.id.prize_block)
	View mPrizeBlock;
	@BindView(R.id.image)
	SimpleDraweeView mImage;
	@BindView(R.id.price)
	TextView mPrizePriceTextView;
	@BindView(R.id.title)
	TextView mPrizeTitleTextView;
	@BindView(R.id.description)
	TextView mPrizeDescriptionTextView;
	@BindView(R.id.question)
	TextView mQuestionTextView;
	@BindView(R.id.positive_button)
	Button mPositiveButton;
	@BindView(R.id.negative_button)
	Button mNegativeButton;
	/**
	 * Handle returned by ButterKnife.bind, needed in onDestroyView to clear the bindings.
	 */
	private Unbinder mUnbinder;

	private PurchaseViewModel viewModel;

	/**
	 * Copy rebuilt from the arguments in onCreate, which runs before the observers are added, so
	 * stateObserver and the purchase click can rely on it.
	 */
	private Prize prize;

	// Retain this fragment across configuration changes.
	public PurchaseFragment() {
		setRetainInstance(true);
	}

	/**
	 * States not in the switch leave the screen unchanged; for example, when the view model posts
	 * 2 (SUCCESS_PURCHASE), showSuccess runs with the prize name.
	 */
	final Observer<Integer> stateObserver = state -> {
		switch (state) {
			case PurchaseViewModel.IDLE:
				showQuestion(prize.getPhoto(), prize.getName(), prize.getDescription(), prize.getPrice());
				break;

			case PurchaseViewModel.PURCHASING:
				showProgress();
				break;

			case PurchaseViewModel.SUCCESS_PURCHASE:
				showSuccess(prize.getName());
				break;

			case PurchaseViewModel.UNKNOWN_ERROR:
				showUnknowError();
				break;

			case PurchaseViewModel.NETWORK_ERROR:
				showNetworkError();
				break;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments exist only when the fragment was built by create; any other instance fails
		// here on a null Bundle.
		String prizeJson = getArguments().getString(PRIZE_KEY);
		prize = new Gson().fromJson(prizeJson, Prize.class);

		// Scoped to this fragment, so the same view model and its state come back while the
		// fragment lives.
		viewModel = ViewModelProviders.of(this).get(PurchaseViewModel.class);

		// The view model starts at IDLE, so the first delivery fills in the prize question once
		// the fragment is started.
		viewModel.state.observe(this, stateObserver);
		// Server error messages arrive on this separate channel and are shown with the warning
		// icon.
		viewModel.error.observe(this, this::showError);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_purchase, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must happen before any show method touches a view field.
		mUnbinder = ButterKnife.bind(this, view);

		// Returning true consumes every touch on the root, so taps do not fall through to views
		// behind this layout.
		view.setOnTouchListener((v, event) -> true);
	}

	public void onDestroyView() {
		// The binding throws if unbind is called twice, so the reference is dropped right after.
		mUnbinder.unbind();
		mUnbinder = null;
		super.onDestroyView();
	}

	public void showProgress() {
		mPrizeBlock.setVisibility(View.GONE);

		mIcon.setVisibility(View.GONE);
		mMessageTextView.setText(R.string.purchase_progress_message);
		mMessageTextView.setVisibility(View.VISIBLE);

		mQuestionTextView.setVisibility(View.GONE);

		mProgress.show();

		mPositiveButton.setVisibility(View.GONE);
		mNegativeButton.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);
	}

	public void showUnknowError() {
		showError(R.drawable.ic_warning, getText(R.string.error_unknown_error_message));
	}

	public void showError(String errorMessage) {
		showError(R.drawable.ic_warning, errorMessage);
	}

	public void showNetworkError() {
		showError(R.drawable.ic_no_connection, getText(R.string.error_network_error_message));
	}

	/**
	 * Shared error screen: an icon, a message and a single back button, with the prize block,
	 * question and progress hidden.
	 */
	private void showError(int icon, CharSequence message) {
		mPrizeBlock.setVisibility(View.GONE);

		mIcon.setVisibility(View.VISIBLE);
		mIcon.setImageResource(icon);

		mMessageTextView.setText(message);
		mMessageTextView.setVisibility(View.VISIBLE);

		mQuestionTextView.setVisibility(View.GONE);

		mProgress.hide();
		mProgress.setVisibility(View.GONE);

		mPositiveButton.setVisibility(View.GONE);
		mNegativeButton.setVisibility(View.GONE);

		mButton.setText(R.string.back);
		mButton.setVisibility(View.VISIBLE);
	}

	public void showQuestion(String photo,
	                         String name,
	                         String description,
	                         String price) {

		mImage.setImageURI(photo);
		mPrizeTitleTextView.setText(name);
		mPrizeDescriptionTextView.setText(description);
		// The price goes through two format strings, one for the prize block and one inside the
		// question text.
		mPrizePriceTextView.setText(getString(R.string.prize_price, price));
		mPrizeBlock.setVisibility(View.VISIBLE);

		mQuestionTextView.setText(getString(R.string.purchase_question, name, price));

		mIcon.setVisibility(View.GONE);
		mMessageTextView.setVisibility(View.GONE);

		mProgress.hide();
		mProgress.setVisibility(View.GONE);

		mPositiveButton.setVisibility(View.VISIBLE);
		mNegativeButton.setVisibility(View.VISIBLE);

		mButton.setVisibility(View.GONE);
	}


	public void showSuccess(String prizeName) {
		mPrizeBlock.setVisibility(View.GONE);

		mIcon.setVisibility(View.VISIBLE);
		mIcon.setImageResource(R.drawable.ic_success_purchase);

		mMessageTextView.setText(getString(R.string.purchase_success_purchase, prizeName));
		mMessageTextView.setVisibility(View.VISIBLE);

		mQuestionTextView.setVisibility(View.GONE);

		mProgress.hide();
		mProgress.setVisibility(View.GONE);

		mPositiveButton.setVisibility(View.GONE);
		mNegativeButton.setVisibility(View.GONE);

		mButton.setText(R.string.ok);
		mButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The plain button and the negative button both act like the system back action.
	 */
	@OnClick({R.id.button, R.id.negative_button})
	void onButtonClick() {
		getActivity().onBackPressed();
	}

	@OnClick(R.id.positive_button)
	void onPositiveButtonClick() {
		// The result comes back through the view model's state or error LiveData, not through a
		// return value.
		viewModel.purchase(prize);
	}

	/**
	 * Putting the prize in the arguments as JSON lets the fragment read it again whenever onCreate
	 * runs; a null prize throws before any argument is stored.
	 */
	public static final PurchaseFragment create(Prize prize) {
		PurchaseFragment fragment = new PurchaseFragment();
		Bundle args = new Bundle();

		if (prize == null) throw new IllegalStateException("you must set prize before build");
		args.putString(PRIZE_KEY, new Gson().toJson(prize));

		fragment.setArguments(args);

		return fragment;
	}
}
