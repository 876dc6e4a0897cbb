/*
 * Reads and writes the app's default SharedPreferences: int settings under keys the caller gives,
 * and a Shoutcast list stored as one Gson JSON string under FM_DATA. Each with() call wraps the
 * same default preferences, so instances keep no state of their own.
 */
package com.mellelio.marathi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellelio.marathi.pojo.Shoutcast;

import java.util.List;

/**
 * The app's default preferences: int settings and the cached station list (as JSON).
 */
public class PrefStore {
    private static final String FM_DATA = "FM_DATA";
    private final SharedPreferences preferences;

    private PrefStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PrefStore with(Context context) {
        return new PrefStore(context);
    }

    public int getIntegerData(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntegerData(String key, int value) {
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // a read straight after sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Null when no list has been saved.
     */
    public List<Shoutcast> getFMData() {
        String json = preferences.getString(FM_DATA, null);
        // The anonymous TypeToken keeps the generic List<Shoutcast> type, so Gson builds Shoutcast
        // objects.
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<Shoutcast>>() {
        }.getType());
    }

    public void setFMData(List<Shoutcast> data) {
        preferences.edit().putString(FM_DATA, new Gson().toJson(data)).apply();
    }
}
