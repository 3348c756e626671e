/*
 * Shows hourly weather for one place and day, loaded from a local cache or, on a miss, from the
 * network. newInstance packs the address, time zone, coordinates and time into arguments. onCreate
 * unpacks them and creates a WeatherRequest that reports back through onSuccess and onError.
 * onCreateView binds the views and calls loadHourlyData; both the cache path and onSuccess end in
 * showWeather, which fills hourlyData and builds the adapter. setUseCurrentAddress must be called
 * before the view is created, since the first load uses it for the cache key, and setDayData too
 * if the moon phase is to appear on a cache hit.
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
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.models.weather.DataHour;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherRequest;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.ViewUtils;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastFragment extends WeatherFragment {

    /**
     * Object-typed hour list the adapter reads; updateHourlyList fills it, and updateBanner uses
     * it to detect an empty result.
     */
    private ArrayList<Object> hourlyData = new ArrayList<>();
    private ForecastAdapter adapter;
    private ListView listView;
    private View rootView;
    private View progressBar;
    private Toolbar toolbar;
    private TextView addressText;
    private TextView timeText;
    private DataDay dayData;
    private String addressName;
    private String timeZone;
    private double latitude;
    private double longitude;
    /**
     * UTC offset in milliseconds once showWeather parses it; until then it is 0, which the first
     * header date uses.
     */
    private int offset = 0;
    /**
     * Forecast time in seconds; it is multiplied by 1000 wherever a millisecond timestamp is
     * needed, and it also keys the cache.
     */
    private long time;
    private WeatherRequest weatherRequester;

    private ImageView darkBackground;
    private boolean useCurrentAddress = false;
    /**
     * True until a result arrives from the cache or the network; while it is true, updateBanner
     * attaches only the bottom ad and not the empty-state one.
     */
    private boolean loading = true;
    private LinearLayout bottomBanner, emptyBanner;

    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    public static HourlyForecastFragment newInstance(String address, String timeZone, double latitude, double longitude, long time) {

        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + address);
        args.putString("address_name", address);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Only arguments built by newInstance carry address_name; without it, no fields or
        // requester are set and addressName stays null.
        if (bundle != null && bundle.containsKey("address_name")) {
            addressName = bundle.getString("address_name");
            timeZone = bundle.getString("timeZone");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            time = bundle.getLong("time");
            weatherRequester = new WeatherRequest(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // A null addressName means there were no usable arguments, so the base class's view is
        // returned and nothing is bound or loaded.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            // Views are bound before loading because a cache hit calls showWeather at once, and
            // showWeather writes into them.
            this.bindViews();
            this.loadHourlyData();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void bindViews() {
        progressBar = rootView
                .findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView
                .findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView
                .findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView
                .findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        this.updateBanner();
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // The header at bind time uses whatever offset is stored so far (0 on the first load);
        // showWeather rewrites it once the real offset is known. Multiplying time by 1000L turns
        // seconds into milliseconds.
        timeText.setText(getActivity().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDate(time * 1000L, offset, WeatherUtils.getDateFormatPattern(getActivity())));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setDisplayShowHomeEnabled(true);
        this.updateDarkBackground();

    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getActivity(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadHourlyData() {
        // A current-location entry is cached under the fixed key CURRENT_ADDRESS instead of the
        // address text, the same key onSuccess saves under.
        String location = useCurrentAddress ? "CURRENT_ADDRESS" : addressName;
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getHourlyWeatherData(getActivity(), time, location);
        // A cache hit is shown at once and no request is made.
        if (weatherEntity != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            this.showWeather(weatherEntity);
            return;
        } else {
            if (UtilsLib.isNetworkConnect(getActivity())) {
                // The spinner stays visible until onSuccess or onError runs.
                this.weatherRequester.requestHourlyWeather(latitude, longitude, time);
            } else {
                // Offline with nothing cached, a toast is shown and the spinner hidden, leaving
                // the list empty.
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    public void updateBanner() {
        ViewUtils.attachAdView(bottomBanner, AppConstants.bannerAdView);
        // The empty-state ad slot is filled only after loading has finished with no hours to show.
        // The first call, from bindViews, happens while loading is still true, so showWeather
        // calls this again in that case.
        if (!loading && hourlyData.isEmpty()) {
            ViewUtils.attachAdView(emptyBanner, AppConstants.bannerAdView);
        }
    }

    private void updateHourlyList(List<DataHour> data) {
        // A null list leaves the previous hours in place rather than clearing them.
        if (data != null) {
            this.hourlyData.clear();
            this.hourlyData.addAll(data);
        }
    }

    /**
     * Load weather to UI
     *
     * @param weather weather entity
     */
    public void showWeather(WeatherEntity weather) {
        loading = false;
        if (weather != null) {
            try {
                // The offset string is in hours and is converted to milliseconds: "5.5" gives
                // 5.5*60*60*1000 = 19800000 and "-7" gives -25200000. An unparsable value keeps
                // the previous offset.
                offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
            timeText.setText(getActivity().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatLocalizedDate(getContext(), time * 1000L, offset));
            // update data
            this.updateHourlyList(weather.getHourly().getData());
            timeZone = weather.getTimezone();
            adapter = new ForecastAdapter(this.getContext(), hourlyData, null, weather.getTimezone(), offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
            // The moon phase is set only when setDayData supplied a day.
            if (dayData != null) {
                adapter.setMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // An empty result hides the list and switches the activity background. With loading
            // now false, it also lets updateBanner fill the empty-state ad.
            if (hourlyData.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.changeBackground(R.drawable.bg_search_location);
                this.updateBanner();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        super.onSuccess(requestType, response, extra);
        // The spinner is hidden and loading cleared for any request type, before the type is
        // checked.
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // Marks the requester as idle again once the hourly response arrives.
            this.weatherRequester.setRequesting(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(response);
            if (weatherEntity != null) {
                try {
                    // A parsed response with no current conditions is neither shown nor cached.
                    if (weatherEntity.getCurrently() != null) {
                        this.showWeather(weatherEntity);
                        String weatherLocation = useCurrentAddress ? "CURRENT_ADDRESS" : addressName;
                        // Saved under the same time and location key that loadHourlyData looks up,
                        // so reopening this hour reads from the cache.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getActivity(), time, weatherLocation, weatherEntity);
                    }
                } catch (Exception e) {
                    // An exception from either showing or saving is logged and goes no further
                    // than this method.
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int status, String description) {
        super.onError(requestType, status, description);
        // On failure only the spinner is hidden; this method shows no data.
        progressBar.setVisibility(View.GONE);
    }

}
