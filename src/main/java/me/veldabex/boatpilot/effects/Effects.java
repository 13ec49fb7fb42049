/*
 * Plays feedback sounds for app events, plus a vibration when a waypoint is passed, but only while
 * a stored on/off setting is enabled. The constructor creates a SoundEffects through the factory
 * and queues five raw sounds for loading. Each on* method checks EffectsModel before playing, and
 * release frees the sound pool.
 */
package me.veldabex.boatpilot.effects;

import android.content.SharedPreferences;
import android.os.Vibrator;

import me.veldabex.boatpilot.R;

public class Effects {

    private static final int CLICK_SOUND = R.raw.sound_click;
    private static final int WAYPOINT_SOUND = R.raw.sound_bell;
    private static final int ERROR_SOUND = R.raw.sound_error;
    private static final int SCREENSHOT_SOUND = R.raw.sound_screenshot;
    private static final int ALERT_SOUND = R.raw.sound_alert;
    private static final int PRIORITY_NORMAL = 1;
    /**
     * These values are passed as the SoundPool play priority; the waypoint bell gets the higher
     * value, so it wins when streams run short.
     */
    private static final int PRIORIRTY_HIGH = 2;

    private final SoundEffects mSoundEffects;
    private final Vibrator mVibrator;
    private final EffectsModel mEffectsModel;

    public Effects(SoundEffects.Factory soundEffectsFactory, Vibrator vibrator, SharedPreferences preferences) {
        this.mSoundEffects = soundEffectsFactory.create();
        this.mVibrator = vibrator;
        this.mEffectsModel = new EffectsModel(preferences);
        // Loading starts at construction, and SoundEffects.play silently skips any sound whose
        // load has not completed yet.
        prepareSounds();
    }

    private void prepareSounds() {
        mSoundEffects.prepareSound(CLICK_SOUND, PRIORITY_NORMAL);
        mSoundEffects.prepareSound(WAYPOINT_SOUND, PRIORIRTY_HIGH);
        mSoundEffects.prepareSound(ERROR_SOUND, PRIORITY_NORMAL);
        mSoundEffects.prepareSound(SCREENSHOT_SOUND, PRIORITY_NORMAL);
        mSoundEffects.prepareSound(ALERT_SOUND, PRIORITY_NORMAL);
    }

    public void onClick() {
        if ( mEffectsModel.isEnabled() ) {
            mSoundEffects.play(CLICK_SOUND);
        }
    }

    public void onWaypointPass() {
        if ( mEffectsModel.isEnabled() ) {
            mSoundEffects.play(WAYPOINT_SOUND);
            // Vibrates for 500 milliseconds alongside the bell.
            mVibrator.vibrate(500);
        }
    }

    public void onError() {
        if ( mEffectsModel.isEnabled() ) {
            mSoundEffects.play(ERROR_SOUND);
        }
    }

    public void onScreenshot() {
        if ( mEffectsModel.isEnabled() ) {
            mSoundEffects.play(SCREENSHOT_SOUND);
        }
    }

    public void onAlert() {
        if ( mEffectsModel.isEnabled() ) {
            mSoundEffects.play(ALERT_SOUND);
        }
    }

    public void setEnabled(boolean enabled) {
        mEffectsModel.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return mEffectsModel.isEnabled();
    }

    /**
     * After release the pool is freed and the descriptors are cleared, so later on* calls find no
     * descriptor and play nothing.
     */
    public void release() {
        mSoundEffects.release();
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

}
