/*
 * Shows a tutorial as a series of full-screen images chosen by a scenario number stored in the
 * fragment arguments. The static factories set that number. onCreate injects dependencies and
 * loadScenario picks the image array, so a fragment built another way throws. Each tap on the root
 * view advances mStepIndex and cross-fades to the next image. A tap past the last image, or the
 * skip button, sends an analytics event and goes back through the router. A layout listener scales
 * the skip button text to the image width.
 */
package me.veldabex.boatpilot.screens.tutorial;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import javax.inject.Inject;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.helpers.Impossibru;
import me.veldabex.boatpilot.di.ActivityComponentSupplier;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.router.MainRouter;

public class TutorialFragment extends Fragment {

    private static final String SCENARIO_KEY = "scenario";

    private static final int ADD_LANDMARK_SCENARIO = 0;
    private static final int EDIT_LANDMARK_SCENARIO = 1;
    private static final int DOWNLOAD_MAP_SCENARIO = 2;
    private static final int CREATE_ROUTE_SCENARIO = 3;

    /**
     * Cross-fade length in milliseconds.
     */
    private static final int CROSS_FADE_DURATION = 400;


    @BindView(R.id.image)
    ImageView mImageView;

    @BindView(R.id.skip_button)
    Button mSkipButton;

    @Inject
    Effects mEffects;
    @Inject
    MainRouter mRouter;

    private int[] mScenarioImages;
    /**
     * Index into mScenarioImages; it starts at 0 and only increases.
     */
    private int mStepIndex;

    private Unbinder mUnbinder;

    public TutorialFragment() {
        // A retained fragment keeps the same instance when the activity is recreated, so the step
        // index and image array carry over without onCreate running again.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ActivityComponentSupplier) getActivity()).getActivityComponent().inject(this);
        loadScenario();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.requestApplyInsets(view);
        mUnbinder = ButterKnife.bind(this, view);
        // The whole root view acts as the tap target for advancing slides.
        view.setOnClickListener((v) -> {
            mEffects.onClick();
            toNextSlide();
        });

        // Captures the unscaled text size in pixels so the layout listener always scales from this
        // base; scaling the current size would compound on every width change.
        mOriginalSkipButtonTextSize = mSkipButton.getTextSize();
        mImageView.addOnLayoutChangeListener(mImageViewLayoutChangeListener);

        // Shows the current step, so a recreated view resumes at the same slide instead of the
        // first one.
        showImage(mScenarioImages[mStepIndex]);
    }

    private void showImage(int imageResId) {
        Drawable newDrawable = ContextCompat.getDrawable(getContext(), imageResId);
        Drawable currentDrawable = mImageView.getDrawable();
        // When a fade already ran, its second layer is the image on screen, so it becomes the
        // start of the next fade and transitions do not nest inside each other.
        if (currentDrawable instanceof TransitionDrawable) {
            currentDrawable = ((TransitionDrawable) currentDrawable).getDrawable(1);
        }
        // The first image has nothing to fade from and is set directly.
        if (currentDrawable == null) {
            mImageView.setImageDrawable(newDrawable);
        } else {
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {currentDrawable, newDrawable});
            transitionDrawable.setCrossFadeEnabled(true);
            mImageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(CROSS_FADE_DURATION);
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before unbinding, because it touches mSkipButton, which unbind
        // clears.
        mImageView.removeOnLayoutChangeListener(mImageViewLayoutChangeListener);
        mUnbinder.unbind();
        super.onDestroyView();
    }

    private void toNextSlide() {
        // For a two-image scenario, the first tap moves to step 1 and the second tap reports
        // completion and leaves.
        if (mStepIndex < mScenarioImages.length - 1) {
            showImage(mScenarioImages[++mStepIndex]);
        } else {
            FBA.event("tutorial", "scenario", "" + getArguments().getInt(SCENARIO_KEY, -1), "result", "completed");
            dismiss();
        }
    }

    @OnClick(R.id.skip_button)
    void onTutorialButtonClick() {
        // A skip event also records the step index the user had reached.
        FBA.event("tutorial", "scenario", "" + getArguments().getInt(SCENARIO_KEY, -1), "result", "skipped", "" + mStepIndex);
        mEffects.onClick();
        dismiss();
    }

    private void dismiss() {
        mRouter.back();
    }

    private void loadScenario() {
        Bundle args = getArguments();
        // Missing arguments throw IllegalStateException; a scenario number not handled by the
        // switch throws Impossibru.
        if (args == null || !args.containsKey(SCENARIO_KEY)) {
            throw new IllegalStateException("Scenario not defined. Use factory methods to create fragment");
        }

        switch (args.getInt(SCENARIO_KEY)) {
            case ADD_LANDMARK_SCENARIO:
                mScenarioImages = TutorialScenario.ADD_LANDMARK_SCENARIO_IMAGES;
                break;
            case EDIT_LANDMARK_SCENARIO:
                mScenarioImages = TutorialScenario.EDIT_LANDMARK_SCENARIO_IMAGES;
                break;
            case DOWNLOAD_MAP_SCENARIO:
                mScenarioImages = TutorialScenario.DOWNLOAD_MAP_SCENARIO_IMAGES;
                break;
            case CREATE_ROUTE_SCENARIO:
                mScenarioImages = TutorialScenario.CREATE_ROUTE_SCENARIO_IMAGES;
                break;
            default:
                throw new Impossibru();
        }
    }

    public static TutorialFragment createWithAddLandmarkScenario() {
        return createWithScenario(ADD_LANDMARK_SCENARIO);
    }

    public static TutorialFragment createWithEditLandmarkScenario() {
        return createWithScenario(EDIT_LANDMARK_SCENARIO);
    }

    public static TutorialFragment createWithDownloadMapScenario() {
        return createWithScenario(DOWNLOAD_MAP_SCENARIO);
    }

    public static TutorialFragment createWithCreateRouteScenario() {
        return createWithScenario(CREATE_ROUTE_SCENARIO);
    }

    private static TutorialFragment createWithScenario(int scenario) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(SCENARIO_KEY, scenario);
        fragment.setArguments(args);
        return fragment;
    }

    // Scales the skip button text with the image width
    private final View.OnLayoutChangeListener mImageViewLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        // Text size follows the width ratio. For example, at density 2 a width of 960 px is 480
        // dp, giving a ratio of 480 / 960 = 0.5 and half the original text size.
        int newWidth = right - left;
        // Layout changes that keep the width, such as height-only changes, leave the text as it
        // is.
        if (oldRight - oldLeft == newWidth) {
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float newWidthDp = newWidth / displayMetrics.density;
        float ratio = newWidthDp / TutorialScenario.IMAGE_WIDTH_DP;
        float newTextSize = this.mOriginalSkipButtonTextSize * ratio;
        mSkipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    };

    /**
     * Base text size in pixels, set in onViewCreated before the listener is attached.
     */
    private float mOriginalSkipButtonTextSize;
}
