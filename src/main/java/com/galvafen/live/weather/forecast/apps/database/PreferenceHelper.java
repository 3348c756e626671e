package com.galvafen.live.weather.forecast.apps.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Settings in the app's default SharedPreferences. A key keeps the type it was saved with:
 * reading it as another type throws ClassCastException. Objects are stored as Gson JSON.
 */
public class PreferenceHelper {

    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";
    private static final String KEY_TIME_SHOW_ADS_OPA = "KEY_TIME_SHOW_ADS_OPA";
    /** Shortest time between two open-app ads. */
    private static final long ADS_OPA_INTERVAL = 3 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** False when absent. */
    public static boolean getBooleanSPR(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** "" when absent. */
    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Null when absent. */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(object), context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        saveBooleanSPR(key, value, context);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /** "" when no radar layer was chosen yet. */
    public static String getRadarType(Context context) {
        return getStringKey(KEY_RADAR_TYPE, context);
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR(KEY_RADAR_TYPE, type, context);
    }

    /** True when the last open-app ad was shown at least three minutes ago, or never. */
    public static boolean canShowAdsOPA(Context context) {
        long last = prefs(context).getLong(KEY_TIME_SHOW_ADS_OPA, 0);
        return System.currentTimeMillis() - last >= ADS_OPA_INTERVAL;
    }

    public static void saveTimeShowAdsOPA(Context context, long time) {
        prefs(context).edit().putLong(KEY_TIME_SHOW_ADS_OPA, time).apply();
    }
}
