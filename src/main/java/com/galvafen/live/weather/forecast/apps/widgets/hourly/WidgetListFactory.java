/*
 * Feeds a widget's hourly or daily list, five rows at a time. onDataSetChanged takes a snapshot:
 * the address stored for the widget id, its cached weather, the time zone offset and the unit
 * settings. It then advances the page if a tap left this widget's id in the matching list in
 * WidgetPreferences. getCount and getViewAt read only that snapshot, so they depend on
 * onDataSetChanged having run first.
 */
package com.galvafen.live.weather.forecast.apps.widgets.hourly;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.models.weather.DataHour;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * One page of hours or days of the widget's address. A tap on a row comes back to the provider as
 * WIDGET_HOURLY_NEXT / WIDGET_DAILY_NEXT, which records the widget id and redraws; the reload then
 * turns to the next page, and from the last page back to the first.
 */
class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    // As many as the lists' columns in widget_weather
    private static final int PAGE_SIZE = 5;

    private final Context context;
    private final int appWidgetId;
    private final boolean daily;
    /**
     * Holds either DataDay or DataHour items, chosen by daily; getViewAt casts by the same flag.
     */
    private List<?> rows = new ArrayList<>();
    /**
     * Index of the current page's first row. It survives reloads, which is how a tap moves to the
     * next page.
     */
    private int firstRow = 0;
    /**
     * Milliseconds from TimeZone.getOffset, taken at the last reload.
     */
    private int timezoneOffset = 0;
    private boolean fahrenheit;
    private boolean use12h;

    WidgetListFactory(Context context, int appWidgetId, boolean daily) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.daily = daily;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Each reload reads the widget's address and weather again, so new data or a changed
        // address shows after the next notify.
        Address address = ApplicationModules.getAddressByName(context, WidgetPreferences.getWidgetAddressId(context, appWidgetId));
        WeatherEntity weather = address == null ? null : ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
        rows = new ArrayList<>();
        if (weather != null && daily && weather.getDaily() != null) rows = weather.getDaily().getData();
        if (weather != null && !daily && weather.getHourly() != null) rows = weather.getHourly().getData();
        // getData may return null; the empty list then gives a count of 0.
        if (rows == null) rows = new ArrayList<>();
        // Uses the device zone for the current location or when weather or its zone is missing,
        // and the reply's named zone otherwise.
        TimeZone timeZone = weather == null || address.isCurrentAddress || weather.getTimezone() == null ? TimeZone.getDefault() : TimeZone.getTimeZone(weather.getTimezone());
        timezoneOffset = timeZone.getOffset(System.currentTimeMillis());
        fahrenheit = WeatherUtils.isTemperatureFahrenheit(context);
        use12h = WeatherUtils.is12HourFormat(context);

        List<String> nextTaps = daily ? WidgetPreferences.dailyNextTaps : WidgetPreferences.hourlyNextTaps;
        // remove returns true only when the id was present, and it consumes it, so one tap
        // advances one page. For example, with 24 hours and firstRow 20, a tap makes 25, which the
        // next line wraps to 0.
        if (nextTaps.remove(String.valueOf(appWidgetId))) firstRow += PAGE_SIZE;
        // Also resets a page left beyond the end after the data shrank.
        if (firstRow >= rows.size()) firstRow = 0;
    }

    @Override
    public int getCount() {
        // For example, 24 rows with firstRow 20 give min(5, 4) = 4 rows; the max keeps the count
        // from going negative.
        return Math.max(0, Math.min(PAGE_SIZE, rows.size() - firstRow));
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row;
        if (daily) {
            DataDay day = (DataDay) rows.get(firstRow + position);
            row = new RemoteViews(context.getPackageName(), R.layout.widget_daily_item);
            // Times are in seconds and are multiplied into milliseconds as a long.
            row.setTextViewText(R.id.tv_widget_day, DateFormatter.formatTime(day.getTime() * 1000L, timezoneOffset, "EEE"));
            row.setImageViewResource(R.id.iv_widget_day_icon, WeatherUtils.getWeatherIcon(day.getIcon()));
            row.setTextViewText(R.id.tv_widget_day_temperature, formatTemperature(day.getTemperatureMax()) + "/" + formatTemperature(day.getTemperatureMin()));
            // The empty fill-in intent adds no extras, so a tap sends the list's pending intent
            // template as it is.
            row.setOnClickFillInIntent(R.id.ll_widget_day, new Intent());
        } else {
            DataHour hour = (DataHour) rows.get(firstRow + position);
            row = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);
            row.setTextViewText(R.id.tv_widget_hour_time, DateFormatter.formatTime(hour.getTime() * 1000L, timezoneOffset, use12h ? "h a" : "HH:mm"));
            row.setImageViewResource(R.id.iv_widget_hour_icon, WeatherUtils.getWeatherIcon(hour.getIcon()));
            row.setTextViewText(R.id.tv_widget_hour_temperature, formatTemperature(hour.getTemperature()));
            row.setOnClickFillInIntent(R.id.ll_widget_hour, new Intent());
        }
        return row;
    }

    private String formatTemperature(double value) {
        // No unit letter is added, unlike the main widget; for example, 50.0 gives "10°" in
        // Celsius.
        return Math.round(fahrenheit ? value : WeatherUtils.fahrenheitToCelsius(value)) + "°";
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the launcher show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions and not stable, since the same position shows a different row after a
        // page turn.
        return false;
    }

    @Override
    public void onDestroy() {
    }
}
