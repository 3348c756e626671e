/*
 * Binds a list of daily forecast entries to RecyclerView rows, one row per DataDay at the same
 * index. Each bind formats the day name, weather icon, min and max temperatures and precipitation
 * chance for that entry. When a click listener was supplied, it also underlines the day name and
 * makes it clickable. The timezone and unit choice are fixed at construction and apply to every
 * row. The list is held by reference, so the item count follows its current size.
 */
package com.galvafen.live.weather.forecast.apps.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnItemClickListener;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnItemToggleListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.ViewHolder> {
    protected Context context;
    private ArrayList<DataDay> days;
    private boolean useFahrenheit;
    /**
     * Passed with each entry's time to WeatherUtils.getDayName to produce the row's day label.
     */
    private String timezone;
    private OnItemToggleListener forecastListener;
    /**
     * When non-null, day names are shown underlined and report taps; when null they stay plain
     * text with no click handler.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Looks up the row's child views once per inflated row, so each rebind reuses them instead of
     * searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView rainText;
        public ImageView rainIcon;
        public ImageView iconDay;
        public RelativeLayout dayLayout;

        public ViewHolder(View v) {
            super(v);
            dayText = (TextView) v.findViewById(R.id.tvDayItem);
            minTempText = (TextView) v.findViewById(R.id.tvMinTemperature);
            maxTempText = (TextView) v.findViewById(R.id.tvMaxTemperature);
            rainText = (TextView) v.findViewById(R.id.tv_rain_probability);
            rainIcon = (ImageView) v.findViewById(R.id.iv_rain_probability);
            iconDay = (ImageView) v.findViewById(R.id.ivIconDay);
            dayLayout = (RelativeLayout) v.findViewById(R.id.rl_day);
        }
    }

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timezone, boolean useFahrenheit,
                                OnItemToggleListener forecastListener, OnItemClickListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timezone = timezone;
        this.useFahrenheit = useFahrenheit;
        this.forecastListener = forecastListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's root params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        DataDay day = days.get(position);

        String dayText = WeatherUtils.getDayName(day.getTime(), timezone, context);
        if(itemClickListener != null) {
            // The underline marks the label as tappable. API 24 (N) and newer use the overload
            // with the mode flag; older devices only have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.dayText.setText(Html.fromHtml("<u>" + dayText + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.dayText.setText(Html.fromHtml("<u>" + dayText + "</u>"));
            }
        } else {
            viewHolder.dayText.setText(dayText);
        }

        int icon = WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon(), true);
        viewHolder.iconDay.setImageResource(icon);
        // These rounded values only decide the zero padding below; the displayed text rounds the
        // same source again. For example, 4.6 rounds to 5 and shows "05", 12.3 shows "12", and
        // -2.4 rounds to -2 and shows "-2" without padding.
        long temperatureMax = Math.round(day.getTemperatureMax());
        long temperatureMin = Math.round(day.getTemperatureMin());
        long temperatureMaxC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long temperatureMinC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));
        // When useFahrenheit is set, the raw day temperatures are shown. Otherwise both go through
        // WeatherUtils.fahrenheitToCelsius first.
        if(useFahrenheit) {

            // A leading zero is added only when the rounded value is 0 through 9, keeping single
            // digits two characters wide; negatives and values of 10 or more are printed as they
            // are.
            if(temperatureMin < 10 && temperatureMin >= 0){
                viewHolder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            }else{
                viewHolder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            }

            if(temperatureMax < 10 && temperatureMax >= 0){
                viewHolder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            }else{
                viewHolder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            }

        } else {

            // Same padding rule applied to the converted values: a conversion result of 7.8 rounds
            // to 8 and shows "08".
            if(temperatureMaxC < 10 && temperatureMaxC >= 0){
                viewHolder.maxTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }else{
                viewHolder.maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }

            if(temperatureMinC < 10 && temperatureMinC >= 0){
                viewHolder.minTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }else{
                viewHolder.minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }

        int iconRain = WeatherUtils.getPrecipIcon(day.getPrecipType());
        viewHolder.rainIcon.setImageResource(iconRain);

        // The probability string is parsed, scaled by 100 and truncated by the int cast, so "0.5"
        // gives "50%" and "0.257" gives "25%". A null value is treated as "0", and an unparsable
        // string is caught as NumberFormatException; both show "0%".
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(( int ) ( Float.parseFloat( ( ( day.getPrecipProbability() == null ) ? "0" : day.getPrecipProbability() ) ) * 100.0f ) );
        } catch ( NumberFormatException e ) {
            sb.append("0");
        }
        sb.append("%");
        viewHolder.rainText.setText(sb.toString());

        if(itemClickListener != null){
            // The lambda captures the position from this bind, so a tap reports the index the row
            // was last bound at.
            viewHolder.dayText.setOnClickListener(view -> onItemClicked(position, view));
        }
    }

    private void onItemClicked(int position, View view){
        if (itemClickListener != null) {
            // Re-checks the listener before forwarding the view and position, with false as the
            // third argument.
            itemClickListener.onItemClick(view, position, false);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
