/*
 * A compact control for choosing a time interval of recorded tracks on a RangeSelector, with
 * buttons to pick dates, save the interval and start or stop playback. Time bounds come from
 * TracksDbHelperCln, optionally narrowed to one track or replaced by a date-range picker choice,
 * and flow through updateTimeBounds into the selector's window and selection and through
 * updateLabels into the date text. Selector callbacks and button clicks are forwarded to one
 * OnTrackIntervalChanged listener, which stays null until set, so every forward checks it first.
 * Play state is set from outside; the view picks its own background and hides itself when narrower
 * than minWidth.
 */
package me.veldabex.boatpilot.tracker2.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.core.helpers.Utils;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.widget.rangeselector.RangeSelector;

public class TrackIntervalView extends ConstraintLayout {

    @BindView(R.id.rlPLayStop)
    RelativeLayout rlPLayStop;
    @BindView(R.id.ivPlayStop)
    ImageView ivPlayStop;
    @BindView(R.id.clDatePicker)
    ConstraintLayout clDatePicker;
    @BindView(R.id.clSave)
    ConstraintLayout clSave;
    @BindView(R.id.tvDates)
    TextView tvDates;
    @BindView(R.id.rangeSelector)
    RangeSelector mRangeSelector;
    /**
     * Widths below this get the plain background; at or above it, the rounded one.
     */
    @BindDimen(R.dimen.track_filter_min_width_for_spacing)
    float minWidthForSpacing;
    /**
     * Width below which the view hides itself as INVISIBLE; see changeVisibilityIfNeeded.
     */
    @BindDimen(R.dimen.track_filter_min_width)
    float minWidth;

    public static final String RANGE_DATE_FORMAT = "dd.MM.yy";

    private static final double WINDOW_INCREMENT_FRACTION = 0.1;

    /**
     * Initial window range given to the selector in init, before the stored bounds replace it.
     */
    private static final long ABSOLUTE_MIN_VALUE = 946684800000L; // Year 2000
    private static final long ABSOLUTE_MAX_VALUE = 4102401600000L;
    private static final long MIN_WINDOW_SIZE = 1000; // 1 second

    private final Date mLabelsDate = new Date();

    /**
     * Drawable id last applied; it starts at 0, so the first onSizeChanged always sets a
     * background.
     */
    private int mCurrentBackground;

    private OnTrackIntervalChanged trackIntervalChangedListener;

    @Inject
    Effects effects;

    /**
     * Start and end millis of the current interval, read by the label, the date picker preset and
     * updateTimeBounds; if the pair or a value is null, unboxing throws and the catch blocks below
     * absorb it.
     */
    private Pair<Long, Long> timeBounds;

    /**
     * isTrackPlaying drives the play/stop icon and which action the button takes; isAlwaysPlaying
     * only keeps the selector in playing mode.
     */
    private boolean isTrackPlaying = false;
    private boolean isAlwaysPlaying = false;

    /**
     * Every constructor ends here, so init runs once per instance.
     */
    public TrackIntervalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAlwaysPlaying(boolean playing) {
        this.isAlwaysPlaying = playing;
        updatePlayingState();
    }

    /**
     * The change is posted to the view's message queue, so it runs on the UI thread after pending
     * work, and it resets the selector's progress to 0 of 0 each time.
     */
    public void setTrackPlaying(boolean playing) {
        ivPlayStop.post(() -> {
            this.isTrackPlaying = playing;
            mRangeSelector.setPlayingProgress(0, 0);
            updatePlayingState();
        });
    }

    /**
     * The icon follows isTrackPlaying alone, while the selector shows playing mode when either
     * flag is set.
     */
    private void updatePlayingState() {
        ivPlayStop.setImageResource(isTrackPlaying ? R.drawable.ic_tracker_stop: R.drawable.ic_tracker_play);
        mRangeSelector.setPlaying(isTrackPlaying || isAlwaysPlaying);
    }

    public void setTrackPlayingProgress(long positionCurrent, long positionTotal) {
        mRangeSelector.setPlayingProgress(positionCurrent, positionTotal);
    }

    public TrackIntervalView(Context context) {
        this(context, null);
    }

    public TrackIntervalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Picks the background from the new width and reapplies it only when it differs from the
     * current one, then lets the width decide visibility.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        int newBackground;

        if (w < minWidthForSpacing) {
            newBackground = R.drawable.bg_track_filter;
        } else {
            newBackground = R.drawable.bg_track_filter_rounded;
        }

        if (newBackground != mCurrentBackground) {
            mCurrentBackground = newBackground;
            setBackgroundResource(mCurrentBackground);
        }

