/*
 * Single access point to the app's private preferences file. Strings and booleans are stored under
 * caller-given keys, and a missing string reads back as null.
 */
package com.evdador.utils.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in one private preferences file.
 */
public class SharedPreferencesService {

    private static final String PREFERENCES_NAME = "EvdadorPreferences";

    /**
     * Returns null when nothing is stored under the key.
     */
    public String loadString(String key, Context context) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * defaultValue is returned when the key has never been stored.
     */
    public boolean loadBoolean(String key, Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * A null value removes the key, so a later loadString returns null.
     */
    public void savePreference(String key, String value, Context context) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // load straight after already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public void savePreference(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    private SharedPreferences getPreferences(Context context) {
        // The same name on every call, so all callers share one file.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
