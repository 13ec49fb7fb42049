/*
 * Common ViewHolder base for the landmark editor. It adds an onRecycled hook that does nothing
 * unless a subclass overrides it.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onRecycled() {
        // nothing to do
    }
}
