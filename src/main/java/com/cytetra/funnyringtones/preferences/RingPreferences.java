/*
 * Wraps the app's private SharedPreferences, named after the package, behind a static instance set
 * by newInstance. getInstance returns null until newInstance has run, and each later newInstance
 * replaces the shared instance. Reads take a default. Writes go through apply, which updates
 * memory at once and writes to disk asynchronously.
 */
package com.cytetra.funnyringtones.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's one SharedPreferences, made once by MainApplication and shared through getInstance().
 */
public class RingPreferences {
    private static RingPreferences instance;
    private final SharedPreferences sharedPreferences;

    private RingPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static RingPreferences newInstance(Context context) {
        instance = new RingPreferences(context);
        return instance;
    }

    public static RingPreferences getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public int getInteger(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * A missing key reads as false, and callers cannot choose another default.
     */
    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Returns a copy, so the caller may change it and store it back with putStringSet.
     */
    public Set<String> getStringSet(String key) {
        // A missing key yields an empty set, not null.
        return new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<String>()));
    }

    public void putStringSet(String key, Set<String> values) {
        // The set is copied before it is stored, so later changes to the caller's set do not reach
        // the stored value.
        sharedPreferences.edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public void putValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void putValue(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void putValue(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putValue(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
