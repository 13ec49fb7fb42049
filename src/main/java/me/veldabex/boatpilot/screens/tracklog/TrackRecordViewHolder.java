/*
 * Holds the four text views of one track log row and fills them from a record, or with dashes when
 * the record is null.
 */
package me.veldabex.boatpilot.screens.tracklog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;

class TrackRecordViewHolder extends RecyclerView.ViewHolder {
    /**
     * Formats timestamps as day.month.year hours:minutes:seconds in the default time zone and
     * locale.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    final TextView tvTs;
    final TextView tvType;
    final TextView tvDayHour;
    final TextView tvValue;

    public TrackRecordViewHolder(View view) {
        super(view);
        tvTs = view.findViewById(R.id.tvTs);
        tvType = view.findViewById(R.id.tvType);
        tvDayHour = view.findViewById(R.id.tvDayHour);
        tvValue = view.findViewById(R.id.tvValue);
    }

    public void bind (TrackRecordEntity trackRecordEntity) {
        // A null record is a placeholder row; dashes keep the row's layout until data arrives.
        if (trackRecordEntity == null) {
            tvTs.setText("----------");
            tvType.setText("----------");
            tvDayHour.setText("----------");
            tvValue.setText("----------");
        } else {
            // Shows the id in brackets before the formatted time, for example "[7] dd.MM.yyyy
            // HH:mm:ss" with real digits.
            tvTs.setText("[" + trackRecordEntity.id + "] " + sdf.format(new Date(trackRecordEntity.ts)));
            tvType.setText(trackRecordEntity.type.name());
            tvDayHour.setText(trackRecordEntity.dayHour);
            // For BOATGOD_GAP the value holds a timestamp, formatted as a date when positive and
            // shown as "-" otherwise.
            if (trackRecordEntity.type == TrackRecordEntity.Type.BOATGOD_GAP) {
                long tsValue = trackRecordEntity.getLongValue();
                if (tsValue > 0) {
                    tvValue.setText(sdf.format(new Date(tsValue)));
                } else {
                    tvValue.setText("-");
                }
            } else {
                tvValue.setText(trackRecordEntity.stringValue());
            }
        }
    }
}
