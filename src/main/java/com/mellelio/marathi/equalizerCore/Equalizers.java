/*
 * Wraps one Equalizer bound to the player's audio session behind static calls. init releases any
 * earlier equalizer and applies the saved switch and either the saved preset or the saved band
 * levels. While there is no equalizer the getters answer -1, null or 0 and the setters do nothing.
 * Band levels are stored separately through savePrefs, and init reads them back.
 */
package com.mellelio.marathi.equalizerCore;

import android.media.audiofx.Equalizer;

import com.mellelio.marathi.equalizerUtils.Extras;

/**
 * The player's equalizer. Every call is safe before init(), when there is no equalizer yet.
 */
public class Equalizers {

    private static Equalizer equalizer;

    /**
     * Binds a new equalizer to the session. A saved position below the preset count picks that
     * preset; the custom position restores the saved "level"+band values.
     */
    public static void init(int audioSessionId) {
        try {
            if (equalizer != null) {
                equalizer.release();
            }
            equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(Extras.getInstance().geteqSwitch());
            int position = Extras.getInstance().getPresetPos();
            // e.g. on a device with 10 presets, positions 0 to 9 select that preset, and position
            // 10 or above restores the saved custom band levels.
            if (position < equalizer.getNumberOfPresets()) {
                equalizer.usePreset((short) position);
            } else {
                for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                    // A band with no saved level is set to 0.
                    equalizer.setBandLevel(i, (short) Extras.getInstance().saveEq().getInt("level" + i, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static short getPresetNo() {
        return equalizer != null ? equalizer.getNumberOfPresets() : -1;
    }

    public static short getNumberOfBands() {
        return equalizer != null ? equalizer.getNumberOfBands() : -1;
    }

    public static String getPresetNames(short preset) {
        return equalizer != null ? equalizer.getPresetName(preset) : null;
    }

    public static void usePreset(short preset) {
        if (equalizer != null) {
            equalizer.usePreset(preset);
        }
    }

    /**
     * Two values, the lowest and the highest band level, in millibels.
     */
    public static short[] getBandLevelRange() {
        return equalizer != null ? equalizer.getBandLevelRange() : null;
    }

    public static short getBandLevel(short band) {
        return equalizer != null ? equalizer.getBandLevel(band) : 0;
    }

    public static void setBandLevel(short band, short level) {
        if (equalizer != null) {
            equalizer.setBandLevel(band, level);
        }
    }

    /** In milliHertz. */
    public static int getCenterFreq(short band) {
        return equalizer != null ? equalizer.getCenterFreq(band) : 0;
    }

    /**
     * Only stores the level, under "level" plus the band number, e.g. "level2"; setBandLevel is
     * what applies it to the effect.
     */
    public static void savePrefs(short band, int level) {
        Extras.getInstance().saveEq().edit().putInt("level" + band, level).apply();
    }

    public static void setEnabled(boolean enabled) {
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }
}
