/*
 * Keeps one shared SoundPool, loads the app's sound resources into it, and plays samples at the
 * music stream's maximum volume. playSound does nothing until load has run.
 */
package app.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 Common sound manager
 */
public final class SoundManager {
    /** sound pool **/
    SoundPool soundPool;
    SparseIntArray soundIds;
    private boolean loaded = false;

    /** Common instance **/
    private static SoundManager instance;

    /** Private constructor **/
    private SoundManager() { }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     Create the sound pool
     **/
    private SoundPool getSoundPool() {
        return buildSoundPool();
    }

    /**
     Build sound pool
     **/
    private SoundPool buildSoundPool() {
        // Up to four sounds play at once as enforced-audibility notification sounds.
        return new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                        .build())
                .build();
    }

    /**
     Load sound map
     **/
    void load(final AppBase app) {
        // getSoundPool builds a new pool on every call, so a repeat load replaces the earlier pool
        // and its samples.
        soundPool = getSoundPool();
        soundIds = new SparseIntArray();
        int[] soundRes = app.getSoundIds();
        if (soundRes != null && soundRes.length > 0) {
            for (int idx = 0; idx < soundRes.length; ++idx) {
                // Keys are 1-based positions in the resource array: with two resources, key 1 maps
                // the first resource's pool sample id and key 2 the second.
                soundIds.put(idx + 1, soundPool.load(app, soundRes[idx], 1));
            }
        }
        loaded = true;
    }

    /**
     Play given sound by its id
     **/
    public void playSound(final AppBase app, final int soundRef) {
        if (!loaded) { return; }
        AudioManager mgr = ((AudioManager)app.getSystemService(Context.AUDIO_SERVICE)); int maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // soundRef goes straight to the pool as its sample id, with priority 1, no loop and normal
        // rate 1.0.
        soundPool.play(soundRef, maxVolume, maxVolume, 1, 0, 1.0f);
    }
}
