/*
 * Lets the user swipe a map row toward the start edge to stop or delete its download, and draws a
 * red label under the row while it moves. getMovementFlags allows the swipe only when the row's
 * map is in one of six download-related statuses. onSwiped restores the row and opens a
 * confirmation dialog. Only the dialog's positive button passes the map id to the delete callback.
 * Dragging to reorder is never enabled.
 */
package me.veldabex.boatpilot.map.sidebar.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;
import me.veldabex.boatpilot.map.sidebar.maps.holder.MapItemViewHolder;

public class MapItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final Context context;
    private final MapsAdapter adapter;
    private final ParameterizedResponse<String> deleteCallback;
    private final int deleteBackColor;

    public MapItemTouchHelperCallback(Context context, MapsAdapter adapter, ParameterizedResponse<String> deleteCallback) {
        this.context = context;
        this.adapter = adapter;
        this.deleteCallback = deleteCallback;
        // Resolved once here so each draw frame reuses the color instead of reading resources
        // again.
        deleteBackColor = context.getResources().getColor(R.color.red);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Log.d("app", "getMovementFlags(...)");
        int swipeFlags = 0;
        if (viewHolder instanceof MapItemViewHolder) {
            final MapItem item = adapter.getItem(viewHolder.getAdapterPosition());
            Log.d("app", "getMovementFlags item: " + item);
            // getItem returns null for a stale position such as -1. That leaves status null and
            // the row unswipeable.
            final MapEntity.Status status = item != null ? item.getMap().status : null;
            if (status == MapEntity.Status.DOWNLOADING
                    || status == MapEntity.Status.SCHEDULED
                    || status == MapEntity.Status.PAUSE
                    || status == MapEntity.Status.UNZIP
                    || status == MapEntity.Status.DOWNLOADED
                    || status == MapEntity.Status.DOWNLOAD_ERROR) {
                swipeFlags = ItemTouchHelper.START;
            }
        }
        // Drag flags are 0, so rows swipe but never move; START is the left edge in left-to-right
        // layouts.
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Log.d("app", "onSwiped(..)");
        if (viewHolder instanceof MapItemViewHolder) {
            int position = viewHolder.getAdapterPosition();
            final MapItem item = adapter.getItem(position);
            Log.d("app", "Swiped item: " + item);
            int titleId = 0;
            int messageId = 0;
            int buttonId = 0;
            final MapEntity.Status status = item.getMap().status;
            // Active downloads get a stop title and button, and paused, unzipping, finished or
            // failed ones a delete title and button. Both share the same message.
            if (status == MapEntity.Status.DOWNLOADING || status == MapEntity.Status.SCHEDULED) {
                titleId = R.string.stop_download_this_map_title;
                messageId = R.string.delete_this_map_message;
                buttonId = R.string.stop;
            } else if (status == MapEntity.Status.PAUSE || status == MapEntity.Status.UNZIP || status == MapEntity.Status.DOWNLOADED || status == MapEntity.Status.DOWNLOAD_ERROR) {
                titleId = R.string.delete_this_map_title;
                messageId = R.string.delete_this_map_message;
                buttonId = R.string.delete;
            }

            // A status outside both groups leaves titleId at 0, so no dialog opens.
            if (titleId != 0) {
                // Rebinding the swiped position brings the row back into view; otherwise
                // ItemTouchHelper leaves it swiped away while the dialog is open.
                adapter.notifyItemChanged(position);
                new AlertDialog
                        .Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(titleId)
                        .setMessage(messageId)
                        .setPositiveButton(buttonId, (dialog, which) -> {
                            Boatpilot.applicationComponent().effects().onClick();
                            try {
                                // Exceptions from the delete callback are discarded, so a failure
                                // never propagates out of the button click.
                                deleteCallback.onComplete(item.getMap().id);
                            } catch (Exception ignore) {
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> Boatpilot.applicationComponent().effects().onClick())
                        .show();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            Paint p = new Paint();
            p.setColor(deleteBackColor);
            // 14sp converted to pixels: with a scaled density of 3 this gives 42 px.
            final int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
            p.setTextSize(textSize);
            final int backgroundWidth = context.getResources().getDimensionPixelOffset(R.dimen.region_delete_width);
            // A fixed strip of width region_delete_width at the row's right edge. It only
            // positions the label and is never filled.
            final RectF back = new RectF(
                    (float) itemView.getRight() - backgroundWidth,
                    (float) itemView.getTop(),
                    (float) itemView.getRight(),
                    (float) itemView.getBottom()
            );
            String text = "";
            if (viewHolder instanceof MapItemViewHolder) {
                try {
                    // Downloading rows read CANCEL and every other status reads DELETE. A lookup
                    // failure leaves the label empty, so nothing is drawn.
                    text = adapter.getItem(viewHolder.getAdapterPosition()).getMap().status == MapEntity.Status.DOWNLOADING
                            ? context.getString(R.string.cancel).toUpperCase()
                            : context.getString(R.string.delete).toUpperCase();
                } catch (Exception ignore) {
                }
            }

            float textWidth = p.measureText(text);
            // Centers the label horizontally and lowers the baseline by a third of the text size
            // so the text sits near the vertical middle. With 42 px text the offset is 14 px,
            // using integer division.
            c.drawText(text, back.centerX() - (textWidth / 2f), back.centerY() + (textSize / 3), p);
        }
        // super applies the swipe offset to the row, which then covers the label except where it
        // has slid aside.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
