/*
 * Keeps one virtualizer on the player's audio session. init releases any earlier one and applies
 * the saved switch and strength. setVirtualizerStrength changes the live effect when there is one
 * and always saves the value for the next init.
 */
package com.mellelio.marathi.equalizerCore;

import android.media.audiofx.Virtualizer;

import com.mellelio.marathi.equalizerUtils.Extras;

/**
 * The player's virtualizer (strength 0 to 1000). Its value is saved under "VirtualBoost" even
 * before init(), which applies it.
 */
public class Virtualizers {

    private static Virtualizer virtualizer;

    public static void init(int audioSessionId) {
        try {
            if (virtualizer != null) {
                virtualizer.release();
            }
            virtualizer = new Virtualizer(0, audioSessionId);
            virtualizer.setEnabled(Extras.getInstance().geteqSwitch());
            // With nothing saved the strength is 0, the lowest.
            virtualizer.setStrength((short) Extras.getInstance().saveEq().getInt("VirtualBoost", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setVirtualizerStrength(short value) {
        if (virtualizer != null) {
            virtualizer.setStrength(value);
        }
        Extras.getInstance().saveEq().edit().putInt("VirtualBoost", value).apply();
    }

    public static void setEnabled(boolean enabled) {
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
    }
}
