/*
 * Turns millisecond values into thumb label text for the range selector with a shared formatter of
 * hour, minute, day, month and two-digit year, and reports a fixed maximum text width from a
 * dimension resource. A value of 0 returns the string formatted once in the constructor instead of
 * formatting again.
 */
package me.veldabex.boatpilot.tracker2.controls;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.widget.rangeselector.ThumbTextMaker;

final class TrackThumbTextMaker implements ThumbTextMaker {

    /**
     * Static, so all instances share it and each constructor sets its time zone again.
     */
    private static final DateFormat FORMATTER = new SimpleDateFormat("HH:mm dd.MM.yy");

    private final float mMaxTextWidth;

    private String mCachedString;
    private int mCachedValue = 0;

    TrackThumbTextMaker(final Context c) {
        mCachedString = FORMATTER.format(new Date(mCachedValue));
        mMaxTextWidth = c.getResources().getDimension(R.dimen.track_filter_date_text_max_width);
        FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public float getTextMaxWidth() {
        return mMaxTextWidth;
    }

    @Override
    public String getText(long value) {
        return value == mCachedValue ? mCachedString : FORMATTER.format(new Date(value));
    }
}
