/*
 * Base for the app's home-screen weather widgets; subclasses supply the row count, layout, widget
 * class and the per-widget drawing in updateWidget, while this class drives updates and handles
 * taps. onUpdate applies the locale, counts saved addresses, loads unit and clock settings, then
 * calls updateWidget for each id, and subclasses draw with helpers such as bindViews,
 * bindRemoteAdapters, getTimezoneOffset and refreshIfStale. Buttons are built by
 * createActionIntent as broadcasts back to the concrete provider with an action extra, which
 * onReceive dispatches on. onAppWidgetOptionsChanged stores the launcher's max height per row
 * count in shared preferences, and the isHeightFor methods later compare those stored heights with
 * fixed thresholds to choose a layout.
 */
package com.galvafen.live.weather.forecast.apps.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.activities.SettingActivity;
import com.galvafen.live.weather.forecast.apps.custom.BlurDrawable;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.utils.AutoStartHelper;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.WeatherBackgrounds;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.Event;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.service.WidgetService;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetAddressNavigator;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetPreferences;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetSettings;
import com.galvafen.live.weather.forecast.apps.widgets.hourly.WidgetDailyService;
import com.galvafen.live.weather.forecast.apps.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Subclasses must implement getRowCount, getLayoutId, updateWidget and getWidgetClass; the fields
 * below are per-instance state that onUpdate and onReceive fill in before use.
 */
