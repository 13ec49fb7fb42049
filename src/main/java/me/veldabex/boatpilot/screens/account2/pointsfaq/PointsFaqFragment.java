/*
 * Screen that lists FAQ entries under a header, lets the user expand or collapse each one, and can
 * open with one entry already expanded and scrolled into view. The fragment observes
 * PointsFaqViewModel's status and data. On each data post it rebuilds the rows through ItemFactory
 * with the model's expanded ids and hands them to the shared adapter. A row click calls toggle on
 * the model, which reposts the data and so triggers the same rebuild. On failure, the error views
 * and the retry button replace the list.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.Lists;
import me.veldabex.boatpilot.userdata.FaqEntry;

public class PointsFaqFragment extends Fragment {
    private static final String TARGET_QUESTION_ID_KEY = "target_question_id";
    /**
     * Stores the optional target question id in the arguments; with null the key is left out and
     * onCreate sees no target.
     */
    public static final PointsFaqFragment create(final String targetQuestionId) {
        final PointsFaqFragment fragment = new PointsFaqFragment();
        final Bundle args = new Bundle();
        if (targetQuestionId != null) {
            args.putString(TARGET_QUESTION_ID_KEY, targetQuestionId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.progress) ContentLoadingProgressBar mProgress;
    @BindView(R.id.error_icon) AppCompatImageView mErrorIcon;
    @BindView(R.id.error_message) TextView mErrorTextView;
    @BindView(R.id.retry_button) Button mRetryButton;
    @BindView(R.id.content_view) RecyclerView mContentView;

    /**
     * Created once with the fragment and kept across view recreations, since the instance is
     * retained.
     */
    private final ListAdapter mAdapter = new ListAdapter();
    private Unbinder mUnbinder;

    private PointsFaqViewModel viewModel;
    /**
     * Id of the entry still waiting to be scrolled to; null once done or when no target was
     * requested.
     */
    private String scrollToId = null;

    public PointsFaqFragment() {
        // Retaining the instance keeps the adapter, model reference and scroll target across
        // configuration changes, and onCreate then runs only once.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments that create() sets.
        final String targetQuestionId = getArguments().getString(TARGET_QUESTION_ID_KEY, null);

        viewModel = ViewModelProviders.of(this).get(PointsFaqViewModel.class);
        // Both observers use the fragment's lifecycle, so updates arrive only while it is started.
        viewModel.status.observe(this, statusObserver);
        viewModel.data.observe(this, dataObserver);

        if (targetQuestionId != null) {
            scrollToId = targetQuestionId;
            // Toggling here expands the target before onViewCreated requests the data, so the
            // first list already shows it open.
            viewModel.toggle(targetQuestionId);
        }
        mAdapter.setListener(this::onItemClick);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_points_faq, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        // The progress bar shows until a status or data post replaces it.
        showProgress();
        mContentView.setLayoutManager(new LinearLayoutManager(getContext()));
        mContentView.addItemDecoration(new SpacingDecoration(getContext()));
        mContentView.setAdapter(mAdapter);

        // Load FAQ entries
        viewModel.obtainFaq();
    }

    @Override
    public void onDestroyView() {
        // Detaching first stops the old RecyclerView from keeping the retained adapter, and is
        // done before the views are unbound.
        mContentView.setAdapter(null);
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter ignores clicks after this point.
        mAdapter.setListener(null);
        super.onDestroy();
    }

    public void showProgress() {
        mProgress.show();
        mErrorIcon.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        // INVISIBLE keeps the list's layout space while it is hidden.
        mContentView.setVisibility(View.INVISIBLE);
    }

    public void showUnknowError() {
        showError(R.drawable.ic_warning, R.string.error_unknown_error_message);
    }

    public void showNetworkError() {
        showError(R.drawable.ic_no_connection, R.string.error_network_error_message);
    }

    private void showError(final int iconId, final int messageId) {
        mProgress.hide();
        // Setting GONE right after hide() takes the bar off screen now, whatever timing hide()
        // applies.
        mProgress.setVisibility(View.GONE);
        mErrorIcon.setVisibility(View.VISIBLE);
        mErrorTextView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
        mErrorIcon.setImageResource(iconId);
        mErrorTextView.setText(messageId);
        mContentView.setVisibility(View.INVISIBLE);
    }

    public void showContent(final List<Item> data) {
        mProgress.hide();
        mProgress.setVisibility(View.GONE);
        mErrorIcon.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mAdapter.setItems(data);
        // Scrolls to the target entry once it is present in the data, then forgets the target.
        if (scrollToId != null) {
            // Only entry rows match. The header sits at index 0, so the third entry is at index 3.
            int idx = Lists.indexOf(data, item -> item.getType() == ItemType.FAQ_ENTRY && scrollToId.equals(item.getId()));
            // Until the target appears the index is -1, and the target is kept for the next post.
            if (idx != -1) {
                scrollToItem(idx);
                scrollToId = null;
            }
        }
    }

    public void scrollToItem(int position) {
        mContentView.scrollToPosition(position);
    }

    @OnClick(R.id.retry_button) void onRetryButtonClick() {
        viewModel.obtainFaq();
    }

    private void onItemClick(final Item item) {
        viewModel.toggle(item.getId());
    }

    /**
     * Maps each status to one screen state; ERROR_NETWORK and ERROR_UNKNOWN differ only in icon
     * and message.
     */
    final Observer<PointsFaqViewModel.FaqStatus> statusObserver = status -> {
        switch (status) {
            case PROGRESS:
                showProgress();
                break;
            case ERROR_UNKNOWN:
                showUnknowError();
                break;
            case ERROR_NETWORK:
                showNetworkError();
                break;
            case CONTENT:
                // Content is configured by other observer
                break;
        }
    };

    final Observer<List<FaqEntry>> dataObserver = faqEntries -> {
        final ItemFactory factory = new ItemFactory(getContext());
        // expandedIds is read at build time, so each repost after a toggle yields rows with fresh
        // expanded flags.
        final List<Item> items = factory.createItems(faqEntries, viewModel.expandedIds);
        showContent(items);
    };
}
