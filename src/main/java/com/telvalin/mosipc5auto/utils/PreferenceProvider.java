/*
 * Reads and writes typed key-value settings in one private SharedPreferences file, opened through
 * the application context so an instance can outlive the screen that made it.
 */
package com.telvalin.mosipc5auto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. Unset keys read as null, false or 0.
 */
public class PreferenceProvider {
    public static final String PREFERENCE_NAME = "mosipc5auto_preferences";
    public SharedPreferences sharedPreferences;

    public PreferenceProvider(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key) {
        // A key stored under another type makes the getter throw a ClassCastException.
        return sharedPreferences.getString(key, null);
    }

    public void setStringValue(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int getIntegerValue(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void setIntegerValue(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLongValue(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public void setLongValue(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Removes every stored setting, as on logout.
     */
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }
}
