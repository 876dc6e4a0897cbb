/*
 * Keeps one bass boost bound to the player's audio session and applies the saved switch and
 * strength to it. init releases any earlier boost before creating a new one. The setter changes
 * the live effect when there is one and always saves the strength.
 */
package com.mellelio.marathi.equalizerCore;

import android.media.audiofx.BassBoost;

import com.mellelio.marathi.equalizerUtils.Extras;

/**
 * The player's bass boost (strength 0 to 1000). Its value is saved under "BassBoost" even before
 * init(), which applies it.
 */
public class BassBoosts {

    private static BassBoost bassBoost;

    public static void init(int audioSessionId) {
        try {
            if (bassBoost != null) {
                bassBoost.release();
            }
            bassBoost = new BassBoost(0, audioSessionId);
            bassBoost.setEnabled(Extras.getInstance().geteqSwitch());
            // Read after the switch is applied, so a strength chosen before playback began takes
            // effect here; the saved int is cast to the short the effect takes.
            bassBoost.setStrength((short) Extras.getInstance().saveEq().getInt("BassBoost", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBassBoostStrength(short value) {
        if (bassBoost != null) {
            bassBoost.setStrength(value);
        }
        Extras.getInstance().saveEq().edit().putInt("BassBoost", value).apply();
    }

    public static void setEnabled(boolean enabled) {
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
    }
}
