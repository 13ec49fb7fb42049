/*
 * Slides a single message panel in and out of a given LinearLayout. The message is one of three
 * kinds: a landmark trigger with an edit action, an attention-area notice, or an alert with a
 * "don't show again" box. Each show call stores its request in pendingTrigger, so the newest
 * request replaces any older one, and starts it only when the panel is invisible. A request
 * arriving during slide-in cuts the display short. One arriving while the panel is visible waits
 * for it to leave through the ten-minute timeout thread, a rightward fling or the action button.
 * animStatus moves from uninitialized, once the container has a width, to invisible, in, visible
 * and out. Every slide-out informs Callback and then chains to any waiting request.
 */
package me.veldabex.boatpilot.map.trigger;

import android.animation.ValueAnimator;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.helpers.InternalLinkMovementMethod;

public class TriggerDialog {
    /**
     * Length of each slide, and also the delay after which the code treats the slide as finished.
     */
    private final static long ANIM_DURATION = 200L;
    /**
     * 10 × 60 × 1000 = 600000 ms, so a visible panel leaves by itself after ten minutes.
     */
    private final static long VISIBLE_DELAY = 10L * 60L * 1000L;

    /**
     * Marker in trigger text that getHtmlSpanned replaces with a link to the landmark.
     */
    public static final String PLACEHOLDER = "{{landmark}}";

    private enum ShowMode {
        TRIGGER,
        POLYGON,
        ALERT;
    }

    /**
     * Panel states, compared with ==; animStatus starts at ANIM_UNINITIALIZED and show calls start
     * nothing until initContainer sets ANIM_INVISIBLE.
     */
    private int ANIM_UNINITIALIZED = -1;
    private int ANIM_INVISIBLE = 0;
    private int ANIM_IN = 1;
    private int ANIM_VISIBLE = 2;
    private int ANIM_OUT = 3;

    private String editLandmarkId = null;
    private Callback callback;
    private EditLandmarkCallback editLandmarkCallback;
    /**
     * Kept beside pendingTrigger and copied into editLandmarkCallback only when that request is
     * shown, so a queued request never changes what the action button of the panel on screen does.
     */
    private EditLandmarkCallback pendingEditLandmarkCallback = null;
    private LinearLayout container;
    private TextView tvTriggerTitle;
    private TextView tvTriggerText;
    private ShowMode showMode = null;
    private CheckBox cbTriggerDontShowAgain;
    private TextView tvTriggerAction;
    private int animStatus = ANIM_UNINITIALIZED;
    private PendingTrigger pendingTrigger = null;
    private Landmark currentLandmark = null;
    private GestureDetectorCompat gestureDetector;
    private ValueAnimator animator = null;
    private int containerWidth;
    private Thread visibleDelayThread = null;
    /**
     * Set from the checkbox at slide-out and never reset in this class, so once true the matching
     * show call returns early for the life of this object.
     */
    private boolean dontShowAgainPoly = false;
    private boolean dontShowAgainAlert = false;
    private String sAttentionArea;
    private String sAlert;

    public TriggerDialog(LinearLayout contaner, Callback cb) {
        this.container = contaner;
        this.callback = cb;

        // The container, title and text all send touches to the same detector, so a fling on any
        // of them can dismiss the panel.
        container.setOnTouchListener((v, event) -> {
            return gestureDetector.onTouchEvent(event);
        });

        this.tvTriggerTitle = container.findViewById(R.id.tvTriggerTitle);
        tvTriggerTitle.setOnTouchListener((v, event) -> {
            return gestureDetector.onTouchEvent(event);
        });

        this.tvTriggerText = container.findViewById(R.id.tvTriggerText);
        tvTriggerText.setOnTouchListener((v, event) -> {
            return gestureDetector.onTouchEvent(event);
        });
        // The link's value is only logged; a tap always shows currentLandmark, the landmark of the
        // trigger on screen.
        tvTriggerText.setMovementMethod(new InternalLinkMovementMethod(link -> onLinkClicked(link)));

        this.cbTriggerDontShowAgain = container.findViewById(R.id.cbTriggerDontShowAgain);

        this.tvTriggerAction = container.findViewById(R.id.tvTriggerAction);
        View rlTriggerAction = container.findViewById(R.id.rlTriggerAction);
        rlTriggerAction.setOnClickListener(v -> {
            actionClicked();
        });

        sAttentionArea = container.getResources().getString(R.string.attention_area);
        sAlert = container.getResources().getString(R.string.alert_title);

        // A width of 0 means the container has not been laid out yet, so setup waits for the first
        // layout pass to get the real width for the off-screen offset.
        if (container.getWidth() == 0) {
            this.container.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        } else {
            initContainer();
        }
    }

    /**
     * Places the panel fully off-screen to the right (translationX equals its width) and marks it
     * invisible so show calls can start it.
     */
    private void initContainer() {
        this.gestureDetector = new GestureDetectorCompat(container.getContext(), gestureListener);
        this.containerWidth = container.getWidth();
        this.container.setTranslationX(containerWidth);
        this.animStatus = ANIM_INVISIBLE;
    }

