/*
 * Shows an hour-by-hour detail list built from hour and day lists passed in through fragment
 * arguments, with no network or cache access. onCreateView inflates the layout and calls
 * bindViews, which sets the toolbar as the action bar and attaches the shared banner ad. It then
 * reads the arguments, copies the hours into hourlyList and builds a ForecastAdapter over both
 * lists, using the first day's moon phase. The unit-change callbacks and onStop rebuild the
 * adapter from those stored fields, so they rely on bindViews having run first.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.adapters.ForecastAdapter;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.models.weather.DataHour;
import com.galvafen.live.weather.forecast.apps.utils.ViewUtils;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.utility.SharedPreference;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class HourlyDetailFragment extends WeatherFragment {

    /**
     * Object-typed copy of hourlyData that the adapter reads; it stays empty if no hour list was
     * passed.
     */
    private ArrayList<Object> hourlyList = new ArrayList<>();
    /**
     * Day list from KEY_DAY, passed to the adapter as it is; its first element is read as a
     * DataDay.
     */
    private ArrayList<Object> dayList = new ArrayList<>();
    private ForecastAdapter adapter;

    private ListView listView;
    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private TextView timeText;
    private String addressName;
    private String timeZone;
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private int offset = 0;
    private ImageView darkBackground;
    private LinearLayout bottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        AppConstants.clickCount++;
        this.bindViews();
        return rootView;
    }


    private void updateHourlyList() {
        // A missing KEY_HOURLY entry gives null here; returning leaves hourlyList empty, which
        // later hides the list.
        if (hourlyData == null) {
            return;
        }
        hourlyList.clear();
        hourlyList.addAll(hourlyData);

    }

    private void bindViews() {
        toolbar = (Toolbar) rootView
                .findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView
                .findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView
                .findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setDisplayShowHomeEnabled(true);
        this.updateBanner();
        Bundle bundle = this.getArguments();
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        // The KEY_DAY value is cast straight to a list of Object and used without copying.
        dayList = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");

        // Called right after the hours are read and before the adapter is created, so hourlyList
        // already holds them when the adapter is built.
        this.updateHourlyList();
        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        // The header here shows only the title string, with no date appended.
        timeText.setText(getActivity().getString(R.string.title_hourly_weather));
        adapter = new ForecastAdapter(this.getContext(), hourlyList, dayList, timeZone, offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        // Needs at least one day in KEY_DAY, because the moon phase comes from element 0 cast to
        // DataDay.
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no hours, the list is hidden and the host activity shows the search-location
        // background instead.
        if (hourlyList.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.changeBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        this.updateDarkBackground();

    }

    public void updateDarkBackground() {
        // The overlay is visible only when the KEY_DARK_BACKGROUND_ENABLE preference is true; a
        // missing preference counts as false.
        if (!SharedPreference.getBoolean(getActivity(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        ViewUtils.attachAdView(bottomBanner, AppConstants.bannerAdView);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Units and time format are passed in only when the adapter is constructed, so a fresh
        // adapter over the same lists picks up the current isFahrenheit and is12HourFormat values.
        adapter = new ForecastAdapter(this.getContext(), hourlyList, dayList, timeZone, offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // This is rebuilt for the same reason as onTemperatureUnitChanged.
        adapter = new ForecastAdapter(this.getContext(), hourlyList, dayList, timeZone, offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping also swaps in a freshly built adapter from the stored lists and current
        // settings, the same rebuild the unit callbacks perform.
        adapter = new ForecastAdapter(this.getContext(), hourlyList, dayList, timeZone, offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
