/*
 * Animates one float through a ValueAnimator, caching each frame's value in mValue and passing it
 * to every registered listener. animateToValue starts from the cached value, animate starts from
 * an explicit value, and notify jumps to a value without animating or calling listeners.
 */
package me.veldabex.boatpilot.core.helpers;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.HashSet;
import java.util.Set;

public final class FloatValueAnimator implements Cloneable {
    private final Set<UpdateListener>    mListeners       = new HashSet<>();
    /**
     * Registered on the ValueAnimator; it stores the frame's value before calling the listeners,
     * so getValue() inside a callback already returns the new value.
     */
    private final ValueAnimator.AnimatorUpdateListener mUpdateListener  = (a) -> {
        this.mValue     = (float) a.getAnimatedValue();
        for (var listener: mListeners)
            listener.onValueUpdate(this.mValue);
    };
    private final ValueAnimator          mValueAnimator;
    private       float                  mValue;


    public FloatValueAnimator(float startingValue) {
        mValue = startingValue;
        mValueAnimator = new ValueAnimator();
        mValueAnimator.addUpdateListener(mUpdateListener);
    }


    private FloatValueAnimator(ValueAnimator valueAnimator, float value) {
        mValueAnimator = valueAnimator;
        mValue = value;
        mValueAnimator.addUpdateListener(mUpdateListener);
    }


    public float getValue() {
        return mValue;
    }


    public void animateToValue(float value) {
        // Cancelling first and then starting from mValue lets a new target interrupt a running
        // animation without a jump, e.g. 0→10 stopped at 4 continues as 4→20.
        mValueAnimator.cancel();
        mValueAnimator.setFloatValues(mValue, value);
        mValueAnimator.start();
    }


    public void animate(float from, float to) {
        mValueAnimator.cancel();
        mValueAnimator.setFloatValues(from, to);
        mValueAnimator.start();
    }


    public void notify(float value) {
        mValue = value;
        mValueAnimator.cancel();
        mValueAnimator.setFloatValues(value, value);
    }


    public void addListener(UpdateListener listener) {
        mListeners.add(listener);
    }


    public boolean removeListener(UpdateListener listener) {
        return mListeners.remove(listener);
    }


    public void removeAllListeners() {
        mListeners.clear();
    }


    public void setInterpolator(TimeInterpolator linearInterpolator) {
        mValueAnimator.setInterpolator(linearInterpolator);
    }


    public void setDuration(long duration) {
        mValueAnimator.setDuration(duration);
    }


    @Override
    public FloatValueAnimator clone() {
        var valueAnimator = mValueAnimator.clone();
        // The cloned ValueAnimator still carries the original's update listener, which would keep
        // updating the original object; it is removed so the constructor can attach this clone's
        // own listener.
        valueAnimator.removeAllUpdateListeners();
        var clone = new FloatValueAnimator(valueAnimator, mValue);
        clone.mListeners.addAll(mListeners);
        return clone;
    }


    public interface UpdateListener {
        void onValueUpdate(float newValue);
    }
}
