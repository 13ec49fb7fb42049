/*
 * Wraps a SoundPool that loads raw sound resources and plays them once loaded, keyed by resource
 * id. prepareSound starts an asynchronous load, stores a descriptor under the resource id, and
 * records a reverse map from the pool's sample id back to that resource id. The load-complete
 * callback uses the map to mark the descriptor loaded, and play does nothing until then. release
 * frees the pool and empties both maps.
 */
package me.veldabex.boatpilot.effects;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import androidx.collection.SparseArrayCompat;

public final class SoundEffects {

    private static final float MAX_VOLUME = 1.0f;
    private static final int STREAM_TYPE = AudioManager.STREAM_SYSTEM;
    private static final int LOAD_PRIORITY = 1;
    /**
     * At most two sounds play at once; beyond that, SoundPool chooses among streams by play
     * priority.
     */
    private static final int MAX_STREAMS = 2;

    private final SparseArrayCompat<SoundDescriptor> mDescriptors = new SparseArrayCompat<>();
    private final SparseArrayCompat<Integer> mSampleIdToIdMap = new SparseArrayCompat<>();
    private final SoundPool mSoundPool;
    private final Context mContext;

    public SoundEffects(Context context) {
        this.mContext = context.getApplicationContext();
        this.mSoundPool = createSoundPool();
        mSoundPool.setOnLoadCompleteListener(this::onLoadComplete);
    }

    public void prepareSound(int sampleId, int playPriority) {
        // The resource id doubles as the lookup key, so preparing the same resource twice replaces
        // its descriptor and loads it again.
        load(mContext, sampleId, sampleId, playPriority);
    }

    public void play(int sampleId) {
        SoundDescriptor descriptor = mDescriptors.get(sampleId);
        if ( descriptor != null && descriptor.isLoaded() ) {
            playSample(descriptor.getSampleId(), descriptor.getPriority());
        }
    }

    public void release() {
        mSoundPool.release();
        mDescriptors.clear();
        mSampleIdToIdMap.clear();
    }

    private SoundPool createSoundPool() {
        // API 21 and up build the pool with sonification audio attributes; older devices use the
        // constructor that takes the system stream and a quality of 0.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) { // LOLLIPOP
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .build();
            return new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(MAX_STREAMS)
                    .build();
        }
        else {
            return new SoundPool(MAX_STREAMS, STREAM_TYPE, 0); // LEGACY
        }
    }

    private void load(Context context, int id, int sampleId, int playPriority) {
        // SoundPool.load returns a pool-assigned sample id that differs from the resource id, for
        // example a resource id mapped to sample 3; the callback reports only that sample id,
        // which is why both maps exist.
        final int _sampleId = mSoundPool.load(context, sampleId, LOAD_PRIORITY);
        SoundDescriptor descriptor = new SoundDescriptor(_sampleId, playPriority);
        mDescriptors.put(id, descriptor);
        mSampleIdToIdMap.put(_sampleId, id);
    }

    private void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A nonzero status leaves the descriptor unloaded, so that sound never plays.
        if (status == 0 /* success */) {
            Integer id = mSampleIdToIdMap.get(sampleId);
            mDescriptors.get(id).setLoaded(true);
        }
    }

    private void playSample(int sampleId, int priority) {
        // Plays at full volume on both channels, with no loop and normal playback rate.
        mSoundPool.play(sampleId, MAX_VOLUME, MAX_VOLUME, priority, 0, 1.0f);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    private static class SoundDescriptor {

        private final int sampleId;
        private final int priority;
        private boolean loaded;

        public SoundDescriptor(int sampleId, int priority) {
            this.sampleId = sampleId;
            this.priority = priority;
        }

        public int getSampleId() {
            return sampleId;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

    }

    public interface Factory {
        SoundEffects create();
    }

}