        changeVisibilityIfNeeded(w);
    }

    /**
     * Order matters: the layout must be inflated before ButterKnife looks up its children, and
     * fields and effects must be bound before the selector is configured and its listeners point
     * back at this view.
     */
    private void init() {
        inflate(getContext(), R.layout.view_track_filter, this);

        int p = (int)getResources().getDimension(R.dimen.track_filter_padding);
        setPadding(p, p, p, p);

        ButterKnife.bind(this, this);
        Boatpilot.applicationComponent().inject(this);

        mRangeSelector.setThumbTextMaker(
                new TrackThumbTextMaker(getContext())
        );

        mRangeSelector.setWindowRange(
                ABSOLUTE_MIN_VALUE,
                ABSOLUTE_MAX_VALUE,
                MIN_WINDOW_SIZE
        );
        mRangeSelector.setOnWindowRangeChangedListener(this::updateLabels);
        mRangeSelector.setOnSelectedRangeChangedListener(this::updateRange);
        mRangeSelector.setPlayerPositionChangedListener(this::playerPositionChange);
        timeBounds = TracksDbHelperCln.getInstance().getTrackingTimeBounds();
        updateTimeBounds();
        // The listener is still null during construction, so nothing is forwarded; the catch
        // absorbs the exception a null bound raises.
        try {
            updateRange(timeBounds.first, timeBounds.second);
        } catch (Exception nf) {
            // nothing to do here
        }
    }

    /**
     * Reloads the stored bounds inside the block given to Utils.newThread and intersects them with
     * the track's start and end: stored 100..500 and a track 200..900 give 200..500. A null track
     * keeps the stored bounds; a failed intersection is logged and leaves the pair as loaded.
     */
    public void setTimeBoundsFromTrack(TrackSaveEntity track) {
        Utils.newThread(() -> {
            timeBounds = TracksDbHelperCln.getInstance().getTrackingTimeBounds();
            if (track != null) {
                try {
                    timeBounds = new Pair<>(
                            Math.max(timeBounds.first, track.timeStart),
                            Math.min(timeBounds.second, track.timeEnd)
                    );
                } catch (Exception ex) {
                    Log.d("app", "setTimeBoundsFromTrack", ex);
                }
            }

            // The selector and labels change through posted work, then the new interval is sent
            // straight to the listener.
            updateTimeBounds();
            try {
                updateRange(timeBounds.first, timeBounds.second);
            } catch (Exception nf) {
                // nothing to do here
            }
        });
    }

    /**
     * Runs on the selector's message queue. The selector is reset, then its window, allowed window
     * range and selection all get the same bounds, so the whole interval is selected; any failure,
     * such as a null bound, shows "?" in the label.
     */
    private void updateTimeBounds() {
        mRangeSelector.post(() -> {
            try {
                final long start = timeBounds.first.longValue();
                final long end = timeBounds.second.longValue();

                mRangeSelector.reset();
                mRangeSelector.setWindow(start, end);
                mRangeSelector.setWindowRange(start, end, MIN_WINDOW_SIZE);
                mRangeSelector.setSelectedRange(start, end);

                updateLabels(mRangeSelector.getWindowMinValue(), mRangeSelector.getWindowMaxValue());
            } catch (Exception ex) {
                Log.d("app", "updateTimeBounds", ex);
                updateLabels(0, 0);
            }
        });
    }

    /**
     * from and to only choose the 0-to-0 case, which shows "?"; otherwise the text is the first
     * and last day of timeBounds in UTC with RANGE_DATE_FORMAT, joined by a hyphen, using a new
     * formatter on each call.
     */
    private void updateLabels(long from, long to) {
        Log.d("app", "updateLabels(" + from + ", " + to + ")");
        tvDates.post(() -> {
            if (from == 0 && to == 0) {
                tvDates.setText("?");
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(RANGE_DATE_FORMAT);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Log.d("app", "updateLabels timeBounds.first = " + dateFormat.format(new Date(timeBounds.first)) + ", second = " + dateFormat.format(new Date(timeBounds.second)));
                tvDates.setText(
                        dateFormat.format(new Date(timeBounds.first)) + "-" +
                        dateFormat.format(new Date(timeBounds.second))
                );
                mLabelsDate.setTime(from);
                mLabelsDate.setTime(to);
            }
        });
    }

    /**
     * Called by the selector when its selection moves and after bounds reload; wraps the millis in
     * Dates for the listener.
     */
    void updateRange(long startValue, long endValue) {
        if (trackIntervalChangedListener != null) {
            trackIntervalChangedListener.updateInterval(new Date(startValue), new Date(endValue));
        }
    }

    /**
     * Forwards the selector's player position, current out of max, to the listener's onRewind.
     */
    void playerPositionChange(long current, long max) {
        if (trackIntervalChangedListener != null) {
            trackIntervalChangedListener.onRewind(current, max);
        }
    }

    /**
     * True once a caller hides the view; while set, width changes never show it again. Only the
     * view hiding itself for being too narrow clears it.
     */
    private boolean visibilityChangedExternally;

    /**
     * Hiding marks the view as hidden from outside. Showing re-checks the width and reloads the
     * bounds into the selector.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            visibilityChangedExternally = true;
            super.setVisibility(visibility);
        } else {
            final int oldVisibility = getVisibility();
            super.setVisibility(visibility);
            final int newSize = getWidth();

            // on attached  without bounds 8->0 - no 4 needed
            if (oldVisibility != View.GONE || newSize > 0) {
                // Coming from GONE with width 0 means no layout yet, so the check is skipped to
                // stop a zero width from hiding the view at once.
                changeVisibilityIfNeeded(newSize);
            }
            updateTimeBounds();
        }
    }

    /**
     * Uses super.setVisibility so the override does not set visibilityChangedExternally. A visible
     * view narrower than minWidth becomes INVISIBLE; a hidden view wider than minWidth reappears
     * unless a caller hid it; a width exactly equal to minWidth changes nothing.
     */
    private void changeVisibilityIfNeeded(int newSize) {
        final int v = getVisibility();
        if (v == View.VISIBLE && newSize < minWidth) {
            visibilityChangedExternally = false;
            super.setVisibility(View.INVISIBLE);
        } else if (!visibilityChangedExternally && v != View.VISIBLE && newSize > minWidth) {
            super.setVisibility(View.VISIBLE);
        }
    }

    public void setTrackIntervalChangedListener(final OnTrackIntervalChanged trackIntervalChangedListener) {
        this.trackIntervalChangedListener = trackIntervalChangedListener;
    }

    /**
     * Re-sends the current selection to the listener without waiting for the selector to move.
     */
    public void forceIntervalUpdate() {
        if (trackIntervalChangedListener != null) {
            trackIntervalChangedListener.updateInterval(
                    new Date(mRangeSelector.getSelectedMinValue()),
                    new Date(mRangeSelector.getSelectedMaxValue())
            );
        }
    }

    /**
     * Each call wraps the selector's current minimum in a new Date; getEnd does the same with the
     * maximum.
     */
    public Date getStart() {
        return new Date(mRangeSelector.getSelectedMinValue());
    }

    public Date getEnd() {
        return new Date(mRangeSelector.getSelectedMaxValue());
    }

    /**
     * The click effect plays even without a listener, then the selected interval is handed over.
     */
    @OnClick(R.id.clSave)
    void onSaveClick() {
        effects.onClick();
        if (trackIntervalChangedListener != null) {
            trackIntervalChangedListener.onSave(
                    new Date(mRangeSelector.getSelectedMinValue()),
                    new Date(mRangeSelector.getSelectedMaxValue())
            );
        }
    }

    /**
     * Opens a calendar date-range picker preset to timeBounds; getContext must be a
     * FragmentActivity for the cast used to show it. Confirming replaces timeBounds and reloads
     * the selector but does not call the listener directly.
     */
    @OnClick(R.id.clDatePicker)
    void onSelectDateClick() {
        final MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder
                .dateRangePicker();
        builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR);
        builder.setSelection(new Pair<>(timeBounds.first, timeBounds.second));
        final MaterialDatePicker picker = builder.build();
        picker.addOnPositiveButtonClickListener(o -> {
            // For a returned end E the new end is E + 86,400,000 - 1; for E = 0 that gives
            // 86,399,999.
            final Pair<Long, Long> selection = (Pair<Long, Long>) picker.getSelection();
            // The end day is included up to its last millisecond.
            timeBounds = new Pair<>(selection.first, selection.second + TimeUnit.DAYS.toMillis(1) - 1);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Log.d("app", "onSelectDateClick timeBounds.first = " + timeBounds.first + " / " + dateFormat.format(new Date(timeBounds.first)) + ", second = " + timeBounds.second + " / " + dateFormat.format(new Date(timeBounds.second)));
            updateTimeBounds();
        });
        picker.show(((FragmentActivity)getContext()).getSupportFragmentManager(), picker.toString());
    }

    /**
     * isTrackPlaying is not flipped here; only setTrackPlaying changes it. Stopping clears the
     * progress and posts an invalidate so the selector redraws; playing sends the selected
     * interval. Without a listener nothing happens.
     */
    @OnClick(R.id.rlPLayStop)
    void onPlayStopClick() {
        if (trackIntervalChangedListener != null) {
            if (isTrackPlaying) {
                trackIntervalChangedListener.onStop();
                mRangeSelector.setPlayingProgress(0, 0);
                post(mRangeSelector::invalidate);
            } else {
                trackIntervalChangedListener.onPlay(getStart(), getEnd());
            }
        }
    }

    public void setBusy(boolean busy) {
        mRangeSelector.setBusy(busy);
    }

    /**
     * Callbacks through which the view reports selection changes, save, play, stop and player
     * position moves.
     */
    public interface OnTrackIntervalChanged {
        void updateInterval(Date start, Date end);
        void onSave(Date start, Date end);
        void onPlay(Date start, Date end);
        void onStop();
        void onRewind(long current, long max);
    }
}