    private boolean onLinkClicked(String link) {
        Log.d("app", "Link clicked: " + link);
        try {
            callback.onShowLandmark(currentLandmark);
        } catch (Exception ex) {}
        return true;
    }

    /**
     * In polygon and alert modes editLandmarkCallback is null and the exception from the call is
     * swallowed, so the button only closes the panel.
     */
    private void actionClicked() {
        try {
            editLandmarkCallback.onEditLandmarkAction(editLandmarkId);
        } catch (Exception ex) {}
        // Stops the timeout thread before sliding out so it cannot start a second slide-out later.
        finishVisible();
        startOutAnimation();
    }

    public void showTrigger(Landmark landmark, String title, String text, EditLandmarkCallback edit) {
        pendingEditLandmarkCallback = edit;
        pendingTrigger = new PendingTrigger(landmark, title, text, ShowMode.TRIGGER);
        // In any other state the request just waits in pendingTrigger for the current panel to
        // finish.
        if (animStatus == ANIM_INVISIBLE) {
            startFromPending();
        }
    }

    public void showPolygon(String text) {
        // The same early return guards showAlert with dontShowAgainAlert.
        if (dontShowAgainPoly) { return; }
        pendingEditLandmarkCallback = null;
        pendingTrigger = new PendingTrigger(null, sAttentionArea, text, ShowMode.POLYGON);
        if (animStatus == ANIM_INVISIBLE) {
            startFromPending();
        }
    }

    public void showAlert(String text) {
        if (dontShowAgainAlert) { return; }
        pendingEditLandmarkCallback = null;
        pendingTrigger = new PendingTrigger(null, sAlert, text, ShowMode.ALERT);
        if (animStatus == ANIM_INVISIBLE) {
            startFromPending();
        }
    }

    /**
     * Runs on the UI thread via post and checks pendingTrigger again, since it may already have
     * been taken by then.
     */
    private void startFromPending() {
        container.post(() -> {
            if (pendingTrigger == null) {
                return;
            }
            showMode = pendingTrigger.showMode;
            editLandmarkCallback = pendingEditLandmarkCallback;

            if (pendingTrigger.showMode == ShowMode.TRIGGER) {
                tvTriggerAction.setText(R.string.edit_landmark);
                cbTriggerDontShowAgain.setVisibility(View.GONE);
                currentLandmark = pendingTrigger.landmark;
                // Trigger mode needs a non-null landmark; polygon and alert requests carry none,
                // and currentLandmark keeps its previous value.
                editLandmarkId = pendingTrigger.landmark.getId();
            } else if (pendingTrigger.showMode == ShowMode.POLYGON || pendingTrigger.showMode == ShowMode.ALERT) {
                tvTriggerAction.setText(R.string.close);
                cbTriggerDontShowAgain.setVisibility(View.VISIBLE);
                cbTriggerDontShowAgain.setChecked(false);
            } else {
                return;
            }
            tvTriggerTitle.setText(pendingTrigger.getTitle());
            tvTriggerText.setText(pendingTrigger.getHtmlSpanned());
            // Cleared here so the delayed check below can tell whether a new request came in
            // during the slide-in.
            pendingTrigger = null;

            // Runs from 1 to 0: 1 is off-screen and transparent, 0 is fully in place and opaque.
            animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(ANIM_DURATION);
            animator.setInterpolator(new DecelerateInterpolator(.5f));
            animator.addUpdateListener(animatorUpdateListener);
            animator.start();

            // After the slide-in time, a request that arrived meanwhile sends the panel straight
            // out again; otherwise it is marked visible and the timeout thread starts.
            container.postDelayed(() -> {
                if (pendingTrigger != null) {
                    startOutAnimation();
                } else {
                    animStatus = ANIM_VISIBLE;
                    visibleDelayThread = new Thread(visibleDelay);
                    visibleDelayThread.start();
                }
            }, ANIM_DURATION);
            // Set in the same posted runnable, before the delayed one can run, so show calls
            // during the slide only queue their request.
            animStatus = ANIM_IN;
        });
    }

