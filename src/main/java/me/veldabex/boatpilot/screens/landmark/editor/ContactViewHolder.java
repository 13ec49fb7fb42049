/*
 * Editable contact row in the landmark editor. bind fills the icon, text and hint from a
 * ContactItem. Every later change to the text is then reported to the listener together with the
 * bound item. A flag is switched off around bind so text set in code is not reported as a user
 * edit.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import me.veldabex.boatpilot.R;

final class ContactViewHolder extends BaseViewHolder {

    @BindView(R.id.icon)
    ImageView mIcon;
    @BindView(R.id.text)
    EditText mText;

    private final OnItemFieldChangedListener mListener;
    private ContactItem mItem;
    private boolean mListenerEnabled = true;

    ContactViewHolder(@NonNull ViewGroup parent, @NonNull OnItemFieldChangedListener listener) {
        super(createView(parent));
        mListener = listener;
        ButterKnife.bind(this, itemView);

        // Single-line text without suggestions. IME_FLAG_NO_FULLSCREEN stops the keyboard from
        // replacing the screen with its full-screen edit view, and the Done action gets a
        // localized label.
        mText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        final String label = parent.getResources().getString(R.string.done_button);
        mText.setImeActionLabel(label, EditorInfo.IME_ACTION_DONE);
    }

    public void bind(ContactItem item) {
        mListenerEnabled = false;
        // A rebind with the same id leaves the field alone, so text being typed is not reset. For
        // example, binding id 1002 and then id 1002 again with other text keeps the current
        // EditText contents and the first bound item, which is the instance reported with later
        // edits.
        if (mItem == null || mItem.getId() != item.getId()) {
            mItem = item;
            mIcon.setImageResource(item.getIconResId());
            mText.setText(item.getText());
            mText.setHint(item.getHint());
        }
        mListenerEnabled = true;
    }

    private static View createView(@NonNull ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.layout_landmark_editor_contact, parent, false);
    }

    /**
     * Despite its name, this method runs after each text change (AFTER_TEXT_CHANGED) and receives
     * the whole current text.
     */
    @OnTextChanged(callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED,
            value = R.id.text)
    void onBeforeTextChanged(CharSequence s) {
        if (mItem != null && mListenerEnabled) {
            mListener.onItemTextChanged(mItem, s.toString());
        }
    }
}
