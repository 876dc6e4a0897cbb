/*
 * Keeps one loudness enhancer on the player's audio session. init releases any earlier one and
 * applies the saved switch and gain. setLoudnessEnhancerGain changes the live effect when there is
 * one and always saves the gain for the next init.
 */
package com.mellelio.marathi.equalizerCore;

import android.media.audiofx.LoudnessEnhancer;

import com.mellelio.marathi.equalizerUtils.Extras;

/**
 * The player's loudness enhancer (gain in mB). Its value is saved under "Loud" even before
 * init(), which applies it.
 */
public class Loud {

    private static LoudnessEnhancer loudnessEnhancer;

    public static void init(int audioSessionId) {
        try {
            if (loudnessEnhancer != null) {
                loudnessEnhancer.release();
            }
            // Unlike the other effects, this constructor takes only the session, with no priority.
            loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
            loudnessEnhancer.setEnabled(Extras.getInstance().geteqSwitch());
            loudnessEnhancer.setTargetGain(Extras.getInstance().saveEq().getInt("Loud", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoudnessEnhancerGain(int value) {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setTargetGain(value);
        }
        Extras.getInstance().saveEq().edit().putInt("Loud", value).apply();
    }

    public static void setEnabled(boolean enabled) {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setEnabled(enabled);
        }
    }
}
