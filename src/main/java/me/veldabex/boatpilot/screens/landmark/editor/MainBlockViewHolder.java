/*
 * Shows the editor's main block, an editable title plus coordinates with lock, accept and cancel
 * buttons, and reports user actions through ChangesListener. The constructor inflates the layout
 * and binds the views; bind() then pushes a MainBlockItem into them with the listener detached, so
 * only real user input reaches the listener. setTitleError toggles an error look on the title
 * field.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import me.veldabex.boatpilot.R;

final class MainBlockViewHolder extends BaseViewHolder {

    @SuppressWarnings("PointlessArithmeticExpression")
    private static final float NORMAL_ALPHA = 1f * 1f;

    @SuppressWarnings("PointlessArithmeticExpression")
    private static final float INACTIVE_ALPHA = 0.5f * 1f;

    /**
     * Set to null during bind(); every callback checks it, which is how programmatic updates stay
     * silent.
     */
    private ChangesListener mListener;
    private MainBlockItem mItem;
    /**
     * Last error state applied, letting setTitleError skip repeated calls with the same value.
     */
    private boolean lastTitleError = false;

    @BindView(R.id.title)
    EditText mTitle;

    @BindView(R.id.coordinates)
    TextView mCoordinates;

    @BindView(R.id.coordinates_button)
    ImageButton mCoordinatesButton;

    @BindView(R.id.accept_coordinates_button)
    ImageButton mAcceptCoordinatesButton;

    @BindView(R.id.cancel_coordinates_button)
    ImageButton mCancelCoordinatesButton;

    MainBlockViewHolder(ViewGroup parent, ChangesListener listener) {
        // The layout is inflated against the parent for layout parameters but not attached to it.
        super(createView(parent));

        mListener = listener;
        // Must run before the title is configured below, since it fills mTitle and the other view
        // fields.
        ButterKnife.bind(this, itemView);

        // Plain text without suggestions, with a Done action and no full-screen editor in
        // landscape.
        mTitle.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mTitle.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        final Resources resources = parent.getResources();
        final String actionLabel = resources.getString(R.string.done_button);
        mTitle.setImeActionLabel(actionLabel, EditorInfo.IME_ACTION_DONE);
    }

    public void bind(MainBlockItem item) {
        // Detach the listener so programmatic updates are not reported as user edits
        final ChangesListener listener = mListener;
        mListener = null;

        // The title is only replaced when an item with a different id arrives, so rebinding the
        // same landmark keeps what the user is typing and the cursor position.
        if (mItem == null || mItem.getId() != item.getId()) {
            mTitle.setText(item.getTitle());
        }

        mCoordinates.setText(item.getCoordinates());

        // Locked shows only the lock button; unlocked hides it and shows accept and cancel
        // instead.
        mCoordinatesButton.setVisibility(
                item.isCoordinatesLocked() ? View.VISIBLE : View.GONE);
        mAcceptCoordinatesButton.setVisibility(
                item.isCoordinatesLocked() ? View.GONE : View.VISIBLE);
        mCancelCoordinatesButton.setVisibility(
                item.isCoordinatesLocked() ? View.GONE : View.VISIBLE);

        mItem = item;
        // Restored last, so the setText call above triggers the text watcher while no listener is
        // set.
        mListener = listener;
    }

    @OnClick(R.id.coordinates_button)
    void onCoordinatesButtonClick() {
        if (mListener != null) {
            mListener.onCoordinatesLockButtonClick();
        }
    }

    @OnClick(R.id.accept_coordinates_button)
    void onAcceptCoordinatesButton() {
        if (mListener != null) {
            mListener.onAcceptCoordinatesButtonClick();
        }
    }

    @OnClick(R.id.cancel_coordinates_button)
    void onCancelCoordinatesButton() {
        if (mListener != null) {
            mListener.onCancelCoordinatesButtonClick();
        }
    }

    @OnTextChanged(value = R.id.title, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onBeforeTextChanged(CharSequence text) {
        // Typing clears any title error; text set in bind() does not, because the listener is null
        // then.
        if (mListener != null) {
            mListener.onTitleChanged(text.toString());
            setTitleError(false);
        }
    }

    public void setTitleError(boolean hasError) {
        if (hasError == lastTitleError) return;
        lastTitleError = hasError;

        final Resources resources = mTitle.getContext().getResources();
        // Background 0 is fully transparent, which removes the error tint.
        int background = hasError
                ? resources.getColor(R.color.common_error_field_background)
                : 0;
        mTitle.setBackgroundColor(background);
        mTitle.setError(hasError ? "Incorrect value" : null);
        // Focus moves to the title only when an error is shown, not when it is cleared.
        if (hasError) {
            mTitle.requestFocus();
        }
    }

    private static View createView(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.layout_landmark_editor_main_block, parent, false);
    }

    interface ChangesListener {
        void onTitleChanged(String newTitle);

        void onCoordinatesLockButtonClick();

        void onAcceptCoordinatesButtonClick();

        void onCancelCoordinatesButtonClick();
    }
}
