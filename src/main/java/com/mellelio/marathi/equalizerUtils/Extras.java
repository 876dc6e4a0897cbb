package com.mellelio.marathi.equalizerUtils;

import android.content.SharedPreferences;

import com.mellelio.marathi.ApplicationClass;

/**
 * Holds the equalizer settings. init() runs before the preferences exist, so they are looked up
 * on each use.
 */
public class Extras {

    private static Extras instance;

    public static void init() {
        instance = new Extras();
    }

    public static Extras getInstance() {
        return instance;
    }

    /** The "Equalizers" preferences, which keep the switch, the preset position and every value. */
    public SharedPreferences saveEq() {
        return ApplicationClass.getEqPref();
    }

    public void eqSwitch(boolean on) {
        saveEq().edit().putBoolean("eqSwitch", on).apply();
    }

    // Effects stay off until the user turns the switch on.
    public boolean geteqSwitch() {
        return saveEq().getBoolean("eqSwitch", false);
    }

    public void savePresetPos(int position) {
        saveEq().edit().putInt("presetPos", position).apply();
    }

    public int getPresetPos() {
        return saveEq().getInt("presetPos", 0);
    }
}
