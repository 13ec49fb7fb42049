/*
 * Shows the editor's footer row. It inflates the footer layout and forwards taps on the save and
 * cancel buttons to the given listener. Each bind only switches the save button on or off from the
 * FooterItem.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import me.veldabex.boatpilot.R;

final class FooterViewHolder extends BaseViewHolder {

    private final View mSaveButton;

    FooterViewHolder(@NonNull ViewGroup parent,
                     @NonNull ButtonClickListener listener) {
        super(createView(parent));

        ButterKnife.bind(this, itemView);

        mSaveButton = itemView.findViewById(R.id.save_button);
        // The listener is captured once here, so a recycled holder keeps reporting to the same
        // listener.
        mSaveButton.setOnClickListener(v -> listener.onSaveClick());

        itemView.findViewById(R.id.cancel_button).setOnClickListener(v -> listener.onCancelClick());
    }

    public void bind(FooterItem item) {
        mSaveButton.setEnabled(item.isSaveButtonEnabled());
    }

    private static View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_landmark_editor_footer, parent, false);
    }

    interface ButtonClickListener {

        void onSaveClick();

        void onCancelClick();

    }
}
