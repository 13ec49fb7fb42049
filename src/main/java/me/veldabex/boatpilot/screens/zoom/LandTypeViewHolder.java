/*
 * Bare RecyclerView holder that only wraps the given item view, with no fields or binding of its
 * own.
 */
package me.veldabex.boatpilot.screens.zoom;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LandTypeViewHolder extends RecyclerView.ViewHolder  {

    public LandTypeViewHolder(View v) {
        super(v);
    }
}
