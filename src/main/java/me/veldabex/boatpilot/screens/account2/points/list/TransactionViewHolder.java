/*
 * Shows one points transaction: text fields are copied from the item, then the title colour,
 * status colour and icon are picked from the transaction's type and status. The type chooses the
 * accrual or write-off branch and the status chooses within it; a declined transaction looks the
 * same for both types.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.TransactionStatus;
import me.veldabex.boatpilot.core.domain.entity.TransactionType;
import me.veldabex.boatpilot.screens.account2.points.entity.TransactionItem;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class TransactionViewHolder extends SimpleViewHolder {

    @BindView(R.id.title)
    TextView mTitleTextView;

    @BindView(R.id.status)
    TextView mStatusTextView;

    @BindView(R.id.description)
    TextView mDescriptionTextView;

    @BindView(R.id.time)
    TextView mTimeTextView;

    @BindView(R.id.icon)
    AppCompatImageView mIconView;

    public TransactionViewHolder(@NonNull ViewGroup parent) {
        super(R.layout.layout_transaction, parent);
        ButterKnife.bind(this, itemView);
    }

    public void bind(@NonNull TransactionItem item) {
        mTitleTextView.setText(item.getTitle());
        mStatusTextView.setText(item.getStatusText());
        mDescriptionTextView.setText(item.getDescription());
        mTimeTextView.setText(item.getDate());

        final TransactionStatus status = item.getStatus();
        final TransactionType type = item.getTransactionType();

        @ColorRes int statusColor;

        @ColorRes int titleColor;

        @DrawableRes int iconResId;

        // Every type other than ACCRUAL takes the write-off branch.
        if (type == TransactionType.ACCRUAL) {
            titleColor = R.color.transaction_title_accrual;

            // Statuses other than DECLINED and CONFIRMED, null included, fall to the pending look;
            // for example ACCRUAL with CONFIRMED gives the accrual title colour, the ok status
            // colour and the confirmed accrual icon.
            if (status == TransactionStatus.DECLINED) {
                statusColor = R.color.transaction_status_rejected;
                iconResId = R.drawable.ic_declined;
            } else if (status == TransactionStatus.CONFIRMED) {
                statusColor = R.color.transaction_status_accrual_ok;
                iconResId = R.drawable.ic_accrual_confirmed;
            } else {
                statusColor = R.color.transaction_status_accrual_default;
                iconResId = R.drawable.ic_accrual_pending;
            }
        } else {
            titleColor = R.color.transaction_title_writeoff;

            if (status == TransactionStatus.DECLINED) {
                statusColor = R.color.transaction_status_rejected;
                iconResId = R.drawable.ic_declined;
            } else if (status == TransactionStatus.CONFIRMED) {
                // For write-offs the confirmed and pending states share a status colour and differ
                // only in icon.
                statusColor = R.color.transaction_status_writeoff_default;
                iconResId = R.drawable.ic_writeoff_confirmed;
            } else {
                statusColor = R.color.transaction_status_writeoff_default;
                iconResId = R.drawable.ic_writeoff_pending;
            }
        }

        // The ids chosen above are colour resource ids, not colours, so they are resolved against
        // the view's context here; all three are set on every bind so a recycled row never keeps
        // the previous transaction's look.
        final Context context = itemView.getContext();
        mTitleTextView.setTextColor(ContextCompat.getColor(context, titleColor));
        mStatusTextView.setTextColor(ContextCompat.getColor(context, statusColor));
        mIconView.setImageResource(iconResId);
    }
}
