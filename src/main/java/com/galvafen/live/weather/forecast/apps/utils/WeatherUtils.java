package com.galvafen.live.weather.forecast.apps.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.icu.util.ULocale;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Precipitation;
import com.galvafen.live.weather.forecast.apps.models.Pressure;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.service.ServiceLockScreen;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for the screens, services and widgets. The weather reply comes in °F, mph,
 * inches and hPa; the conversions below give the units the user chose. Preference flags are read
 * under the keys and types their writers use.
 */
public class WeatherUtils {

    // The eight moon phases from new moon on, as in the moon_phases array
    private static final int[] MOON_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};

    private static MaterialDialog loadingDialog;

    // ---- Preference flags

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    /**
     * Callers pass false when a screen closes; that must not switch the user's ongoing
     * notification off, so only true is stored.
     */
    public static void setOngoingNotificationEnabled(Context context, boolean enabled) {
        if (enabled) PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
    }

    // The daily notification, temperature and time flags are stored as the strings "true"/"false".
    public static boolean isDailyNotificationEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
    }

    public static boolean isTemperatureFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean shouldDetectLocation(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /**
     * The location service asks for a new fix only while the current place is in use and the
     * device is not saving power.
     */
    public static boolean canRefreshLocation(Context context) {
        return shouldDetectLocation(context) && !isPowerSaveModeActive(context);
    }

    /**
     * No setting offers the full address, so detected places keep their short name.
     */
    public static boolean isShowFullAddress(Context context) {
        return false;
    }

    // ---- Permissions and device state

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system's overlay permission screen; the result comes back with request code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 1102);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    public static boolean hasLocationPermission(Context context) {
        return RuntimePermissions.checkAccessLocationPermission(context);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isNetworkConnected(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isPowerSaveModeActive(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && manager.isPowerSaveMode();
    }

    public static boolean isRtlLayout(Context context) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(context.getResources().getConfiguration().locale)
                == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    // ---- Units (the reply gives °F, mph, inches and hPa)

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        return mph * 0.44704;
    }

    public static double mphToKnot(double mph) {
        return mph * 0.868976;
    }

    public static double mphToFts(double mph) {
        return mph * 5280 / 3600;
    }

    public static double inchToMillimeter(double inch) {
        return inch * 25.4;
    }

    public static double convertToMmHg(double hPa) {
        return hPa * 0.750062;
    }

    public static double convertToInHg(double hPa) {
        return hPa * 0.0295300;
    }

    /**
     * Pressure in the PRESSURE_UNIT preference (mbar when unset), rounded, with its unit.
     */
    public static String getPressureText(Context context, double hPa) {
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        if (unit.equals(Pressure.mmHg.toString())) {
            return Math.round(convertToMmHg(hPa)) + " " + context.getString(R.string.unit_mmHg);
        } else if (unit.equals(Pressure.inHg.toString())) {
            return Math.round(convertToInHg(hPa)) + " " + context.getString(R.string.unit_inHg);
        } else if (unit.equals(Pressure.hPa.toString())) {
            return Math.round(hPa) + " " + context.getString(R.string.unit_hPa);
        }
        return Math.round(hPa) + " " + context.getString(R.string.unit_mbar);
    }

    public static String getWindSpeedUnitName(Context context, WindSpeed unit) {
        return WindSpeed.getList(context).get(unit.ordinal());
    }

    public static String getPressureUnitName(Context context, Pressure unit) {
        return Pressure.getList(context).get(unit.ordinal());
    }

    public static String getPrecipitationUnitName(Context context, Precipitation unit) {
        return Precipitation.getList(context).get(unit.ordinal());
    }

    // ---- Texts

    /**
     * The app's texts are in English only, as the reply's summary is: it is shown as received.
     */
    public static String getLocalizedSummary(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    /**
     * "snow" and "sleet" get their names; anything else, no type included, is rain.
     */
    public static String getPrecipTypeText(Context context, String precipType) {
        if ("snow".equals(precipType)) return context.getString(R.string.precip_snow);
        if ("sleet".equals(precipType)) return context.getString(R.string.precip_sleet);
        return context.getString(R.string.precip_rain);
    }

    /**
     * WHO bands: below 3 low, below 6 moderate, below 8 high, below 11 very high, then extreme.
     */
    public static String getUvIndexDescription(Context context, double uvIndex) {
        int level = uvIndex < 3 ? 0 : uvIndex < 6 ? 1 : uvIndex < 8 ? 2 : uvIndex < 11 ? 3 : 4;
        return context.getResources().getStringArray(R.array.uv_index_levels)[level];
    }

    /**
     * The nearest of 16 compass points to the bearing the wind comes from (degrees, 0 = north).
     */
    public static String getWindDirection(double bearing, Context context) {
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 22.5) % 16;
        return context.getResources().getStringArray(R.array.wind_directions)[index];
    }

    public static String getMoonPhaseName(double moonPhase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phases)[getMoonPhaseIndex(moonPhase)];
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        return MOON_ICONS[getMoonPhaseIndex(moonPhase)];
    }

    /**
     * The reply's phase runs from 0 (new) through 0.25 (first quarter), 0.5 (full) and 0.75 (last
     * quarter) back to 1: the nearest of eight phases, 0 = new moon.
     */
    private static int getMoonPhaseIndex(double moonPhase) {
        return (int) Math.round(moonPhase * 8) % 8;
    }

    /**
     * The weekday of a reply time (seconds) in the place's time zone, in the context's language.
     */
    public static String getDayName(long time, String timezoneId, Context context) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale);
        if (timezoneId != null) format.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return capitalize(format.format(new Date(time * 1000L)));
    }

    public static String getTimePattern(Context context) {
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /**
     * The DATE_FORMAT preference; unset ("") and "SYSTEM_DATE_FORMAT" stand for the system's date,
     * which DateFormatter.formatDate gives.
     */
    public static String getDateFormatPattern(Context context) {
        return SharedPreference.getString(context, "DATE_FORMAT", "");
    }

    /**
     * A time (ms) in the device's language, in the zone given (null: the device's zone).
     */
    public static String formatDate(long timeMillis, String pattern, String timezoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timezoneId != null) format.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return format.format(new Date(timeMillis));
    }

    public static long getNowMillis() {
        return System.currentTimeMillis();
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The main language of a country (ISO code), e.g. "BR" gives "pt"; "en" when unknown.
     */
    public static String getLanguageByCountry(Context context, String countryCode) {
        if (countryCode == null || countryCode.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return "en";
        String language = ULocale.addLikelySubtags(new ULocale("und_" + countryCode.toUpperCase(Locale.US))).getLanguage();
        return language.isEmpty() || language.equals("und") ? "en" : language;
    }

    /**
     * A string resource by name; "" when there is none.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The local cities of a country, in the string resource local_cities_&lt;code&gt; (the
     * Famous_Cities record format); "" when the country has none.
     */
    public static String getLocalCitiesData(Context context, String countryCode) {
        return getStringByName(context, "local_cities_" + countryCode.toLowerCase(Locale.US));
    }

    /**
     * Lower case, accents dropped and punctuation as spaces, so "Hà Nội, Việt Nam" and "ha noi
     * viet" meet word by word.
     */
    public static String toSearchName(String text) {
        if (text == null) return "";
        String plain = Normalizer.normalize(text.toLowerCase(Locale.US), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replace('đ', 'd');
        return plain.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    // ---- Icons and backgrounds for the reply's icon ids

    public static int getWeatherIcon(String icon) {
        if (icon == null) return R.drawable.ic_cloudy_max;
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "cloudy":
                return R.drawable.ic_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    /**
     * As getWeatherIcon(icon); with checkHumid, a summary containing "Humid" gives the humidity
     * icon, as the screens do.
     */
    public static int getWeatherIcon(String summary, String icon, boolean checkHumid) {
        if (checkHumid && summary != null && summary.contains("Humid")) return R.drawable.humidity;
        return getWeatherIcon(icon);
    }

    public static int getPrecipIcon(String precipType) {
        if ("snow".equals(precipType)) return R.drawable.ic_precip_snow;
        if ("sleet".equals(precipType)) return R.drawable.ic_precip_sleet;
        return R.drawable.ic_precip_rain;
    }

    /**
     * The home page background for an icon id: the widgets' background of the same conditions.
     */
    public static int getBackgroundImage(String icon) {
        return WeatherBackgrounds.getWidgetBackground(icon);
    }

    /**
     * centerCrop fills the view (backgrounds); otherwise the whole image fits inside it.
     */
    public static void loadImage(Context context, int resId, ImageView imageView, boolean centerCrop) {
        if (context == null || imageView == null) return;
        imageView.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(resId);
    }

    // ---- Widgets and system screens

    /**
     * Widgets redraw only while the screen is on; the screen-on broadcast redraws them again.
     */
    public static boolean canUpdateWidgets(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager == null) return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? manager.isInteractive() : manager.isScreenOn();
    }

    public static boolean shouldRefreshOnTick(Context context) {
        return !getWidgetProviders(context).isEmpty();
    }

    /**
     * A widget's refresh tap fetches weather only outside power-save mode (the widget shows a
     * warning then).
     */
    public static boolean isWidgetRefreshEnabled(Context context) {
        return !isPowerSaveModeActive(context);
    }

    /**
     * Sends APPWIDGET_UPDATE with its widget ids to every widget provider of this app.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : getWidgetProviders(context)) {
            sendWidgetUpdate(context, provider, manager.getAppWidgetIds(provider));
        }
    }

    public static void refreshWidget(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = manager == null ? null : manager.getAppWidgetInfo(appWidgetId);
        if (info != null) sendWidgetUpdate(context, info.provider, new int[]{appWidgetId});
    }

    /**
     * This app's widget providers that have widgets on the home screen.
     */
    private static List<ComponentName> getWidgetProviders(Context context) {
        List<ComponentName> providers = new ArrayList<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return providers;
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName())
                    && manager.getAppWidgetIds(info.provider).length > 0) {
                providers.add(info.provider);
            }
        }
        return providers;
    }

    private static void sendWidgetUpdate(Context context, ComponentName provider, int[] appWidgetIds) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    /**
     * Takes the lock screen down (the service stops); the lock screen setting stays as it is.
     */
    public static void disableLockScreen(Context context) {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    public static void openCalendar(Context context) {
        AppState.startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public static void openAlarm(Context context) {
        AppState.startActivity(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    /**
     * The app's store page: the store app, else its web page.
     */
    public static void rateApp(Context context) {
        AppState.openStore(context, "details?id=" + context.getPackageName());
    }

    // ---- Data and views

    /**
     * The weather reply, or null when it is no weather reply.
     */
    public static WeatherEntity parseWeather(String json) {
        try {
            WeatherEntity entity = new Gson().fromJson(json, WeatherEntity.class);
            return entity == null || entity.getCurrently() == null ? null : entity;
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True when the laid-out text lost characters to an ellipsis.
     */
    public static boolean isEllipsized(TextView textView) {
        Layout layout = textView == null ? null : textView.getLayout();
        if (layout == null) return false;
        for (int line = 0; line < layout.getLineCount(); line++) {
            if (layout.getEllipsisCount(line) > 0) return true;
        }
        return false;
    }

    public static void showLoadingDialog(Context context, String message) {
        dismissLoadingDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        loadingDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0).cancelable(false).show();
    }

    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        loadingDialog = null;
    }

    /**
     * A loading dialog for the activity, built and not shown.
     */
    public static MaterialDialog createMaterialDialog(Activity activity) {
        return new MaterialDialog.Builder(activity).content(R.string.alert_loading_data).progress(true, 0).cancelable(false).build();
    }

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }
}