public abstract class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * Either "C" or "F", written only by updateFormatSettings; it stays "C" until the first
     * onUpdate that passes the canUpdateWidgets check.
     */
    protected String temperatureUnit = "C";
    /**
     * Either "12h" or "24h", written by updateFormatSettings; createEmptyViews and
     * createTransparentEmptyViews read it to choose the clock pattern.
     */
    protected String timeFormat = "12h";

    /**
     * Created lazily in onReceive the first time any action arrives, so it may be null before
     * then.
     */
    protected WidgetAddressNavigator navigator;
    /**
     * Set in onUpdate to the size of the saved address list; this class only writes it, for
     * subclasses to read while drawing.
     */
    protected int addressCount = 0;

    @Override
    public void onEnabled(Context context) {
        // The same auto-start event is posted when the first widget of this type is added and, in
        // onDisabled, when the last one is removed.
        super.onEnabled(context);
        if (AutoStartHelper.isAutoStartCheckRequired(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (AutoStartHelper.isAutoStartCheckRequired(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        context = LocaleHelper.applyLocale(context);
        // Unboxed straight from the options bundle, so the launcher is expected to include the max
        // height; a missing key would fail on unboxing.
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Each row count writes its own preference key, so widgets of different sizes keep
        // separate heights, but the large-resolution flag is one shared value set by whichever
        // widget changed last. The cut-offs match isHeightForFullLayout; for example, a 2-row
        // widget reporting 230 stores 230 and sets the flag because 230 >= 224, while 200 clears
        // it.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100)
                WidgetPreferences.setLargeResolution(context, true);
            else WidgetPreferences.setLargeResolution(context, false);
        }
        else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224)
                WidgetPreferences.setLargeResolution(context, true);
            else WidgetPreferences.setLargeResolution(context, false);
        }
        else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345)
                WidgetPreferences.setLargeResolution(context, true);
            else WidgetPreferences.setLargeResolution(context, false);
        }
        else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468)
                WidgetPreferences.setLargeResolution(context, true);
            else WidgetPreferences.setLargeResolution(context, false);
        }

        // Every widget is redrawn, not just this one, so layouts chosen from the stored heights
        // pick up the new value at once.
        WeatherUtils.refreshAllWidgets(context);
        DebugLog.loge("\n---------------\n"
                +"Row: " + getRowCount() + "\n"
                +"maxHeight: " + maxHeight + "\n" + "---------------");
    }

    /**
     * Lowest of three height tiers. A row count with no stored height reads the default 1, which
     * fails every threshold, so only the model-prefix override can make it true. For example, a
     * 3-row widget stored at 310 passes here (>= 308) but not isHeightForFullLayout (< 345).
     */
    protected boolean isHeightForBasicLayout(Context context) {
        // The model-prefix check applies only to 1- and 2-row widgets, forcing at least the basic
        // tier on matching devices whatever height was stored.
        String model = Build.MODEL;
        if (getRowCount() == 1)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || model.startsWith("SM-G950F");
        else if (getRowCount() == 2)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || model.startsWith("SM-G950F");
        else if (getRowCount() == 3)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        else if (getRowCount() == 4)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;

        // Row counts outside 1 to 4 never qualify for any tier.
        return false;
    }

    /**
     * Middle tier, using the same per-row thresholds that set the large-resolution flag in
     * onAppWidgetOptionsChanged.
     */
    protected boolean isHeightForFullLayout(Context context) {
        if (getRowCount() == 1)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        else if (getRowCount() == 2)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        else if (getRowCount() == 3)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        else if (getRowCount() == 4)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;

        return false;
    }

    /**
     * Highest tier. For each row count the cut-offs rise from basic to full to extended (for one
     * row 89, 100, 125), so a height that passes this check also passes the full and basic checks,
     * apart from basic's model override.
     */
    protected boolean isHeightForExtendedLayout(Context context) {
        if (getRowCount() == 1)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        else if (getRowCount() == 2)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        else if (getRowCount() == 3)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        else if (getRowCount() == 4)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;

        return false;
    }

    /**
     * Selects which preference key and which thresholds every height method uses; a value other
     * than 1 to 4 stores no height and fails all tiers.
     */
    public abstract int getRowCount();

    /**
     * updateRefreshVisibility builds a partial update from this layout, so the refresh view ids it
     * touches have to exist in the layout returned here.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Builds the date line in the given zone: the abbreviated weekday is prepended with ", "
     * unless the formatted date already starts with that same weekday text. For example, with day
     * "Mon" and a date string lacking it, the result is "Mon, " followed by the date; a date
     * string already beginning "Mon" is returned unchanged apart from trimming.
     */
    protected String getDateHeader(Context context, String timezoneId) {
        StringBuilder stringBuilder = new StringBuilder();
        String day = WeatherUtils.formatDate(System.currentTimeMillis(), "EEE", timezoneId);
        String date = DateFormatter.formatDate(context, System.currentTimeMillis(), timezoneId);
        if (!date.startsWith(day))
            stringBuilder.append(day).append(", ");
        stringBuilder.append(date);
        return stringBuilder.toString().trim();
    }

    /**
     * Treats the input as miles per hour, since every branch converts from mph; the stored unit
     * defaults to Kmh. For example, 10 mph with Kmh becomes mphToKmh(10), about 16.09, rounded to
     * 16, followed by a space and the km label. Any unit string matching none of the four names
     * falls to the last branch, which prints the raw mph value with the miles label.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder stringBuilder = new StringBuilder();
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (unit.equals(WindSpeed.Kmh.toString())) {
            stringBuilder
                    .append(String.valueOf(Math.round(WeatherUtils.mphToKmh(windSpeed))))
                    .append(" ")
                    .append(context.getString(R.string.distance_km));
        } else if (unit.equals(WindSpeed.Ms.toString())) {
            stringBuilder
                    .append(String.valueOf(Math.round(WeatherUtils.mphToMs(windSpeed))))
                    .append(" ")
                    .append(context.getString(R.string.distance_ms));
        } else if (unit.equals(WindSpeed.Knot.toString())) {
            stringBuilder
                    .append(String.valueOf(Math.round(WeatherUtils.mphToKnot(windSpeed))))
                    .append(" ")
                    .append(context.getString(R.string.distance_knot));
        } else if (unit.equals(WindSpeed.Fts.toString())) {
            stringBuilder
                    .append(String.valueOf(Math.round(WeatherUtils.mphToFts(windSpeed))))
                    .append(" ")
                    .append(context.getString(R.string.distance_fts));
        } else {
            stringBuilder
                    .append(String.valueOf(Math.round(windSpeed)))
                    .append(" ")
                    .append(context.getString(R.string.distance_mi));
        }

        return stringBuilder.toString().trim();
    }

    /**
     * The icon comes from the condition id, but any condition text containing "Humid"
     * (case-sensitive) replaces it with the humidity drawable.
     */
    protected int getWeatherIconId(String condition, String conditionId) {
        int resource = WeatherUtils.getWeatherIcon(conditionId);

        if (condition.contains("Humid")) return R.drawable.humidity;

        return resource;
    }

    /**
     * Called once per widget id from onUpdate inside a try block, so an exception while drawing
     * one widget is printed and the remaining widgets still update.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Requests new data only when all three gates pass: the address's cooldown has elapsed, the
     * device has a network connection, and the data is at least 30 minutes old. Any null argument
     * skips it silently.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weather) {
        if (context == null || address == null || weather == null) return;
        if (WidgetPreferences.isCooldownElapsed(ApplicationModules.getAddressId(address))) {
            if (UtilsLib.isNetworkConnect(context)) {
                // 1,800,000 ms is 30 minutes, and the absolute value makes an update time in the
                // future count as old too; for example, data written 40 minutes ago gives
                // 2,400,000 and triggers requestRefresh.
                boolean isOldData = Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L;
                if (isOldData) {
                    requestRefresh(context, address);
                }
            }
        }
    }

    protected int getBackgroundResource(Context context, String icon) {
        int background = WeatherBackgrounds.getWidgetBackground(icon);
        // The dark-background setting wins over the condition-based background whenever it is on.
        if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            return R.drawable.dark_widget_bg;
        } else return background;
    }

    /**
     * Returns the location's offset from UTC in milliseconds. The weather's offset string is read
     * as hours, so "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms. During daylight saving time that
     * value is replaced by raw offset plus DST savings: the device's default zone for the current
     * address, otherwise the zone named in the weather data. Outside DST the parsed value is kept,
     * and any exception, such as an unparsable offset, returns 0.
     */
    protected int getTimezoneOffset(Address address, WeatherEntity weather) {
        try {
            float offsetHrs = Float.parseFloat(weather.getOffset());
            int offsetMs = (int) (offsetHrs * 60.0f * 60.0f * 1000.0f);

            if (address.isCurrentAddress) {
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) offsetMs = TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
            } else {
                // TimeZone.getTimeZone falls back to GMT for an unknown id, and GMT is never in
                // daylight time, so an unknown id keeps the parsed offset.
                TimeZone tz = TimeZone.getTimeZone(weather.getTimezone());

                // DST Savings
                if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                    offsetMs = tz.getRawOffset() + tz.getDSTSavings();
                }
            }

            return offsetMs;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return 0;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When updates are not allowed the method returns before super.onUpdate, leaving every
        // widget's current views as they are.
        if (!WeatherUtils.canUpdateWidgets(context)) return;

        // The locale-wrapped context is passed down to updateWidget, so strings loaded there come
        // out in the app's chosen language.
        context = LocaleHelper.applyLocale(context);

        addressCount = ApplicationModules.getAddressList(context).size();

        // Loaded once before the loop so all widgets in this batch share the same unit and clock
        // format.
        updateFormatSettings(context);

        // Process each widget and update its view
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    protected void updateFormatSettings(Context context) {
        if (WeatherUtils.is12HourFormat(context)) timeFormat = "12h";
        else timeFormat = "24h";

        if (WeatherUtils.isTemperatureFahrenheit(context)) temperatureUnit = "F";
        else temperatureUnit = "C";
    }

    public abstract Class getWidgetClass();

    /**
     * Wires a full widget's controls for one address. Next, previous and refresh carry the widget
     * id, so each widget gets its own broadcasts. The spinner and power-save warning are built
     * with 11 instead of the widget id, so one pending intent serves every widget; the spinner's
     * "fake" action matches no branch in onReceive, so tapping it does nothing.
     */
    protected void bindViews(Context context, RemoteViews views, int appWidgetId, Address address) {
        PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.galvafen.live.weather.forecast.appsWIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.galvafen.live.weather.forecast.appsWIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.galvafen.live.weather.forecast.appsWIDGET_REFRESH");
        PendingIntent fakeRefreshIntent = createActionIntent(context, 11, "fake");
        PendingIntent warningClickIntent = createActionIntent(context, 11, "com.galvafen.live.weather.forecast.appsWIDGET_POWER_SAVE_MODE_WARNING");
        views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeRefreshIntent);
        views.setOnClickPendingIntent(R.id.iv_widget_warning, warningClickIntent);

        // Clicks on hourly and daily list rows go out through these templates, merged by the
        // platform with each row's fill-in intent, and arrive in onReceive as the hourly or daily
        // next actions.
        PendingIntent hourScroll = createActionIntent(context, appWidgetId, "com.galvafen.live.weather.forecast.apps.WIDGET_HOURLY_NEXT");
        PendingIntent dayScroll = createActionIntent(context, appWidgetId, "com.galvafen.live.weather.forecast.apps.WIDGET_DAILY_NEXT");

        views.setPendingIntentTemplate(R.id.widget_hourly_list, hourScroll);
        views.setPendingIntentTemplate(R.id.widget_daily_list, dayScroll);
        // Shares the date and clock click wiring with the empty layouts, so all of them behave the
        // same.
        bindDateAndHourClicks(context, views, appWidgetId);

        // Widget setting shortcut
        Intent settingIntent = new Intent(context, SettingActivity.class);
        // Intent matching ignores extras, so setting the widget id as the action keeps each
        // widget's settings pending intent separate instead of one overwriting another.
        settingIntent.setAction(String.valueOf(appWidgetId));
        // The address is dereferenced directly here, so callers must pass a non-null address;
        // openSettings handles a null one itself.
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // This intent has no per-widget action, so all widgets share one pending intent; its
        // extras are the same for every widget, so FLAG_UPDATE_CURRENT leaves its behaviour
        // unchanged.
        Intent  openSettingWidgetIntent = new Intent(context, MainActivity.class);
        openSettingWidgetIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        openSettingWidgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.iv_widget_setting,
                PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT,
                        openSettingWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        if (WidgetSettings.isShowSettingOnWidget(context)) {
            views.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
        // Visibility of the warning icon is decided at bind time, so it changes only when the
        // widget is drawn again.
        if (WeatherUtils.isPowerSaveModeActive(context)) {
            views.setViewVisibility(R.id.iv_widget_warning, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_warning, View.GONE);
        }
    }

    /**
     * Date and clock taps go to this provider first, so whether to open the calendar or alarm or
     * fall back to settings follows the setting in force at tap time.
     */
    private void bindDateAndHourClicks(Context context, RemoteViews views, int appWidgetId) {
        PendingIntent calendarIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent alarmIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");
        views.setOnClickPendingIntent(R.id.tv_widget_date, calendarIntent);
        views.setOnClickPendingIntent(R.id.tv_widget_hour, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate,
        // onEnabled, onDisabled and onAppWidgetOptionsChanged; broadcasts without the custom
        // action extra then stop at the empty-action check.
        super.onReceive(context, intent);

        if (intent == null || intent.getExtras() == null) return;

        Bundle bundle = intent.getExtras();

        String action = "";
        // Stays -1 when the broadcast carries no widget id extra.
        int appWidgetId = -1;

        if (bundle.containsKey("com.galvafen.live.weather.forecast.appsWIDGET_ACTION"))
            action = String.valueOf(bundle.getString("com.galvafen.live.weather.forecast.appsWIDGET_ACTION", ""));
        if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        if (action.isEmpty()) return;

        DebugLog.loge("[" + appWidgetId + "]: " + action);

        // Navigation
        if (navigator == null) navigator = new WidgetAddressNavigator();

        // Each action string matches at most one of these independent branches, so exactly one
        // handler runs per tap.
        if (action.equals("com.galvafen.live.weather.forecast.appsWIDGET_NEXT")) navigator.moveToNextWidgetAddress(context, appWidgetId, getWidgetClass());
        if (action.equals("com.galvafen.live.weather.forecast.appsWIDGET_PREVIOUS")) navigator.moveToPreviousWidgetAddress(context, appWidgetId, getWidgetClass());

        if (action.equals("com.galvafen.live.weather.forecast.appsWIDGET_REFRESH")) {
            // Clears the address's stored timestamp before requesting new data, then records the
            // widget id with the address id; updateRefreshVisibility shows the spinning icon when
            // hasName reports an entry for that widget.
            String addressId = WidgetPreferences.getWidgetAddressId(context, appWidgetId);

            WidgetPreferences.clearTimestamp(addressId);

            DebugLog.loge("address_id: " + addressId);
            Address address = ApplicationModules.getAddressByName(context, addressId);

            // If the widget's address id no longer resolves to a saved address, nothing is
            // refreshed and the refresh button stays as it is.
            if (null != address) {
                WidgetPreferences.putName(appWidgetId, ApplicationModules.getAddressId(address));

                requestRefresh(context, address);
                updateRefreshVisibility(context, appWidgetId);
            }

        }

        if (action.equals("com.galvafen.live.weather.forecast.apps.WIDGET_HOURLY_NEXT")) {
            // The tap is only recorded here; the redraw that follows is where it can take effect.
            WidgetPreferences.hourlyNextTaps.add(String.valueOf(appWidgetId));
            WeatherUtils.refreshWidget(context, appWidgetId);
        }

        if (action.equals("com.galvafen.live.weather.forecast.apps.WIDGET_DAILY_NEXT")) {
            WidgetPreferences.dailyNextTaps.add(String.valueOf(appWidgetId));
            WeatherUtils.refreshWidget(context, appWidgetId);
        }

        // Widget allows users to open calendar via widget when they touch on the date
        if (action.equals("WIDGET_OPEN_CALENDAR")) {
            // When this option is off, the tap opens the widget's settings screen instead.
            if (WidgetSettings.isOpenCalendarWhenClickDate(context)) {
                WeatherUtils.openCalendar(context);
            } else openSettings(context, appWidgetId);
        }

        // Widget allows users to open alarm settings via widget when they touch on the time
        if (action.equals("WIDGET_OPEN_ALARM")) {
            // Same fallback as the date tap: opens the settings screen when the alarm option is
            // off.
            if (WidgetSettings.isOpenAlarmWhenClickTime(context)) {
                WeatherUtils.openAlarm(context);
            } else openSettings(context, appWidgetId);
        }

        if (action.equals("com.galvafen.live.weather.forecast.appsWIDGET_POWER_SAVE_MODE_WARNING")) {
            // The locale is applied again here because onReceive gets the raw context.
            WeatherUtils.showToast(LocaleHelper.applyLocale(context), R.string.msg_power_save_mode_is_active);
        }
    }

    /**
     * Opens the widget's settings screen directly from a broadcast, which is why
     * FLAG_ACTIVITY_NEW_TASK is needed. If the saved address id no longer resolves, the raw id
     * goes into the extra instead of a formatted address, and any failure is printed rather than
     * thrown.
     */
    private void openSettings(Context context, int appWidgetId) {
        try {
            String addressId = WidgetPreferences.getWidgetAddressId(context, appWidgetId);
            Address address = ApplicationModules.getAddressByName(context, addressId);

            Intent settingIntent = new Intent(context, SettingActivity.class);
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address != null ? address.getFormatted_address() : addressId);
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(settingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout shown when a widget has no location to display. It uses the device's default zone for
     * the date, the empty icon name for the background, and timeFormat for the clock, so it shows
     * "hh:mm a" until updateFormatSettings has run. Tapping it passes the widget id to settings,
     * whereas bindViews passes the address.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_date, getDateHeader(context, TimeZone.getDefault().getID()));
        views.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundResource(context, ""));
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindDateAndHourClicks(context, views, appWidgetId);

        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }

    /**
     * Transparent variant of createEmptyViews: instead of a background resource it draws a dark
     * bitmap at the configured opacity, so iv_background_widget has to exist in this layout.
     */
    public RemoteViews createTransparentEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        views.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_date, getDateHeader(context, TimeZone.getDefault().getID()));

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, views, appWidgetId);

        applyBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getTransparentWidgetOpacity(context));

        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }

    /**
     * Each list's intent gets its own URI built from itself, including the widget id extra,
     * because the platform ignores extras when matching intents; without it, different widgets
     * could share one list factory and show the same rows.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(final Context context, RemoteViews views, int appWidgetId) {
        Intent dailyForecastIntent = new Intent(context, WidgetDailyService.class);
        dailyForecastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        dailyForecastIntent.setData(Uri.parse(dailyForecastIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, dailyForecastIntent);
        views.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent hourlyForecastIntent = new Intent(context, WidgetHourlyService.class);
        hourlyForecastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyForecastIntent.setData(Uri.parse(hourlyForecastIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyForecastIntent);
        views.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * Draws a dark bitmap and blurs it onto iv_background_widget. The alpha is expected in 0 to 1
     * and scaled to 0 to 255, so 0.6 gives round(153.0) = 153. Only a missing resource is caught;
     * other exceptions reach the caller.
     */
    protected void applyBackgroundAlpha(Context context, RemoteViews views, int appWidgetId, float alpha) {
        try {
            Drawable backgroundDrawable = createGradientDrawable(context, R.color.dark, R.color.dark);
            backgroundDrawable.setAlpha(Math.round(alpha * 255.0f));
            Bitmap tempBmp = BlurDrawable.drawableToBitmap(backgroundDrawable);
            Canvas blurCanvas = new Canvas(tempBmp);
            BlurDrawable mBlurDrawable = new BlurDrawable(tempBmp);
            mBlurDrawable.setRadius(50.0f);
            mBlurDrawable.draw(blurCanvas);
            views.setImageViewBitmap(R.id.iv_background_widget, tempBmp);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Both colours are equal in every shown call, so the gradient renders as a solid colour.
     */
    private GradientDrawable createGradientDrawable(Context context, int startColor, int endColor) {
        GradientDrawable.Orientation orientation;
        int colors[] = new int[2];

        orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        colors[0] = ContextCompat.getColor(context, startColor);
        colors[1] = ContextCompat.getColor(context, endColor);

        return new GradientDrawable(orientation, colors);
    }

    /**
     * Builds a broadcast to the concrete subclass, since getClass() returns the runtime type. The
     * action is the action string with the widget id appended, for example "WIDGET_OPEN_ALARM" and
     * id 7 give "WIDGET_OPEN_ALARM7", so with request code 0 and FLAG_UPDATE_CURRENT each
     * widget-action pair stays a separate pending intent. onReceive dispatches on the extra, not
     * on this suffixed action.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.galvafen.live.weather.forecast.appsWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Asks WidgetService to fetch new data for one address, identified by the same id used for
     * cooldowns; any failure while starting it is logged and ignored.
     */
    protected void requestRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.galvafen.live.weather.forecast.appsWIDGET_REFRESH", "com.galvafen.live.weather.forecast.appsWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", addressId);
            DebugLog.loge(addressId);
            WidgetService.start(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * A partial update changes only these two visibilities, leaving the rest of the widget's
     * current views untouched; whether the spinner shows depends on hasName for this widget id.
     */
    protected void updateRefreshVisibility(Context context, int appWidgetId) {
        RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (WidgetPreferences.hasName(appWidgetId)) {
            mRemoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            mRemoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            mRemoteView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            mRemoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, mRemoteView);
    }
}
