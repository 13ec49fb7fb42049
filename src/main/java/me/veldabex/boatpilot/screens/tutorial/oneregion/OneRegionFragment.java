/*
 * Shows a tutorial overlay screen whose tutorial button pulses in opacity. Either of its two
 * buttons records the show through OneRegionHelper and pops the screen through the router, and the
 * tutorial button then also opens the map download tutorial. Dependencies are injected in onCreate
 * from the host activity's component, views are bound in onViewCreated, and the pulse animation
 * built there runs from onStart until onStop. The animator and the bindings are released in
 * onDestroyView, so both are rebuilt whenever the view is recreated.
 */
package me.veldabex.boatpilot.screens.tutorial.oneregion;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import javax.inject.Inject;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.di.ActivityComponentSupplier;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.router.MainRouter;

public final class OneRegionFragment extends Fragment {

  private static final int ANIMATION_DURATION_MS = 500;
  private static final float DEFAULT_ALPHA = 1.0f;
  private static final float ANIMATION_MIN_ALPHA = 0.5f;

  @Inject
  MainRouter mRouter;
  @Inject
  Effects mEffects;

  @BindView(R.id.tutorial_button)
  View mTutorialButton;

  private Unbinder mUnbinder;
  private ObjectAnimator mAnimator;

  public OneRegionFragment() {
    // A retained instance keeps this fragment object across activity recreation, so the fields
    // injected in onCreate stay set while the view is rebuilt.
    setRetainInstance(true);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ((ActivityComponentSupplier) getActivity()).getActivityComponent().inject(this);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tutorial_one_region, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ViewCompat.requestApplyInsets(view);
    mUnbinder = ButterKnife.bind(this, view);

    // Eat clicks
    view.setOnTouchListener((v, event) -> true);

    // Alpha runs from 1.0 down to 0.5 in 500 ms and then reverses, repeating forever, so one
    // fade-out and fade-in cycle takes 1000 ms.
    mAnimator = ObjectAnimator.ofFloat(mTutorialButton,
        "alpha",
        DEFAULT_ALPHA,
        ANIMATION_MIN_ALPHA);
    mAnimator.setRepeatCount(ValueAnimator.INFINITE);
    mAnimator.setRepeatMode(ValueAnimator.REVERSE);
    mAnimator.setDuration(ANIMATION_DURATION_MS);
  }

  @Override
  public void onStart() {
    super.onStart();

    mAnimator.start();
  }

  @Override
  public void onStop() {
    super.onStop();

    // Cancelling stops the endless animation while the screen is hidden, and the next onStart
    // starts it again.
    mAnimator.cancel();
  }

  @Override
  public void onDestroyView() {
    // The animator belongs to this view instance, so it is dropped here and a new one is built in
    // the next onViewCreated.
    mAnimator = null;
    mUnbinder.unbind();
    super.onDestroyView();
  }

  @OnClick(R.id.tutorial_button)
  void onTutorialButtonClick() {
    mEffects.onClick();
    // Counting the show before leaving makes shouldShow report false the next time it is checked.
    OneRegionHelper.onScreenShown(getContext());

    // The overlay is popped before the next tutorial screen is opened.
    dismiss();

    mRouter.openDownloadMapTutorial();
  }

  @OnClick(R.id.close_button)
  void onCloseClick() {
    mEffects.onClick();
    OneRegionHelper.onScreenShown(getContext());

    dismiss();
  }

  /**
   * Any exception from the router is ignored, so a failed back step leaves the screen in place
   * instead of propagating.
   */
  private void dismiss() {
    try {
      mRouter.back();
    } catch (Exception ignored) {
    }
  }
}