    /**
     * Slides from 0 to 1 with acceleration, the reverse of the slide-in.
     */
    private void startOutAnimation() {
        container.post(() -> {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(ANIM_DURATION);
            animator.setInterpolator(new AccelerateInterpolator(.5f));
            animator.addUpdateListener(animatorUpdateListener);
            animator.start();

            // After the slide-out it clears the landmark, informs the callback, stores the
            // checkbox for the mode just shown, and then either shows the waiting request or goes
            // back to invisible.
            container.postDelayed(() -> {
                currentLandmark = null;
                try {
                    if (showMode == ShowMode.TRIGGER) {
                        callback.onDismissLandmark();
                    } else {
                        callback.onDismissPolygon();
                    }
                } catch (Exception ex) {}
                if (showMode == ShowMode.POLYGON) {
                    dontShowAgainPoly = cbTriggerDontShowAgain.isChecked();
                }
                if (showMode == ShowMode.ALERT) {
                    dontShowAgainAlert = cbTriggerDontShowAgain.isChecked();
                }
                if (pendingTrigger != null) {
                    startFromPending();
                } else {
                    animStatus = ANIM_INVISIBLE;
                }
            }, ANIM_DURATION);
            animStatus = ANIM_OUT;
        });
    }

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector receive the rest of the gesture, so onFling
            // can fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Fires only for a rightward fling that is over five times faster horizontally than
            // vertically: velocityX 1000 with velocityY 150 gives 750 < 1000 and dismisses, while
            // velocityY 250 gives 1250 and does not.
            if (velocityX > 0 && Math.abs(velocityX) > Math.abs(velocityY * 5)) {
                finishVisible();
                startOutAnimation();
            }
            return false;
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so initContainer runs only for the first layout pass.
            container.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            initContainer();
        };
    };

    private void finishVisible() {
        // A local copy is interrupted while the field is cleared; the interrupt wakes the sleeping
        // thread, whose exception is caught, so no slide-out follows from it.
        Thread delayThread = visibleDelayThread;
        if (null != delayThread) {
            delayThread.interrupt();
            visibleDelayThread = null;
        }
    }

    /**
     * Runs on its own thread. After the delay it starts a slide-out only if the panel is still
     * visible, not if it is already sliding out or showing another message.
     */
    private final Runnable visibleDelay = () -> {
        try {
            Thread.sleep(VISIBLE_DELAY);
            visibleDelayThread = null;
            if (animStatus == ANIM_VISIBLE) {
                startOutAnimation();
            }
        } catch (Exception ex) {}
    };

    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            container.post(() -> {
                float v = (Float) animation.getAnimatedValue();
                // Maps the animated value v to position and opacity: with a width of 400 and v =
                // 0.25, translationX is 100 and alpha 0.75.
                container.setTranslationX(containerWidth * v);
                container.setAlpha(1f - v);

            });
        }
    };

    public interface Callback {
        void onShowLandmark(Landmark landmark);
        void onDismissLandmark();
        void onDismissPolygon();
    }

    public interface EditLandmarkCallback {
        void onEditLandmarkAction(String id);
    }

    /**
     * Immutable record of one show request, held until the panel is free. equals and hashCode
     * compare all four fields and treat nulls as equal to each other.
     */
    private static class PendingTrigger {
        private final Landmark landmark;
        private final String title;
        private final String text;
        private final ShowMode showMode;

        public PendingTrigger(Landmark landmark, String title, String text, ShowMode showMode) {
            this.landmark = landmark;
            this.title = title;
            this.text = text;
            this.showMode = showMode;
        }

        protected boolean canEqual(Object other) {
            return other instanceof PendingTrigger;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PendingTrigger)) return false;
            PendingTrigger other = (PendingTrigger) o;
            // Asks the other side too, so equality stays symmetric if a subclass overrides
            // canEqual.
            if (!other.canEqual((Object) this)) return false;
            Landmark this$landmark = this.landmark;
            Landmark other$landmark = other.landmark;
            if (this$landmark == null ? other$landmark != null : !this$landmark.equals(other$landmark)) return false;
            String this$title = this.title;
            String other$title = other.title;
            if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
            String this$text = this.text;
            String other$text = other.text;
            if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
            ShowMode this$showMode = this.showMode;
            ShowMode other$showMode = other.showMode;
            if (this$showMode == null ? other$showMode != null : !this$showMode.equals(other$showMode)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Landmark $landmark = this.landmark;
            // Each field folds in as result × 59 plus its hash, with 43 standing in for a null
            // field.
            result = result * PRIME + ($landmark == null ? 43 : $landmark.hashCode());
            String $title = this.title;
            result = result * PRIME + ($title == null ? 43 : $title.hashCode());
            String $text = this.text;
            result = result * PRIME + ($text == null ? 43 : $text.hashCode());
            ShowMode $showMode = this.showMode;
            result = result * PRIME + ($showMode == null ? 43 : $showMode.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "TriggerDialog.PendingTrigger(landmark=" + this.getLandmark() + ", title=" + this.getTitle() + ", text=" + this.getText() + ", showMode=" + this.getShowMode() + ")";
        }

        public Landmark getLandmark() {
            return this.landmark;
        }

        public String getTitle() {
            return this.title;
        }

        public String getText() {
            return this.text;
        }

        public ShowMode getShowMode() {
            return this.showMode;
        }

        /**
         * In trigger mode the placeholder becomes an anchor whose href is the landmark id and
         * whose text is its title, parsed as HTML; null text gives an empty result. Other modes
         * return the text as plain, unparsed characters, or empty when null.
         */
        final Spanned getHtmlSpanned() {
            Spanned result = new SpannableString("");
            if (this.showMode == ShowMode.TRIGGER) {
                if (text != null) {
                    String htmlText;
                    String templateText = "<a href=\"" + landmark.getId() + "\">" + landmark.getTitle() + "</a>";
                    htmlText = this.text.replace(PLACEHOLDER, templateText);
                    // Android N added the flags overload of Html.fromHtml; older versions only
                    // have the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        result = Html.fromHtml(htmlText);
                    }
                }
            } else {
                result = new SpannableString(this.text != null ? this.text : "");
            }
            return result;
        }
    }
}
