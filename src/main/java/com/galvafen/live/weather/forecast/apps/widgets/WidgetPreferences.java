/*
 * Keeps widget state in two places: static in-memory maps and lists that last only as long as the
 * process, and shared-preference values that persist. Each widget's chosen address lives in one
 * JSON string that saveWidgetAddress rewrites and getWidgetAddressId and getWidgetAddressPosition
 * parse, with failures turned into "" or -1. Action timestamps back a two-minute cooldown through
 * markTimestamp, isCooldownElapsed and clearTimestamp. The clock and power-save receivers are
 * created at registration and kept in static fields so the matching unregister call can pass the
 * same instance.
 */
package com.galvafen.live.weather.forecast.apps.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.galvafen.live.weather.forecast.apps.receiver.ClockReceiver;
import com.galvafen.live.weather.forecast.apps.receiver.PowerSaveModeReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetPreferences {
    /**
     * Plain static HashMap from widget id to name, shared by every caller in the process and empty
     * again after a restart.
     */
    private static Map<Integer, String> idToName = new HashMap<>();
    /**
     * Values are epoch milliseconds from System.currentTimeMillis, keyed by whatever string the
     * caller chooses.
     */
    private static Map<String, Long> lastActionTimes = new HashMap<>();
    public static List<String> hourlyNextTaps = new ArrayList<>();
    public static List<String> dailyNextTaps = new ArrayList<>();
    private static ClockReceiver clockReceiver;
    private static PowerSaveModeReceiver powerSaveModeReceiver;

    public static boolean hasName(int appWidgetId) {
        // An entry holding an empty string is treated the same as no entry.
        return idToName.containsKey(appWidgetId) && !idToName.get(appWidgetId).isEmpty();
    }

    public static void removeName(String name) {
        // Only the first widget id with the matching name is removed, and returning right away
        // also stops iteration over the key set that was just changed.
        for (int key : idToName.keySet()) {
            if (idToName.get(key).equals(name)) {
                idToName.remove(key);
                return;
            }
        }
    }

    public static void putName(int appWidgetId, String name) {
        idToName.put(appWidgetId, name);
    }

    // True when no timestamp was stored for the key, or the stored one is at least two minutes away
    public static boolean isCooldownElapsed(String key) {
        if (lastActionTimes.containsKey(key)) {
            long lastTime = lastActionTimes.get(key);
            // Marked at 1,000,000 ms, a check at 1,119,999 gives false and at 1,120,000 gives
            // true. The absolute value makes a clock set back by two minutes or more also count as
            // elapsed.
            return Math.abs(System.currentTimeMillis() - lastTime) >= 120000L;
        }
        return true;

    }


    public static void markTimestamp(String key) {
        lastActionTimes.put(key, System.currentTimeMillis());
    }

    public static void clearTimestamp(String key) {
        // Removing a key that was never marked is harmless, so this can be called unconditionally.
        if (lastActionTimes.containsKey(key)) {
            lastActionTimes.remove(key);
        }
    }

    // Stored as one JSON object keyed by widget id, each entry holding the address id and its list position
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int position) {
        try {
            String jsonString = SharedPreference.getString(context, "com.galvafen.live.weather.forecast.apps.WIDGET_APP_IDS", "");
            // An empty stored string is treated as an empty object, so the first save creates the
            // JSON.
            if (jsonString.isEmpty()) jsonString = "{}";
            // If the stored text is not valid JSON this throws, the exception is swallowed, and
            // nothing is saved.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject widgetData = new JSONObject();
            widgetData.put("address_id", addressId);
            widgetData.put("address_position", position);
            // Only this widget's entry is replaced and other widgets' entries are kept, for
            // example {"12":{"address_id":"a","address_position":1}}.
            jsonObject.put(String.valueOf(appWidgetId), widgetData);
            SharedPreference.setString(context, "com.galvafen.live.weather.forecast.apps.WIDGET_APP_IDS", jsonObject.toString());
        } catch (Exception ignored) {
        }
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        try {
            String jsonString = SharedPreference.getString(context, "com.galvafen.live.weather.forecast.apps.WIDGET_APP_IDS", "");
            if (jsonString.isEmpty()) jsonString = "{}";
            JSONObject jsonObject = new JSONObject(jsonString);
            // Throws when the widget has no entry, which the catch logs and turns into an empty
            // id.
            JSONObject widgetData = jsonObject.getJSONObject(String.valueOf(appWidgetId));
            return widgetData.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        try {
            String jsonString = SharedPreference.getString(context, "com.galvafen.live.weather.forecast.apps.WIDGET_APP_IDS", "");
            if (jsonString.isEmpty()) jsonString = "{}";
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject widgetData = jsonObject.getJSONObject(String.valueOf(appWidgetId));
            // Any failure, including a missing entry, returns -1, which the navigator's next and
            // previous moves treat as before the first address.
            return widgetData.getInt("address_position");
        } catch (Exception e) {
            return -1;
        }
    }


    public static void setLargeResolution(Context context, boolean isLargeResolution) {
        SharedPreference.setBoolean(context, "com.galvafen.live.weather.forecast.appsLARGE_RESOLUTION", isLargeResolution);
    }

    public static boolean isLargeResolution(Context context) {
        // Defaults to false when the flag was never written.
        return SharedPreference.getBoolean(context, "com.galvafen.live.weather.forecast.appsLARGE_RESOLUTION", false);
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter clock_change = new IntentFilter();
            // ACTION_TIME_TICK fires every minute and is only delivered to receivers registered at
            // runtime like this one.
            clock_change.addAction(Intent.ACTION_TIME_TICK);
            clock_change.addAction(Intent.ACTION_TIME_CHANGED);
            clock_change.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            clock_change.addAction(Intent.ACTION_DATE_CHANGED);
            clock_change.addAction(Intent.ACTION_LOCALE_CHANGED);
            // Each call creates a new receiver and overwrites the field, so the unregister call
            // only reaches the most recent instance.
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, clock_change);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // If this receiver is not registered the call throws, the exception is printed, and
            // the field keeps its value.
            context.unregisterReceiver(clockReceiver);
            clockReceiver = null;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public static void registerPowerSaveReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            // This power-save action is only delivered to receivers registered at runtime.
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            powerSaveModeReceiver = new PowerSaveModeReceiver();
            context.registerReceiver(powerSaveModeReceiver, filter);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public static void unregisterPowerSaveReceiver(Context context) {
        try {
            context.unregisterReceiver(powerSaveModeReceiver);
            powerSaveModeReceiver = null;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


}
