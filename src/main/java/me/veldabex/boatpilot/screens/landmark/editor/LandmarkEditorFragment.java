/*
 * Hosts the landmark editor screen: it decides which landmark to edit, builds the editor's
 * dependency graph, and wires the list adapter's row events to the presenter. onCreate first looks
 * for an editing session stored in SharedPreferences under the temp keys and restores it.
 * Otherwise it reads the arguments written by create or createForNewLandmark and builds a fresh
 * Landmark for a new one. The result goes into a LandmarkEditorModule whose injection supplies the
 * presenter through setPresenter, and this must happen before the adapter is wired because the
 * listeners call mPresenter. The presenter drives the screen back through the View methods, and a
 * bus event refreshes the photo gallery.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

import me.drakeet.support.toast.ToastCompat;
import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.helpers.LifecycleHelper;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.events.LandmarkPhotoAddedEvent;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;
import me.veldabex.boatpilot.router.MainRouter;
import me.veldabex.boatpilot.screens.TitledFragment;

import org.oscim.core.MapPosition;

public final class LandmarkEditorFragment extends Fragment implements LandmarkEditorContract.View, TitledFragment {

    /**
     * Stays true until the first successful save, so the confirmation dialog appears only before
     * then.
     */
    private static final String CFG_FIRST_SAVE = LandmarkEditorFragment.class.getName() + ".FIRST_SAVE";
    /**
     * Argument keys read by onCreate; an existing landmark is passed only by id, while a new one
     * carries its type, position, zoom and the new flag instead.
     */
    private static final String LANDMARK_ID_KEY = "landmark_id";
    private static final String NEW_LANDMARK_TYPE_KEY = "new_landmark_type_key";
    private static final String NEW_LANDMARK_LAT_KEY = "new_landmark_lat";
    private static final String NEW_LANDMARK_LON_KEY = "new_landmark_LON";
    private static final String NEW_LANDMARK_ZOOM_KEY = "new_landmark_ZOOM";
    private static final String IS_NEW_LANDMARK_KEY = "is_new_landmark";

    @BindView(R.id.contentView) RecyclerView mContentView;

    @Inject Effects mEffects;
    @Inject PhotoDao photoDao;
    @Inject PhotoBlobDao photoBlobDao;
    @Inject MainRouter mainRouter;
    @Inject Bus eventManager;
    /**
     * Obtained at construction from the application component, so it can be read in onCreate
     * before injection runs.
     */
    SharedPreferences preferences = Boatpilot.applicationComponent().preferences();
    private LandmarkEditorContract.Presenter mPresenter;
    private boolean mIsNewLandmark;

    /**
     * Built once per fragment instance; because the instance is retained, the adapter and its
     * wiring outlive each re-creation of the view.
     */
    private final LandmarkEditorAdapter mAdapter = new LandmarkEditorAdapter();
    private Unbinder mUnbinder;

    public LandmarkEditorFragment() {
        // Retaining the instance means that across activity re-creation onCreate, the injection
        // and the bus registration run once per fragment, not once per activity.
        setRetainInstance(true);
    }

    public static LandmarkEditorFragment create(String landmarkId) {
        LandmarkEditorFragment fragment = new LandmarkEditorFragment();
        Bundle args = new Bundle();
        args.putString(LANDMARK_ID_KEY, landmarkId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only primitives and the serializable type; createNewLandmark builds the Landmark
     * itself later, in onCreate.
     */
    public static LandmarkEditorFragment createForNewLandmark(LandmarkType landmarkType, MapPosition position) {
        LandmarkEditorFragment fragment = new LandmarkEditorFragment();
        Bundle args = new Bundle();
        args.putSerializable(NEW_LANDMARK_TYPE_KEY, landmarkType);
        args.putDouble(NEW_LANDMARK_LAT_KEY, position.getLatitude());
        args.putDouble(NEW_LANDMARK_LON_KEY, position.getLongitude());
        args.putInt(NEW_LANDMARK_ZOOM_KEY, position.getZoomLevel());
        args.putBoolean(IS_NEW_LANDMARK_KEY, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects arguments written by createForNewLandmark, since it reads the type and coordinates
     * without checking for them. Marinas start with an empty title and every other type starts
     * with its type name.
     */
    private static Landmark createNewLandmark(Bundle args) {
        Landmark landmark = new Landmark();

        LandmarkType landmarkType = (LandmarkType) args.getSerializable(NEW_LANDMARK_TYPE_KEY);
        landmark.setType(landmarkType.toString());
        landmark.landmarkType = landmarkType;

        double lat = args.getDouble(NEW_LANDMARK_LAT_KEY);
        double lon = args.getDouble(NEW_LANDMARK_LON_KEY);
        int zoom = args.getInt(NEW_LANDMARK_ZOOM_KEY);

        landmark.setLat(lat);
        landmark.setLon(lon);
        landmark.setTitle(landmarkType.isMarina() ? "" : landmarkType.getName());
        landmark.setZoom(zoom);

        return landmark;
    }

    /**
     * Returns null when the stored JSON cannot be read, because any exception from fromJson is
     * swallowed.
     */
    private Landmark restoreTempLandmark() {
        Landmark landmark = null;
        try {
            landmark = Landmark.fromJson(preferences.getString("temp_landmark", null));
        } catch (Exception ignored) {}

        return landmark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            String landmarkId = "";
            Landmark tempLandmark = null;
            boolean hasUnsavedChanges = false;

            // A stored session is used only when both the id and the JSON are present; otherwise
            // the arguments decide. Missing flags default to a new landmark with unsaved changes.
            if (preferences.contains("temp_landmark_id") && preferences.contains("temp_landmark")) {
                landmarkId = preferences.getString("temp_landmark_id", null);
                tempLandmark = restoreTempLandmark();
                mIsNewLandmark = preferences.getBoolean("temp_is_new_landmark", true);
                hasUnsavedChanges = preferences.getBoolean("temp_unsaved_changes", true);
            } else {
                // With no arguments the landmark is treated as existing and its id stays the empty
                // string.
                Bundle args = getArguments();

                if (args != null) {
                    mIsNewLandmark = args.getBoolean(IS_NEW_LANDMARK_KEY, false);
                } else {
                    mIsNewLandmark = false;
                }

                if (mIsNewLandmark) {
                    // A new landmark takes its id from the freshly built object, so the module
                    // gets both the id and the landmark.
                    tempLandmark = createNewLandmark(args);
                    landmarkId = tempLandmark.getId();
                } else if (args != null) {
                    landmarkId = args.getString(LANDMARK_ID_KEY);
                }
            }


            ((MapActivity) getActivity()).getActivityComponent()
                    .landmarkEditorComponentBuilder()
                    .landmarkEditorModule(new LandmarkEditorModule(this, landmarkId, tempLandmark, mIsNewLandmark, hasUnsavedChanges))
                    .build()
                    .inject(this);

            // Ties the presenter to this fragment's lifecycle; mPresenter is only set by the
            // inject call above, so this step must come after it.
            LifecycleHelper.addObservers(this, mPresenter);

            // Registration lasts from onCreate to onDestroy, not the view's lifetime, so photo
            // events can arrive while no view exists.
            eventManager.register(this);

            mAdapter.setOnItemFieldChangedListener((item, newText) -> {
                onItemFieldChanged(item, newText);
            });
            mAdapter.setServiceClickListener(services -> {
                onServiceClick(services);
            });
            mAdapter.setMainBlockListener(mMainBlockChangesListener);
            mAdapter.setFooterButtonsClickListener(mFooterButtonClickListener);
            // The method reference captures the presenter that injection has just set.
            mAdapter.setPhotoChangedListener(mPresenter::onImagesAdded);
            mAdapter.setPhotoDao(photoDao);
            mAdapter.setPhotoBlobDao(photoBlobDao);
            mAdapter.setMainRouter(mainRouter);

        } catch (Exception e) {
            // Any failure above, including injection, is logged and rethrown, so the fragment
            // never runs with fields such as mPresenter and eventManager left null.
            Log.d("test", "LandmarkEditorFragment.onCreate(" + savedInstanceState + ")", e);
            throw new IllegalStateException("LandmarkEditorFragment setup failed", e);
        }


    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_landmark_editor, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);

        // Each new view gets the same adapter, which keeps its listeners and DAOs from onCreate.
        mContentView.setLayoutManager(new LinearLayoutManager(mContentView.getContext()));
        mContentView.setAdapter(mAdapter);
        mContentView.addOnChildAttachStateChangeListener(mContentViewChildAttachStateChangeListener);
        // Hides the keyboard on every touch down or up in the list, and returns false so that the
        // list still scrolls and its rows still receive the touch.
        mContentView.setOnTouchListener((v, ev) -> {
            if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP) {
                hideKeyboard(v);
            }
            return false;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventManager.unregister(this);
        // Clearing the adapter's listeners makes its relays drop any late row events instead of
        // calling the presenter after destruction.
        mAdapter.setOnItemFieldChangedListener(null);
        mAdapter.setServiceClickListener(null);
        mAdapter.setMainBlockListener(null);
        mAdapter.setFooterButtonsClickListener(null);
    }

    /**
     * Method injection: Dagger calls this during inject and passes in the presenter from the
     * module's graph.
     */
    @Inject
    @Override
    public void setPresenter(@NonNull LandmarkEditorContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @NonNull
    @Override
    public LandmarkEditorContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setItems(List<Item> items) {
        mAdapter.setItems(items);
    }

    @Override
    public void showConfirmDialog() {
        // Before the first save, the user confirms in a dialog first; after that, the confirm step
        // runs straight away.
        if (preferences.getBoolean(CFG_FIRST_SAVE, true)) {
            new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                    .setTitle("Save changes?")
                    .setMessage(R.string.landmark_editor_confirm_dialog_message)
                    .setPositiveButton(R.string.ok, (dialog, which) -> mPresenter.onConfirmClick())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            mPresenter.onConfirmClick();
        }
    }

    @Override
    public void showErrorDialog(int resMessageId) {
        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setTitle(R.string.error)
                .setMessage(resMessageId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void showChangesSaved(boolean showAddPhotoPromo) {
        // commit writes synchronously, so the flag is stored before the message is shown.
        preferences.edit().putBoolean(CFG_FIRST_SAVE, false).commit();
        // With the promo the toast has two lines, the saved text, a newline, then the promo text;
        // without it, only the saved text.
        String message = getString(R.string.landmark_editor_changes_saved) + (showAddPhotoPromo ? "\n" + getString(R.string.landmark_editor_add_photo_promo) : "");
        try {
            // A failure to show the toast is logged and does not reach the caller, so a completed
            // save is still treated as done.
            ToastCompat.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        } catch(Exception e) {
            Log.d("app", "showChangesSaved", e);
        }
    }

    /**
     * Routes a text edit to a presenter method chosen by the row item's id; an id not listed here
     * is ignored.
     */
    private void onItemFieldChanged(Item item, String newText) {
        long itemId = item.getId();
        if (itemId == 1001L) {
            mPresenter.onAddressChanged(newText);
        } else if (itemId == 1002L) {
            mPresenter.onPhoneChanged(newText);
        } else if (itemId == 1003L) {
            mPresenter.onEmailChanged(newText);
        } else if (itemId == 1004L) {
            mPresenter.onWebsiteChanged(newText);
        } else if (itemId == 1005L) {
            mPresenter.onRadioChanged(newText);
        } else if (itemId == 5L) {
            mPresenter.onDescriptionChanged(newText);
        }
    }

    private void onServiceClick(MarineServices services) {
        mPresenter.onServiceClick(services);
    }

    /**
     * Receives events from the adapter's own relay and passes each one to the presenter method of
     * the same meaning.
     */
    private final MainBlockViewHolder.ChangesListener mMainBlockChangesListener = new MainBlockViewHolder.ChangesListener() {
        @Override
        public void onTitleChanged(String title) {
            mPresenter.onTitleChanged(title);
        }

        @Override
        public void onCoordinatesLockButtonClick() {
            mPresenter.onCoordinatesLockClick();
        }

        @Override
        public void onAcceptCoordinatesButtonClick() {
            mPresenter.onAcceptCoordinatesClick();
        }

        @Override
        public void onCancelCoordinatesButtonClick() {
            mPresenter.onCancelCoordinatesClick();
        }
    };

    private final FooterViewHolder.ButtonClickListener mFooterButtonClickListener = new FooterViewHolder.ButtonClickListener() {
        @Override
        public void onSaveClick() {
            mPresenter.onSaveClick();
        }

        @Override
        public void onCancelClick() {
            mPresenter.onCancelClick();
        }
    };

    @Override
    public void setTitleIsError() {
        // Scrolls to the top, then flags the title on the last created main-block holder; if no
        // such holder exists, the exception is swallowed and no error is shown.
        try {
            mContentView.scrollToPosition(0);
            mAdapter.getLastMainBlockViewHolder().setTitleError(true);
        } catch (Exception ignored) { }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard while the focused view still has a window token, before the views are
        // released.
        android.view.View currentFocus = mContentView.findFocus();
        if (currentFocus != null) {
            hideKeyboard(currentFocus);
        }
        mContentView.removeOnChildAttachStateChangeListener(mContentViewChildAttachStateChangeListener);
        // Detaching the adapter breaks its link to this RecyclerView, since the retained adapter
        // outlives the view.
        mContentView.setAdapter(null);
        mUnbinder.unbind();
    }

    private void hideKeyboard(android.view.View currentFocus) {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    private final RecyclerView.OnChildAttachStateChangeListener mContentViewChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(android.view.View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(android.view.View view) {
            // A focused row scrolling off screen would leave the keyboard open for a field that is
            // no longer visible, so the keyboard is hidden here.
            if (view.hasFocus()) {
                hideKeyboard(view);
            }
        }
    };

    @Override
    public String getTitle(Context context) {
        // Chooses the creation or edit title from the flag that onCreate set from the stored
        // session or the arguments.
        return mIsNewLandmark ? context.getString(R.string.landmark_editor_creation_title) : context.getString(R.string.landmark_editor_edit_title);
    }

    @Subscribe
    public void onLandmarkPhotoAdded(LandmarkPhotoAddedEvent event) {
        // A photo added elsewhere makes the gallery row reload.
        mAdapter.refreshInplaceGallery();
    }

    public void scrollToBottom() {
        // Scrolls to the final row: with 7 rows the position is 6.
        mContentView.scrollToPosition(mAdapter.getItemCount() - 1);
    }
}
