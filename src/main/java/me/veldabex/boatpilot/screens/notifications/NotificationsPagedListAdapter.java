/*
 * Paged adapter that creates a NotificationViewHolder for each row, all sharing one click
 * listener, and binds the item at each position. DiffUtil treats two notifications as the same
 * item by id, and as unchanged when their body, title, timestamp, read state and id all match.
 */
package me.veldabex.boatpilot.screens.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Notification;

public class NotificationsPagedListAdapter extends PagedListAdapter<Notification, NotificationViewHolder> {
    private final NotificationViewHolder.OnClickListener clickListener;
    private final LayoutInflater inflater;

    protected NotificationsPagedListAdapter(Context context, NotificationViewHolder.OnClickListener clickListener) {
        super(new DiffUtil.ItemCallback<Notification>() {
            @Override
            public boolean areItemsTheSame(@NonNull Notification note, @NonNull Notification note1) {
                // Ids are compared with ==, so id must be a primitive for this to compare values.
                return note.id == note1.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Notification note, @NonNull Notification note1) {
                // type, lat and lon are not compared, so a change to only those fields does not
                // rebind the row. A change in isNew does, which updates the status marker.
                return Objects.equals(note.body, note1.body)
                        && Objects.equals(note.title, note1.title)
                        && note.ts == note1.ts
                        && note.isNew == note1.isNew
                        && note.id == note1.id;
            }
        });
        this.clickListener = clickListener;
        // One inflater is built from the context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationViewHolder(inflater.inflate(R.layout.item_notification, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        // getItem can return null for a position that is not loaded yet, and bindItem returns
        // early on null.
        holder.bindItem(getItem(position));
    }
}
