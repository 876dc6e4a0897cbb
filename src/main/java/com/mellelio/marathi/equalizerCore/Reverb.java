/*
 * Keeps one preset reverb on the player's audio session. init releases any earlier one and applies
 * the saved switch and preset. setPresetReverbStrength sets the preset on the live effect when
 * there is one and always saves it for the next init.
 */
package com.mellelio.marathi.equalizerCore;

import android.media.audiofx.PresetReverb;

import com.mellelio.marathi.equalizerUtils.Extras;

/**
 * The player's preset reverb (preset 0 to 6). Its value is saved under "PresetReverb" even before
 * init(), which applies it.
 */
public class Reverb {

    private static PresetReverb presetReverb;

    public static void init(int audioSessionId) {
        try {
            if (presetReverb != null) {
                presetReverb.release();
            }
            presetReverb = new PresetReverb(0, audioSessionId);
            presetReverb.setEnabled(Extras.getInstance().geteqSwitch());
            // With nothing saved this is preset 0, which is no reverb.
            presetReverb.setPreset((short) Extras.getInstance().saveEq().getInt("PresetReverb", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPresetReverbStrength(short value) {
        if (presetReverb != null) {
            presetReverb.setPreset(value);
        }
        Extras.getInstance().saveEq().edit().putInt("PresetReverb", value).apply();
    }

    public static void setEnabled(boolean enabled) {
        if (presetReverb != null) {
            presetReverb.setEnabled(enabled);
        }
    }
}
