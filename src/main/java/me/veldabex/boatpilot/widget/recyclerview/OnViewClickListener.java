/*
 * Callback that hands the clicked row's view holder, typed as VH, to the listener.
 */
package me.veldabex.boatpilot.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public interface OnViewClickListener<VH extends RecyclerView.ViewHolder> {
    void onViewClick(VH holder);
}
