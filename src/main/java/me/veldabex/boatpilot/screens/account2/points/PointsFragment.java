/*
 * Shows the user's points as a list, and switches between loading, login prompt, content,
 * not-registered and error states. The view model is asked for data when the view is created, on
 * retry, after a successful login, and when the service reports downloaded prizes or transactions.
 * Its state and data values then pick the visible state. At 960dp or wider the list is a
 * two-column grid with a span lookup; otherwise it is one column. The same width test goes to the
 * view model so the item order matches. Taps on prizes and FAQ entries open purchase or FAQ
 * screens through the host activity.
 */
package me.veldabex.boatpilot.screens.account2.points;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.helpers.AppEvent;
import me.veldabex.boatpilot.screens.account2.Account2Activity;
import me.veldabex.boatpilot.screens.account2.points.entity.FaqQuestionItem;
import me.veldabex.boatpilot.screens.account2.points.entity.Item;
import me.veldabex.boatpilot.screens.account2.points.entity.PrizeItem;
import me.veldabex.boatpilot.screens.account2.points.list.ItemAdapter;
import me.veldabex.boatpilot.screens.account2.points.list.ItemSpacingsDecoration;
import me.veldabex.boatpilot.screens.account2.pointsfaq.PointsFaqFragment;
import me.veldabex.boatpilot.screens.account2.purchase.PurchaseFragment;
import me.veldabex.boatpilot.social.AuthenticatorActivity;

public class PointsFragment extends Fragment {

    /**
     * Width in dp at or above which the grid and the wide item order are used.
     */
    private static final int WIDE_SCREEN_WIDTH = 960;

    /**
     * Column count of the wide grid, also handed to the span lookup.
     */
    private static final int MAX_SPAN_COUNT = 2;

    @BindView(R.id.progress)
    ContentLoadingProgressBar mProgress;
    @BindView(R.id.login_text)
    View mLoginText;
    @BindView(R.id.login_button)
    View mLoginButton;
    @BindView(R.id.error_icon)
    AppCompatImageView mErrorIcon;
    @BindView(R.id.error_message)
    TextView mErrorTextView;
    @BindView(R.id.retry_button)
    Button mRetryButton;
    @BindView(R.id.content_view)
    RecyclerView mContentView;

    private PointsViewModel viewModel;
    private Unbinder mUnbinder;

    /**
     * The adapter lives as long as the fragment, not its view, so its items survive view
     * recreation.
     */
    private final ItemAdapter mAdapter = new ItemAdapter();

    //
    // Lifecycle
    //

