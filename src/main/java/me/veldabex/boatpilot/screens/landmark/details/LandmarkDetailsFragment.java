/*
 * Shows one landmark's details as a RecyclerView list and passes user actions to the presenter.
 * create puts the landmark id, title and a comment permission into the arguments. onCreate reads
 * them, builds the Dagger component with a LandmarkDetailsModule, which injects the presenter and
 * effects, and then registers the presenter as a lifecycle observer. Menu actions that need a
 * signed-in user go through AuthenticatorActivity with an AT_ request code, and onActivityResult
 * sends that code back to the matching presenter call once authentication succeeds. The presenter
 * sends content back through setItems and setAllowAddToFavourites.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;

import java.util.List;

import javax.inject.Inject;

import me.drakeet.support.toast.ToastCompat;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.ReportType;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.helpers.LifecycleHelper;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.screens.TitledFragment;
import me.veldabex.boatpilot.social.AuthenticatorActivity;

public final class LandmarkDetailsFragment
        extends Fragment
        implements LandmarkDetailsContract.View, TitledFragment {

    /**
     * Argument keys written by create and read in onCreate, getTitle and the report dialog, so the
     * fragment must be built through create.
     */
    private static final String LANDMARK_ID_KEY = "landmark_id";
    private static final String LANDMARK_TITLE_KEY = "landmark_title";
    private static final String ALLOW_COMMENTS_KEY = "allow_comments";


    /**
     * Request codes passed to AuthenticatorActivity.execute from the menu and matched again in
     * onActivityResult; each value must stay distinct.
     */
    private static final int AT_ADD_PHOTO_FROM_GALLERY = 1;
    private static final int AT_ADD_PHOTO_FROM_CAMERA = 2;
    private static final int AT_SUBMIT_REPORT = 3;
    private static final int AT_ADD_COMMENT = 4;
    private static final int AT_EDIT = 5;

    @BindView(R.id.contentView) RecyclerView mContentView;

    private boolean mAllowAddToFavourites;

    @Inject Effects mEffects;

    private LandmarkDetailsContract.Presenter mPresenter;
    private Unbinder mUnbinder;

    private final LandmarkDetailsAdapter mAdapter = new LandmarkDetailsAdapter();

    /**
     * Fixed at creation from the landmark type and passed to the menu dialog to enable or hide
     * commenting.
     */
    private boolean allowComments;

    /**
     * Retaining the instance keeps the presenter, adapter and listeners alive across configuration
     * changes, while the view is rebuilt in onCreateView.
     */
    public LandmarkDetailsFragment() {
        setRetainInstance(true);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is null unless create was used, so this line would throw for a fragment
        // built any other way.
        allowComments = args.getBoolean(ALLOW_COMMENTS_KEY, false);
        String landmarkId = args.getString(LANDMARK_ID_KEY);

        // The host must be a MapActivity, or this cast fails; its component supplies the
        // landmark-scoped dependencies.
        MapActivity activity = (MapActivity) getActivity();
        activity.getActivityComponent()
                .landmarkDetailsComponentBuilder()
                .landmarkDetailsModule(new LandmarkDetailsModule(this, landmarkId))
                .build()
                .inject(this);


        // Must follow inject, because mPresenter is only set when the injector calls setPresenter.
        LifecycleHelper.addObservers(this, mPresenter);

        // Listeners are attached once per fragment instance rather than per view, because the
        // adapter outlives view recreation.
        mAdapter.setButtonClickListener(mButtonClickListener);
        mAdapter.setItemClickListener(this::onItemClick);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_landmark_details, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds mContentView; the returned Unbinder is released in onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
        mContentView.setLayoutManager(new LinearLayoutManager(mContentView.getContext()));
        mContentView.setAdapter(mAdapter);
    }

    /**
     * checkAuthenticated returns true when it handled the result. In that case the callback runs,
     * and only an authenticated result calls the presenter. Any other result goes to the
     * superclass.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!AuthenticatorActivity.checkAuthenticated(requestCode, resultCode, data,
                (authRequestCode, resultData, authenticated) -> {
                    if (authenticated) {
                        // For example, picking menu id 4 launches with AT_ADD_PHOTO_FROM_GALLERY
                        // (1), and a successful sign-in comes back here as code 1 and calls
                        // onAddPhotoPhotoFromGalleryClick.
                        switch (authRequestCode) {
                            case AT_ADD_PHOTO_FROM_CAMERA: {
                                mPresenter.onAddPhotoPhotoFromCameraClick();
                                break;
                            }

                            case AT_ADD_PHOTO_FROM_GALLERY: {
                                mPresenter.onAddPhotoPhotoFromGalleryClick();
                                break;
                            }

                            case AT_ADD_COMMENT: {
                                mPresenter.onAddCommentClick();
                                break;
                            }

                            case AT_SUBMIT_REPORT: {
                                mPresenter.onSubmitReportClick();
                                break;
                            }

                            case AT_EDIT: {
                                mPresenter.onEditClick();
                                break;
                            }

                            default:
                                break;
                        }
                    }

                })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter keeps the retained adapter from holding the destroyed RecyclerView
        // between view recreations.
        mContentView.setAdapter(null);
        mUnbinder.unbind();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Clears the listeners only on final destruction, since they hold this fragment and the
        // adapter has the same lifetime.
        mAdapter.setItemClickListener(null);
        mAdapter.setButtonClickListener(null);
    }

    /**
     * Annotated for method injection, which is how the presenter reaches this fragment.
     */
    @Override @Inject public void setPresenter(LandmarkDetailsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override public LandmarkDetailsContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Stores the flag only; the menu works out its own favourite state from the presenter when it
     * opens.
     */
    @Override public void setAllowAddToFavourites(boolean allowAddToFavourites) {
        mAllowAddToFavourites = allowAddToFavourites;
    }

    /**
     * Inflates with a null parent because the dialog supplies its own container.
     */
    @SuppressLint("InflateParams") @Override public void showSubmitReportDialog() {
        View dialogLayout = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_landmark_report, null, false);
        final EditText reportContent = dialogLayout.findViewById(R.id.etDescription);
        // The positive button gets a null listener here and a real one in the show listener, so
        // the dialog does not close by itself before the report is built.
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setView(dialogLayout)
                .setPositiveButton(R.string.report, null)
                .setNegativeButton(R.string.cancel, null)
                .setOnCancelListener(dialog1 -> {
                })
                .setCancelable(false)
                .create();
        // Together with setCancelable(false), this means only the two buttons can close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialog1 -> {
            Button positivebutton = ((AlertDialog) dialog1).getButton(AlertDialog.BUTTON_POSITIVE);
            positivebutton.setOnClickListener(v -> {
                dialog1.dismiss();

                // Reads the id again from the arguments so the lambda does not depend on state
                // held elsewhere in the fragment.
                String landmarkId = getArguments().getString(LANDMARK_ID_KEY);
                // The report text is a JSON object with the landmark id and the typed description,
                // for example {"landmark":"L1","description":"buoy missing"}.
                JsonObject reportJson = new JsonObject();
                reportJson.addProperty("landmark", landmarkId);
                reportJson.addProperty("description", reportContent.getText().toString());

                Bundle details = new Bundle();
                details.putSerializable("report_type", ReportType.LANDMARK);
                details.putString("text", reportJson.toString());
                // The request is handed off with no callback, so the toast below only says the
                // report was scheduled, not that it was sent.
                CommonServiceClient.getInstance()
                        .serviceRequest(ServiceRequest.Type.SEND_REPORT, details);

                ToastCompat.makeText(getContext(), R.string.your_report_scheduled_to_send_succesfully, Toast.LENGTH_SHORT).show();
            });
        });

        dialog.show();
    }

    @Override public void setItems(List<Item> items) {
        mAdapter.setItems(items);
    }

    private void onItemClick(Item item) {
        // Plays the click effect before forwarding, the same order every button handler here uses.
        mEffects.onClick();
        mPresenter.onItemClick(item);
    }

    /**
     * Held in a field so onCreate and onDestroy can attach and clear the same instance.
     */
    private final ButtonClickListener mButtonClickListener = new ButtonClickListener() {

        @Override public void onShareButtonClick() {
            mEffects.onClick();
            mPresenter.onShareClick();
        }

        @Override public void onMenuButtonClick(View anchor) {
            mEffects.onClick();
            // Read once when the menu opens, and case 2 uses this captured value. If the state
            // changes while the menu is open, the toggle follows the value seen at opening.
            boolean allowAddToFavourite = !mPresenter.onCheckAddedToFavorites();
            new LandmarkMenuDialog(getContext(), getTitle(getContext()),
                    allowAddToFavourite, allowComments, item -> {

                // menu item ids: 1 edit, 2 favourites, 3 comment, 4 gallery, 5 camera, 6 report
                switch (item.getId()) {
                    // Each case below that needs a signed-in user goes through
                    // AuthenticatorActivity, and the matching presenter call happens later in
                    // onActivityResult.
                    case 3: {
                        AuthenticatorActivity.execute(LandmarkDetailsFragment.this,
                                AT_ADD_COMMENT, null, false);
                        break;
                    }

                    case 4: {
                        AuthenticatorActivity.execute(LandmarkDetailsFragment.this,
                                AT_ADD_PHOTO_FROM_GALLERY, null, false);
                        break;
                    }

                    case 5: {
                        AuthenticatorActivity.execute(LandmarkDetailsFragment.this,
                                AT_ADD_PHOTO_FROM_CAMERA, null, false);
                        break;
                    }

                    // Favourites are toggled directly with no authentication step.
                    case 2: {
                        if (allowAddToFavourite) {
                            mPresenter.onAddToFavouritesClick();
                        } else {
                            mPresenter.onRemoveFromFavoritesClick();
                        }
                        break;
                    }

                    case 6: {
                        AuthenticatorActivity.execute(LandmarkDetailsFragment.this,
                                AT_SUBMIT_REPORT, null, false);
                        break;
                    }

                    case 1: {
                        AuthenticatorActivity.execute(LandmarkDetailsFragment.this, AT_EDIT,
                                null, false);
                        break;
                    }

                    default:
                        break;
                }

            });


        }

    };

    /**
     * Uses the title stored at creation, so the title does not follow later edits to the landmark.
     */
    @Override public String getTitle(Context context) {
        return getArguments().getString(LANDMARK_TITLE_KEY);
    }

    public static LandmarkDetailsFragment create(Landmark landmark) {
        LandmarkDetailsFragment fragment = new LandmarkDetailsFragment();
        Bundle args = new Bundle();

        args.putString(LANDMARK_ID_KEY, landmark.getId());
        args.putString(LANDMARK_TITLE_KEY, landmark.getTitle());
        // Comments are allowed only when the landmark type reaches at least the MEDIUM definition
        // level.
        LandmarkType type = LandmarkType.fromLandmark(landmark);
        boolean allowComments = type.isSufficientLevel(LandmarkType.DefinitionLevel.MEDIUM);
        args.putBoolean(ALLOW_COMMENTS_KEY, allowComments);

        fragment.setArguments(args);
        return fragment;
    }

}
