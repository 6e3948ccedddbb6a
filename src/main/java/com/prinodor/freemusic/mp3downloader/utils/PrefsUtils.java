/*
 * Wraps one SharedPreferences instance held in a static field, so every typed getter and setter
 * reads and writes the same file. Each getter returns defValue when the key is absent, and each
 * setter commits through apply on a fresh editor.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's one preferences file, "sp_config", which the settings screens also
 * open directly. initPrefs must run first (BasicApp.onCreate); writes are applied asynchronously.
 */
public class PrefsUtils {
    /**
     * Null until initPrefs runs, so any getter or setter called before that throws
     * NullPointerException.
     */
    private static SharedPreferences sPrefs;

    public static void initPrefs(Context context) {
        // The application context is taken so the static field never keeps an activity alive.
        sPrefs = context.getApplicationContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        // Reading a key that was stored under another type throws ClassCastException, as every
        // typed SharedPreferences getter does.
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return sPrefs.getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        sPrefs.edit().putFloat(key, value).apply();
    }
}
