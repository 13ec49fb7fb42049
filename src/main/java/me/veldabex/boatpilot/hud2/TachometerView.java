/*
 * Text view that shows an engine rpm value as a number, or shows a localized n/a text when given
 * the -1 sentinel.
 */
package me.veldabex.boatpilot.hud2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import me.veldabex.boatpilot.R;

/**
 * Special implementation of {@link android.widget.TextView}, designed to show tachometer value.
 */
public class TachometerView extends AppCompatTextView  {

    private static final float DEFAULT_ALPHA = 1f;
    private static final float NO_VALUE_ALPHA = 0.3f;

    private final StyleSpan[] mBoldSpans = {new StyleSpan(Typeface.BOLD), new StyleSpan(Typeface.BOLD),
            new StyleSpan(Typeface.BOLD), new StyleSpan(Typeface.BOLD), new StyleSpan(Typeface.BOLD)};
    private final SpannableStringBuilder mStringBuilder = new SpannableStringBuilder();
    private String mRpmSuffix;
    private String mNa;

    public TachometerView(final Context context) {
        super(context);
    }

    public TachometerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TachometerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        mNa = getContext().getString(R.string.n_a);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRpmSuffix=" "+getResources().getString(R.string.rpm);
        // Only an empty text is replaced, so any text set in the layout is kept.
        if(getText().length()==0)
            setRpm(-1); //init value
    }

    public void setRpm(final int rpm) {
        // -1 is the only value treated as missing; every other value, including other negatives,
        // is shown as a plain number.
        if (rpm == -1) {
            // mNa is set only in init, which is called here before use.
            init();
            setText(mNa);
        } else {
            setText(String.valueOf(rpm));
        }
    }
}
