/*
 * Multi-line description editor row. bind puts the item's text into the EditText, and a
 * TextWatcher reports every change to the listener together with the bound item. As in the contact
 * row, a flag is cleared during bind so text set in code is not reported. Rebinding an item with
 * the same id leaves the field alone, so typing is not reset.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;

import me.veldabex.boatpilot.R;

final class DescriptionViewHolder extends BaseViewHolder {

    private final EditText mEditText;
    private DescriptionItem mItem;
    private boolean mListenerEnabled = true;

    DescriptionViewHolder(@NonNull ViewGroup parent, @NonNull OnItemFieldChangedListener listener) {
        super(createView(parent));
        mEditText = itemView.findViewById(R.id.text);
        // Multi-line input with Done as the IME action. Unlike the contact row,
        // IME_FLAG_NO_FULLSCREEN is not set, so the keyboard may use its full-screen edit view.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                                          InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        final String label = parent.getResources().getString(R.string.done_button);
        mEditText.setImeActionLabel(label, EditorInfo.IME_ACTION_DONE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is reported before the first bind. Each report passes the whole text,
                // not only the changed span.
                if (mItem != null && mListenerEnabled) {
                    listener.onItemTextChanged(mItem, s.toString());
                }
            }
        });
    }

    private static View createView(@NonNull ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.layout_landmark_editor_description, parent, false);
    }

    public void bind(DescriptionItem item) {
        mListenerEnabled = false;
        // Example: binding id 5 twice keeps the first DescriptionItem and the user's text; only a
        // different id replaces both.
        if (mItem == null || mItem.getId() != item.getId()) {
            mItem = item;
            mEditText.setText(item.getText());
        }
        mListenerEnabled = true;
    }
}
