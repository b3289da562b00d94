/*
 * Loads three sound effects into a SoundPool and plays them at the device's music volume while the
 * sounds preference is on. The pool, the index-to-ID map, the audio manager and the context are
 * static. Every instance therefore shares them, and each constructor call builds a new pool and
 * reloads them. The static stopSound and cleanup act on whichever pool was built last, so an
 * instance must exist before they are called.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Manage application sounds
 */
public class SoundManager extends AllocationGuard {
    private static SoundPool mSoundPool;
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager mAudioManager;
    private static Context mContext;

    /**
     * Also passed as the pool's maxStreams, so at most three sounds play at once.
     */
    private static final int NUM_SOUNDS = 3;
    public final static int INDEX_SOUND_POP = 1;
    public final static int INDEX_SOUND_CORRECT = 2;
    public final static int INDEX_SOUND_BEEP = 3;

    public SoundManager(Context context) {
        super();
        mContext = context;
        initSounds(NUM_SOUNDS);
    }

    /**
     * Populate the SoundPool
     */
    public void initSounds(int maxStreams) {
        mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        addSound(INDEX_SOUND_POP, R.raw.pop);
        addSound(INDEX_SOUND_CORRECT, R.raw.correct);
        addSound(INDEX_SOUND_BEEP, R.raw.beep);
    }

    /**
     * Add a new Sound to the SoundPool
     */
    public void addSound(int index, int soundID) {
        // SoundPool.load returns a sound ID, which is stored under the caller's index; playSound
        // looks the ID up by that index.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
    }

    /**
     * Play a Sound
     */
    public void playSound(int index, float speed) {
        DebugLog.d("SoundManager", "PlaySound i:" + index);
        try {
            if (ObjectRegistry.Instance().getPreferenceSystem(mContext).SoundsEnabled) {
                // Volume is the music stream's level as a fraction of its maximum: level 5 of 15
                // gives about 0.33, used for both channels.
                float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Plays at priority 1 with no looping, at rate speed. An index that was never
                // added yields null, which fails unboxing, and the catch swallows that.
                mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, speed);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Stop a Sound
     */
    public static void stopSound(int index) {
        mSoundPool.stop(mSoundPoolMap.get(index));
    }

    /**
     * Releases mSoundPool, clears mSoundPoolMap and unloads the sound effects of mAudioManager
     */
    public static void cleanup() {
        mSoundPool.release();
        mSoundPool = null;
        mSoundPoolMap.clear();
        mAudioManager.unloadSoundEffects();
    }
}
