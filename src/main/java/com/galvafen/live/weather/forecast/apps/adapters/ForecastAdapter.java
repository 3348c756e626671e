/*
 * Binds one ListView row per forecast entry, drawn from either the day list or the hour list; the
 * constructor picks one by tag, and an empty list is used if it is null. getView reuses row views
 * through a tagged ViewHolder. Day rows show the weekday, the date, the icon, max / min
 * temperature and rain chance; hour rows show the time instead of the weekday and a single
 * temperature. Every row gets a click listener that opens the WeatherDetailDialogs entry for that
 * row, passing the moon phase stored by setMoonPhase.
 */
package com.galvafen.live.weather.forecast.apps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.fragments.WeatherDetailDialogs;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.models.weather.DataHour;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;

import java.util.ArrayList;

/**
 * ListView rows of the more-hours and more-days lists: time or day, weather icon, temperature and
 * rain probability. The tag (AppConstants.dayFragmentTag or hourFragmentTag) says whether the rows
 * are the days or the hours. Times are shown at the place's offset; temperatures arrive in
 * Fahrenheit. A tap opens the row's detail dialog.
 */
public class ForecastAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds either DataDay or DataHour objects, as dayRows says, and getView casts each one to
     * match.
     */
    private ArrayList<?> items;
    private boolean dayRows;
    /**
     * The timezone name is used only for the day name and the dialog; the date and time formatting
     * use offset.
     */
    private String timezone;
    private int offset;
    private boolean fahrenheit;
    private boolean use12Hour;
    private String moonPhase;
    private WeatherDetailDialogs detailDialogs = new WeatherDetailDialogs();

    public ForecastAdapter(Context context, ArrayList<?> hours, ArrayList<?> days, String timezone, int offset,
                           String tag, boolean fahrenheit, boolean use12Hour) {
        this.context = context;
        // Any tag other than dayFragmentTag, including null, gives hour rows.
        this.dayRows = AppConstants.dayFragmentTag.equals(tag);
        this.items = dayRows ? days : hours;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.timezone = timezone;
        this.offset = offset;
        this.fahrenheit = fahrenheit;
        this.use12Hour = use12Hour;
    }

    /**
     * The moon phase (numeric text) shown in the dialog of an hour row.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // A view is inflated only when there is none to recycle; a recycled view already carries
        // its holder in its tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_forecast, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.timeText = (TextView) rowView.findViewById(R.id.tv_forecast_time);
            viewHolder.dateText = (TextView) rowView.findViewById(R.id.tv_forecast_date);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.iv_forecast_icon);
            viewHolder.temperatureText = (TextView) rowView.findViewById(R.id.tv_forecast_temperature);
            viewHolder.rainIcon = (ImageView) rowView.findViewById(R.id.iv_forecast_rain);
            viewHolder.rainText = (TextView) rowView.findViewById(R.id.tv_forecast_rain);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        if (dayRows) {
            DataDay day = (DataDay) items.get(position);
            viewHolder.timeText.setText(WeatherUtils.getDayName(day.getTime(), timezone, context));
            // Multiplying by 1000L turns the reply's seconds into the milliseconds the formatter
            // takes.
            viewHolder.dateText.setText(DateFormatter.formatLocalizedDate(context, day.getTime() * 1000L, offset));
            viewHolder.icon.setImageResource(WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon(), true));
            // Shows the maximum before the minimum, for example "72° / 55°".
            viewHolder.temperatureText.setText(formatTemperature(day.getTemperatureMax()) + " / "
                    + formatTemperature(day.getTemperatureMin()));
            viewHolder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(day.getPrecipType()));
            viewHolder.rainText.setText(formatProbability(day.getPrecipProbability()));
        } else {
            DataHour hour = (DataHour) items.get(position);
            // With the 12-hour pattern 15:00 reads "03:00 PM"; otherwise it reads "15:00".
            viewHolder.timeText.setText(DateFormatter.formatTime(hour.getTime() * 1000L, offset, use12Hour ? "hh:mm a" : "HH:mm"));
            viewHolder.dateText.setText(DateFormatter.formatLocalizedDate(context, hour.getTime() * 1000L, offset));
            viewHolder.icon.setImageResource(WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon(), true));
            viewHolder.temperatureText.setText(formatTemperature(hour.getTemperature()));
            viewHolder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
            viewHolder.rainText.setText(formatProbability(hour.getPrecipProbability()));
        }

        // The listener is set again on each bind, because a recycled row would otherwise open the
        // position it showed before.
        rowView.setOnClickListener(view -> showDetail(position));
        return rowView;
    }

    private void showDetail(int position) {
        if (dayRows) {
            // showHourlyItem takes a day and an hour, and exactly one of the two is non-null,
            // which tells it which kind of item to show.
            detailDialogs.showHourlyItem(context, (DataDay) items.get(position), null, offset, timezone, moonPhase);
        } else {
            detailDialogs.showHourlyItem(context, null, (DataHour) items.get(position), offset, timezone, moonPhase);
        }
    }

    private String formatTemperature(double temperatureF) {
        // Math.round gives a long, so 71.6 is shown as "72°".
        return Math.round(fahrenheit ? temperatureF : WeatherUtils.fahrenheitToCelsius(temperatureF)) + "°";
    }

    /**
     * A fraction in text form: "0.4" gives "40%"; null or unparseable text gives "0%".
     */
    private static String formatProbability(String probability) {
        try {
            // The cast truncates rather than rounds, so "0.456" gives 45.6 and shows as "45%".
            return (int) (Float.parseFloat(probability == null ? "0" : probability) * 100) + "%";
        } catch (NumberFormatException e) {
            return "0%";
        }
    }

    private static class ViewHolder {
        TextView timeText;
        TextView dateText;
        ImageView icon;
        TextView temperatureText;
        ImageView rainIcon;
        TextView rainText;
    }
}
