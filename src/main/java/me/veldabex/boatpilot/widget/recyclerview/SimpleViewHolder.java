/*
 * View holder with no fields of its own. The layout constructor inflates with the parent's context
 * but does not attach the view, because RecyclerView adds item views itself.
 */
package me.veldabex.boatpilot.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(@LayoutRes int layoutId, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
