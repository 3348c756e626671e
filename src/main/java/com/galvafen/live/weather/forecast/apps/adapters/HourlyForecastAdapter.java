/*
 * Binds hourly forecast entries to RecyclerView rows, one row per DataHour at the same index. Each
 * row shows a weather icon and the temperature in the unit chosen at construction. It also shows a
 * time label in 12- or 24-hour form, formatted with the given offset, and the precipitation chance
 * with its type icon. All display settings are fixed at construction, and no click handling is set
 * up by the binding here.
 */
package com.galvafen.live.weather.forecast.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.models.weather.DataHour;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.weather.listeners.Marker;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnItemToggleListener;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.ViewHolder> {
    protected Context context;
    private ArrayList<DataHour> hours;
    private boolean use12Hour;
    private boolean useFahrenheit;
    /**
     * Passed unchanged with every entry's time to DateFormatter.formatTime; the default of 0 is
     * always overwritten by the constructor.
     */
    private int timeOffset = 0;
    private OnItemToggleListener forecastListener;
    private Marker hourListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public TextView temperatureText;
        public ImageView summaryIcon;
        public TextView rainText;
        public ImageView rainIcon;
        private LinearLayout hourLayout;


        public ViewHolder(View v) {
            super(v);
            hourText = (TextView) v.findViewById(R.id.tvHourItem);
            temperatureText = (TextView) v.findViewById(R.id.tvTemperature);
            summaryIcon = (ImageView) v.findViewById(R.id.iv_hourly_summary);
            rainText = (TextView) v.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = (ImageView) v.findViewById(R.id.iv_hourly_rain_probability);
            hourLayout = (LinearLayout) v.findViewById(R.id.ll_hour);
        }
    }

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int timeOffset,
                                 boolean useFahrenheit, boolean use12Hour, OnItemToggleListener forecastListener,
                                 Marker hourListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.forecastListener = forecastListener;
        this.hourListener = hourListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's root params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        DataHour hour = hours.get(position);

        int icon = WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon(), true);
        viewHolder.summaryIcon.setImageResource(icon);

        // When useFahrenheit is set, the raw value is shown. Otherwise it goes through
        // fahrenheitToCelsius. No zero padding is applied here, unlike the daily rows.
        if(useFahrenheit) {
            // Math.round on a double yields a long, so 71.6 shows "72"; halves round up, so -0.5
            // shows "0".
            viewHolder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            viewHolder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        }

        if(!use12Hour) {
            // The 1000L factor keeps the multiplication in long arithmetic. The patterns differ in
            // the hour field: HH counts 00 to 23, while hh counts 01 to 12 and uses the a marker
            // for AM or PM.
            viewHolder.hourText.setText(DateFormatter.formatTime(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            viewHolder.hourText.setText(DateFormatter.formatTime(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        }

        StringBuilder precipBuilder = new StringBuilder();
        try {
            // Same parsing rule as the daily rows: "0.5" becomes "50%", and null or a non-numeric
            // string becomes "0%".
            precipBuilder.append(( int ) ( Float.parseFloat( ( ( hour.getPrecipProbability() == null ) ? "0" : hour.getPrecipProbability() ) ) * 100.0f ) );
        } catch ( NumberFormatException e ) {
            precipBuilder.append("0");
        }
        precipBuilder.append("%");

        int iconRain = WeatherUtils.getPrecipIcon(hour.getPrecipType());
        viewHolder.rainIcon.setImageResource(iconRain);
        viewHolder.rainText.setText(precipBuilder.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
