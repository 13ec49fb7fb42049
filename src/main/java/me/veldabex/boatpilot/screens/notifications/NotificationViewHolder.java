/*
 * Shows one notification row with a status marker, type icon, formatted time, title and HTML body.
 * Row taps and link taps in the body both go to one shared click listener. The listeners are set
 * once in the constructor and read the itemBinded field, so they always report the item most
 * recently passed to bindItem.
 */
package me.veldabex.boatpilot.screens.notifications;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Notification;
import me.veldabex.boatpilot.core.helpers.InternalLinkMovementMethod;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT = R.layout.item_notification;

    /**
     * The pattern prints day.month.two-digit-year, a literal "at", then 24-hour time, using the
     * device's default locale.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yy 'at' HH:mm", Locale.getDefault());

    private final ImageView ivStatus;
    private final ImageView ivType;
    private final TextView tvTime;
    private final TextView tvTitle;
    private final TextView tvText;

    /**
     * Last item given to bindItem. It may be null, and click callbacks then receive null.
     */
    private Notification itemBinded;

    public NotificationViewHolder(View itemView, OnClickListener clickListener) {
        super(itemView);
        ivStatus = itemView.findViewById(R.id.ivStatus);
        ivType = itemView.findViewById(R.id.ivType);
        tvTime = itemView.findViewById(R.id.tvTime);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        tvText = itemView.findViewById(R.id.tvText);
        // A tapped link in the body arrives as s and is passed on as clickedLink. Listener
        // exceptions are logged and not rethrown, and the handler returns true even when no
        // listener is set.
        tvText.setMovementMethod(new InternalLinkMovementMethod(s-> {
            if(clickListener != null)
                try {
                    clickListener.onClick(itemBinded, s);
                } catch (Exception e) {
                    Log.d("app", "clickListener", e);
                }
            return true;
        }));
        // A row tap passes a null link, which lets the listener tell a row tap from a link tap.
        itemView.setOnClickListener(v->{
            if(clickListener != null)
                try {
                    clickListener.onClick(itemBinded, null);
                } catch (Exception e) {
                    Log.d("app", "clickListener", e);
                }
        });
    }

    public void bindItem(Notification item) {
        itemBinded = item;
        // For a null item the views keep their previous contents, but itemBinded is still cleared.
        if(item == null) return;
        refreshStatus();
        ivType.setImageResource(item.type.resId);
        tvTime.setText(DATE_FORMAT.format(new Date(item.ts)));
        tvTitle.setText(item.title);
        // On API 24 and above the two-argument fromHtml is used with legacy mode; older versions
        // fall back to the one-argument form.
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(item.body, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(item.body);
        tvText.setText(spanned);
        // The identity check skips the refresh if this holder has since been rebound to another
        // item. Posting to the view runs the refresh on the UI thread.
        item.checkMarkAsRead((i)->{
            if(i == itemBinded)
                ivType.post(this::refreshStatus);
        });
    }

    private void refreshStatus() {
        // GONE removes the marker's space entirely when the item is not new.
        ivStatus.setVisibility(itemBinded.isNew ? View.VISIBLE : View.GONE);
    }

    public interface OnClickListener {
        void onClick(Notification notification, String clickedLink);
    }
}