    public PointsFragment() {
        // The instance, with its adapter and observers, is kept across configuration changes; only
        // the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is set once here because the adapter outlives each view; onDestroy clears
        // it.
        mAdapter.setListener(this::onItemClick);

        viewModel = ViewModelProviders.of(this).get(PointsViewModel.class);
        // These observers are tied to the fragment's lifecycle, so they are registered once for
        // the fragment's whole life.
        viewModel.state.observe(PointsFragment.this, stateObserver);
        viewModel.data.observe(PointsFragment.this, dataObserver);

        // A successful login reloads data through authenticationStatusObserver.
        AuthenticatorActivity.authenticationStatus.observe(this, authenticationStatusObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_points, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before showProgress touches them; the unbinder is released in
        // onDestroyView.
        mUnbinder = ButterKnife.bind(PointsFragment.this, view);

        // The screen starts in the loading state until the view model emits a state or data.
        showProgress();

        Context context = view.getContext();
        // The width is tested once per view; a configuration change rebuilds the view and tests
        // again.
        boolean isWide = isWide();
        if (isWide) {
            GridLayoutManager layoutManager =
                    new GridLayoutManager(getContext(), MAX_SPAN_COUNT);
            // The span lookup asks the adapter how many of the two columns each item takes.
            layoutManager.setSpanSizeLookup(new PointsSpanSizeLookup(MAX_SPAN_COUNT, mAdapter));

            mContentView.setLayoutManager(layoutManager);
        } else {
            mContentView.setLayoutManager(new LinearLayoutManager(context));
        }
        mContentView.setAdapter(mAdapter);
        // A fresh RecyclerView comes with each view, so the decoration is added once per view.
        mContentView.addItemDecoration(new ItemSpacingsDecoration(context));

        // The listener is tied to the view lifecycle, so service events stop reaching this
        // fragment after onDestroyView.
        CommonServiceClient
                .getInstance()
                .serviceEvent
                .addListener(getViewLifecycleOwner(), (AppEvent.Subject<ServiceEvent>) this::onServiceEvent);

        // The same width decision is passed on so the item order matches the layout manager.
        viewModel.obtainData(isWide);
    }

    void onServiceEvent(@NonNull ServiceEvent event) {
        // Only prize and transaction download events trigger a reload; other service events are
        // ignored.
        if (event.eventType == ServiceEvent.Type.PROFILE_PRIZES_DOWNLOADED
                || event.eventType == ServiceEvent.Type.PROFILE_TRANSACTIONS_DOWNLOADED)
            viewModel.obtainData(isWide());
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so it is detached before the views are unbound.
        mContentView.setAdapter(null);
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        mAdapter.setListener(null);
        super.onDestroy();
    }

    //
    // Screen states
    //

    public void showProgress() {
        mProgress.show();
        mLoginText.setVisibility(View.GONE);
        mLoginButton.setVisibility(View.GONE);
        mErrorIcon.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the list's layout space while it is hidden.
        mContentView.setVisibility(View.INVISIBLE);
    }

    public void showNotAuthorized() {
        // Exceptions are logged and swallowed rather than thrown to the caller.
        try {
            mProgress.hide();
            mProgress.setVisibility(View.GONE);
            mLoginText.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.VISIBLE);
            mErrorIcon.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.GONE);
            mContentView.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            Log.d("app", "showNotAuthorized", ex);
        }
    }

    public void showContent(List<Item> data) {
        mProgress.hide();
        mProgress.setVisibility(View.GONE);
        mLoginText.setVisibility(View.GONE);
        mLoginButton.setVisibility(View.GONE);
        mErrorIcon.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);

        // Replaces the adapter's whole item list.
        mAdapter.setItems(data);
    }

    public void showNotRegistered() {
        mProgress.hide();
        mProgress.setVisibility(View.GONE);
        mLoginText.setVisibility(View.GONE);
        mLoginButton.setVisibility(View.GONE);
        mErrorIcon.setVisibility(View.VISIBLE);
        mErrorTextView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.GONE);
        mErrorIcon.setImageResource(R.drawable.ic_warning);
        mErrorTextView.setText(R.string.error_unregistered_error_message);
        mContentView.setVisibility(View.INVISIBLE);
    }

    public void showUnknowError() {
        showError(R.drawable.ic_warning, R.string.error_unknown_error_message);
    }

    public void showNetworkError() {
        showError(R.drawable.ic_no_connection, R.string.error_network_error_message);
    }

    /**
     * Shows the login state behind a dialog; the host activity finishes when the dialog is
     * dismissed.
     */
    void showProfileError() {

        try {
            showNotAuthorized();

            new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                    .setTitle(R.string.system_error)
                    .setMessage(R.string.unable_to_retrieve_profile)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                    }).setOnDismissListener((dlg_) -> {
                        try {
                            getActivity().finish();
                        } catch (Exception e) {

                        }

                    }).show();
        } catch (Exception ex) {
            Log.d("app", "showProfileError", ex);
        }
    }

    //
    // Listeners
    //

    @OnClick(R.id.retry_button)
    void onRetryButtonClick() {
        // The retry repeats the width test so the request matches the current layout.
        viewModel.obtainData(isWide());
    }

    @OnClick(R.id.login_button)
    void onLoginClick() {
        AuthenticatorActivity.execute(PointsFragment.this, 0, null, false);
    }

    private void onItemClick(@NonNull Item item) {
        Fragment fragment = null;

        // Only prize, FAQ button and FAQ question items open a screen; any other type leaves
        // fragment null and nothing happens.
        switch (item.getItemType()) {
            case PRIZE:
                PrizeItem prizeItem = (PrizeItem) item;
                // The full prize is fetched from the view model by the raw id the item carries.
                fragment = PurchaseFragment.create(viewModel.getPrizeById(prizeItem.getPrizeId()));
                break;

            case FAQ_BUTTON:
                // A null id opens the FAQ without a preselected question.
                fragment = PointsFaqFragment.create(null);
                break;

            case FAQ_QUESTION:
                fragment = PointsFaqFragment.create(((FaqQuestionItem)item).getQuestionId());
                break;
        }

        if (fragment != null)
            try {
                ((Account2Activity)getActivity()).showFragmentBySelectedMenuItem(fragment);
            } catch (Exception ex) {

            }
    }

    //
    // Other private methods
    //

    private void showError(int icon, int message) {
        mProgress.hide();
        mProgress.setVisibility(View.GONE);
        mLoginText.setVisibility(View.GONE);
        mLoginButton.setVisibility(View.GONE);
        mErrorIcon.setVisibility(View.VISIBLE);
        mErrorTextView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
        mErrorIcon.setImageResource(icon);
        mErrorTextView.setText(message);
        mContentView.setVisibility(View.INVISIBLE);
    }

    private boolean isWide() {
        // When screenWidthDp is undefined, the narrow layout is used.
        int width = getResources().getConfiguration().screenWidthDp;
        return width != Configuration.SCREEN_WIDTH_DP_UNDEFINED && width >= WIDE_SCREEN_WIDTH;
    }

    /**
     * A code not handled here, such as 5, leaves the current view state unchanged.
     */
    private Observer<Integer> stateObserver = state -> {
        switch (state) {
            case 0: showProgress(); break;
            case 2: showUnknowError(); break;
            case 3: showNetworkError(); break;
            case 1: showNotAuthorized(); break;
            case 6: showNotRegistered(); break;
            case 4: showProfileError(); break;
        }
    };

    private Observer<List<Item>> dataObserver = data -> {
        // Any emitted list, an empty one included, switches to the content state.
        showContent(data);
    };

    private final Observer<Boolean> authenticationStatusObserver = isAuthenticated -> {
        // Only a true value triggers a reload.
        if (isAuthenticated)
            viewModel.obtainData(isWide());
    };
}
