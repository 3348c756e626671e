/*
 * Shows the current weather and the hourly and daily forecasts for one Address on the home screen,
 * or an ad page when that address is flagged as an ad slot. bindAddress picks the page, renders
 * any cached WeatherEntity from ApplicationModules and calls loadWeatherData when the cache is
 * old. loadWeatherData reuses cache under 15 minutes old, otherwise sends a WeatherRequest whose
 * onSuccess parses, renders through updateUI and saves the result. updateUI stores currently,
 * today, hourlyData, dailyData and timezoneOffset, which the unit, time-format and click callbacks
 * later reuse. Views must be bound in onCreateView before bindAddress or any callback runs.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.adapters.DailyForecastAdapter;
import com.galvafen.live.weather.forecast.apps.adapters.HourlyForecastAdapter;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherRequest;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.Preference;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.utils.AppState;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.ViewUtils;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.Precipitation;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.galvafen.live.weather.forecast.apps.models.weather.Currently;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.models.weather.DataHour;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.galvafen.live.weather.forecast.apps.weather.listeners.Marker;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnItemClickListener;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnItemToggleListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Weather fragment
 */
public class WeatherHomeFragment extends WeatherFragment implements
        OnRefreshListener,
        OnClickListener,
        OnItemClickListener,
        OnItemToggleListener,
        Marker {

    /**
     * Inflated layout; bindViews looks up every child view from it, so it must be set first.
     */
    private View rootView;
    //Swipe to refresh
    private SwipeRefreshLayout swipeRefresh;

    //Title
    private TextView dateText;
    private TextView hourText;
    private TextView hourTypeText;
    private TextView summaryText;
    private TextView chanceOfRainText;
    private TextView detailCurrentlyText;
    private TextView detailWeatherDetailText;

    //Weather icon
    private ImageView weatherHomeIcon;

    //Temperature
    private TextView temperatureText;
    private TextView temperatureTypeText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView rainProbabilityText;

    //Moon phase
    private ImageView moonPhaseIcon;
    private TextView moonPhaseText;

    //UV index
    private TextView uvIndexText;

    //Weather detail
    private TextView windText;
    private ImageView precipTypeIcon;
    private ImageView rateButton;
    private ImageView shareButton;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView pressureText;
    private TextView sunsetText;
    private RecyclerView dailyRecycler;
    private RecyclerView hourlyRecycler;
    private HourlyForecastAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;

    // native ad container
    private LinearLayout nativeHomeAdContainer, adBottomContainer, nativeAdBottomContainer;
    //layout container for weather and ads
    private LinearLayout weatherContainer,
            adsTwoContainer,
            locationClickContainer,
            currentlyDetailContainer,
            weatherDetailContainer;
    /**
     * Created on the first detail-text click and reused for later dialogs.
     */
    private WeatherDetailDialogs detailDialog;
    //ads page
    private RelativeLayout adsContainer;
    //ScrollView
    private ScrollView weatherScroll, adsScroll;
    //Weather data
    private Address address = new Address();
    /**
     * Last entity passed to updateUI; stays null until something has been rendered, which
     * loadWeatherData uses to decide whether fresh cache still needs drawing.
     */
    private WeatherEntity weatherEntity;
    /**
     * Starts as empty objects so the unit-change callbacks and detail dialogs have a non-null
     * target before the first render.
     */
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    /**
     * Begins as an empty list, so the "more hours" and "more days" clicks do nothing until
     * updateUI has replaced it with forecast data.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<DataHour>();
    private ArrayList<DataDay> dailyData = new ArrayList<DataDay>();

    /**
     * Set by bindAddress; when true, updateUI also writes the entity to preferences under
     * "KEY_ADD_DATABASE_WEATHER".
     */
    private boolean loadRequested;

    /**
     * Milliseconds handed to DateFormatter and the adapters for every displayed time. A parsed
     * offset of "5.5" hours becomes 5.5 * 3,600,000 = 19,800,000 ms.
     */
    private int timezoneOffset = 0;
    /**
     * Assigned only in updateUI, right after weatherEntity, so refreshTimeFormat treats a non-null
     * value as proof that weatherEntity has been rendered.
     */
    private String timezone;

    /**
     * Read from MainActivity in onCreateView before the views exist, then applied to the rate
     * button at the end of bindViews.
     */
    private boolean rateHidden = false;

    /** One instance, so that each render replaces it instead of adding another. */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::refreshSwipeEnabled;

    /**
     * Built in onCreateView with this fragment as callback target, so its replies arrive in
     * onSuccess, onError and onErrorResponse.
     */
    private WeatherRequest weatherRequest;

    public WeatherHomeFragment() {
    }

    //Static method to get new instance
    public static WeatherHomeFragment newInstance(Address address, boolean loadRequested) {
        // Address goes in through putSerializable, so the argument bundle carries a serialized
        // copy that onCreateView reads back.
        WeatherHomeFragment weatherFragment = new WeatherHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", loadRequested);
        args.putSerializable("Address", address);
        weatherFragment.setArguments(args);
        return weatherFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // Any failure, such as a host that is not MainActivity, is swallowed and leaves
            // rateHidden false.
            rateHidden = ((MainActivity) getContext()).networkError;
        } catch (Exception e) {
        }
        bindViews();
        // The lock text is hidden once more than 3 addresses are saved, and shown for 0 to 3 saved
        // addresses or when no list exists. bindAddress applies the same rule.
        if (Preference.getAddressList(getContext()) != null) {
            if (Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getLockHomeText().setVisibility(View.GONE);
            } else {
                mainActivity.getLockHomeText().setVisibility(View.VISIBLE);
            }
        } else {
            mainActivity.getLockHomeText().setVisibility(View.VISIBLE);
        }

        assert this.getArguments() != null;

        // Reads the Address argument stored by newInstance; bindAddress can later replace this
        // value.
        this.address = (Address) this.getArguments().getSerializable("Address");
        // The request needs the fragment as listener, so it is created here rather than as a field
        // initializer.
        weatherRequest = new WeatherRequest(this);
        return rootView;
    }

    /**
     * Entry point for showing an address; a null address is ignored. It needs bindViews to have
     * run, since it touches the containers and scroll views directly.
     */
    public void bindAddress(Address address, boolean loadRequested) {
        if (address == null) return;
        this.address = address;
        this.loadRequested = loadRequested;
        boolean isAdView = this.address.isAdView();
        assert mainActivity != null;
        if (Preference.getAddressList(getContext()) != null) {
            if (Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getLockHomeText().setVisibility(View.GONE);
            } else {
                mainActivity.getLockHomeText().setVisibility(View.VISIBLE);
            }
        } else {
            mainActivity.getLockHomeText().setVisibility(View.VISIBLE);
        }
        // A current-location entry with no formatted name falls back to the localized "current
        // location" string, which also becomes the activity title.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) &&
                this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitle(this.address.getFormatted_address());
        // Ad slots hide the weather page and attach the shared banner and page banner views
        // instead of loading any weather.
        if (isAdView) {
            weatherContainer.setVisibility(View.GONE);
            adsContainer.setVisibility(View.VISIBLE);
            ViewUtils.attachAdView(adsTwoContainer, AppConstants.bannerAdView);
            ViewUtils.attachAdView(nativeHomeAdContainer, AppConstants.pageBannerAdView);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);

        } else {
            weatherContainer.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            // Checks the parameter, not the field. Without geometry there are no coordinates, so
            // nothing is loaded and the weather page stays empty.
            if (address == null || address.getGeometry() == null) return;

            // Cached entity looked up under the address id; the background image is set from its
            // icon before any network reply.
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
            if (weatherEntity != null) {
                mainActivity.setHomeImage(WeatherUtils.getBackgroundImage(weatherEntity.getCurrently().getIcon()));
                // Cache older than 30 minutes (1,800,000 ms) triggers loadWeatherData, whose own
                // 15-minute check then sends a request. The cached data is still drawn right after
                // as a placeholder. Cache aged between 15 and 30 minutes is shown without
                // reloading.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 30 * 60 * 1000)
                    loadWeatherData();
                updateUI(weatherEntity);
            } else {
                loadWeatherData();
            }
        } //end else
    } //end method

    /**
     * On an ad page both ad views are attached again and the page scrolls to the top; a weather
     * page only gets the banner in its bottom container.
     */
    public void updateAdLayout() {
        if (address.isAdView()) {
            weatherContainer.setVisibility(View.GONE);
            adsContainer.setVisibility(View.VISIBLE);
            ViewUtils.attachAdView(nativeHomeAdContainer, AppConstants.pageBannerAdView);
            ViewUtils.attachAdView(adsTwoContainer, AppConstants.bannerAdView);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            ViewUtils.attachAdView(adBottomContainer, AppConstants.bannerAdView);
        }
    }


    /**
     * Does nothing before bindViews has found the button, which is why bindViews calls it again
     * with the stored flag.
     */
    public void setRateHidden(boolean rateHidden) {
        if (rateButton != null) {
            this.rateHidden = rateHidden;
            if (rateHidden)
                rateButton.setVisibility(View.GONE);
            else
                rateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method load weather data from server or local.
     */
    private void loadWeatherData() {
        // Returns early without a context or without coordinates, so the swipe spinner is left to
        // its caller in those cases.
        if(getContext() == null) return;
        if (address == null || address.getGeometry() == null ||
                address.getGeometry().getLocation() == null) return;

        final double lng = address.getGeometry().getLocation().getLng();
        final double lat = address.getGeometry().getLocation().getLat();

        DebugLog.loge("\n" +
                "latitude, longitude: " + lat + "," + lng);
        try {
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
            // Cache under 15 minutes old (900,000 ms) is reused. For example, data saved 10
            // minutes ago skips the network entirely.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 1000 * 60) {
                DebugLog.loge("\nUse data in DB - Data updated: " +
                        UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));

                // Draws the cache only when nothing is rendered yet, so a pull-to-refresh on a
                // fresh page just stops the spinner.
                if(this.weatherEntity == null)
                    updateUI(weatherEntity);
                swipeRefresh.setRefreshing(false);
                mainActivity.setLocationClickable(true);

            } else {

                // The network path shows a blocking loading dialog; onSuccess or onError later
                // dismisses it and stops the spinner. The 0L is passed as the request's third
                // argument.
                if (WeatherUtils.isNetworkConnected(getContext())) {
                    //Loading dialog
                    WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    //Send weather data request
                    weatherRequest.requestWeather(lat, lng, 0L);
                } else {
                    // Offline: reset to the default background, stop the spinner and show a toast;
                    // exceptions anywhere in this method are swallowed.
                    mainActivity.setHomeImage(R.drawable.bg1);
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            }
        } catch (Exception ex) {
        }
    }

    //Override swipe to refresh
    @Override
    public void onRefresh() {
        // Shows the spinner before loading; the cache and offline branches turn it off at once,
        // the network branch in onSuccess or onError.
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLocationClickable(true);
    }

    //Bind views
    public void bindViews() {
        // Looks up every view and wires listeners; needs rootView from onCreateView. Tapping the
        // location header opens the saved-locations screen.
        locationClickContainer = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        locationClickContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openMyLocations();
            }
        });
        //Native and banner
        nativeHomeAdContainer = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoContainer = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        adBottomContainer = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomContainer = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherContainer = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsContainer = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        currentlyDetailContainer = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailContainer = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);
        //Default visibility
        weatherContainer.setVisibility(View.VISIBLE);
        // The currently-detail link starts hidden; updateUI's layout checks decide later whether
        // either detail link is shown.
        currentlyDetailContainer.setVisibility(View.GONE);
        weatherDetailContainer.setVisibility(View.VISIBLE);
        //Text
        detailCurrentlyText = (TextView) rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherDetailText = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);
        //Swipe
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // This fragment handles the pull gesture through onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureTypeText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTemperatureText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherHomeIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = (ImageView) rootView.findViewById(R.id.iv_moon_phases);
        //Views
        dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView moreHourView = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView moreDayView = (TextView) rootView.findViewById(R.id.llMoreDay);

        // Both bottom ad containers start hidden.
        nativeAdBottomContainer.setVisibility(View.GONE);
        adBottomContainer.setVisibility(View.GONE);
        moreHourView.setOnClickListener(this);
        moreDayView.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);

        //Click to text view
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherDetailText.setOnClickListener(this);
        //Default scroll
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // Allows the swipe-to-refresh gesture only while the weather scroll view is at its top, so
        // scrolling up inside the content does not trigger a refresh.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> updateSwipeEnabled());
        shareButton.setOnClickListener(v -> onShareClick(v));
        rateButton.setOnClickListener(v -> onRateClick(v));
        //Rate button visibility
        setRateHidden(rateHidden);
    }

    /**
     * Enables swipe refresh only at scroll offset 0; any other offset disables it.
     */
    private void updateSwipeEnabled() {
        if (weatherScroll.getScrollY() == 0)
            swipeRefresh.setEnabled(true);
        else
            swipeRefresh.setEnabled(false);
    }

    private void onShareClick(View view) {
        AppState.shareApp(getActivity());
    }

    private void onRateClick(View view) {
        WeatherUtils.rateApp(getContext());
    }

    /**
     * Method callback when load weather data completed.
     */
    @Override
    public void onSuccess(RequestType requestType, String data, String requestUrl) {
        // Runs for every request type; the dialog and spinner are always cleared before the type
        // check.
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        // Only weather replies are handled here; every reply is still passed to the parent
        // afterwards.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setRequesting(false);
            // A reply that fails to parse leaves the UI and cache unchanged, but still stops the
            // spinner and re-enables location clicks.
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(data);
            if (weatherEntity != null) {
                // The entity is stamped with the address name and the current time before it is
                // rendered and saved; the stamp is what the 15- and 30-minute freshness checks
                // compare against.
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                updateUI(weatherEntity);
                if (address != null) {
                    // Checked before saving, so this is true only the first time this address gets
                    // cached data, and the widgets are redrawn once per new location.
                    boolean isAdd = ApplicationModules.getInstance().getWeatherData(getContext(), ApplicationModules.getAddressId(address)) == null;

                    ApplicationModules.getInstance().saveWeatherData(getContext(), ApplicationModules.getAddressId(address), weatherEntity);
                    if (isAdd) WeatherUtils.refreshAllWidgets(getContext());
                }
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setLocationClickable(true);
        }
        super.onSuccess(requestType, data, requestUrl);
    }

    /**
     * Shows the weather data in the views.
     */
    private void updateUI(final WeatherEntity weatherEntity) {
        // Quits if the fragment is detached. Otherwise it fills every view from the entity,
        // rebuilds both adapters and schedules the layout-dependent checks.
        if(getContext() == null) return;
        // This preference save runs before the null check below, for any entity passed in.
        if (loadRequested) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        // Fields such as weatherEntity, currently and today keep their previous values when null
        // is passed.
        if (weatherEntity == null) return;
        int icon;
        DebugLog.loge("updateUI");
        this.weatherEntity = weatherEntity;
        try {
            // The entity's offset is in hours. If it does not parse, timezoneOffset keeps its
            // previous value, which is 0 on the first render.
            timezoneOffset =
                    (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException e) {
        }

        // The parsed offset is replaced only during daylight saving time. The current location
        // uses the device zone, other addresses the entity's zone; for example, a raw offset of
        // 3,600,000 plus 3,600,000 savings gives 7,200,000. Outside DST the parsed offset stays.
        if (address.isCurrentAddress) {
            TimeZone tz = TimeZone.getDefault();
            int offset = tz.getRawOffset();
            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                offset += tz.getDSTSavings();
                if (timezoneOffset != offset) {
                    timezoneOffset = offset;
                }
            }
        } else {
            // An unknown zone id makes TimeZone fall back to GMT, which has no daylight time, so
            // the parsed offset is kept.
            TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int offset = tz.getRawOffset();

            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                DebugLog.logd("--------\n" +
                        "inDaylightTime - TimeZone: " + weatherEntity.getTimezone() + "\n" +
                        "--------");

                offset += tz.getDSTSavings();
                if (timezoneOffset != offset) {
                    timezoneOffset = offset;
                }
            }
        }
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // currently and today are kept in fields so the unit callbacks, dialogs and clicks can
        // reuse them later.
        currently = weatherEntity.getCurrently();
        icon = WeatherUtils.getWeatherIcon(currently.getIcon());
        // Any summary containing "Humid" swaps in the humidity drawable for both the main icon and
        // the precipitation icon.
        if (currently.getSummary().contains("Humid")) {
            icon = R.drawable.humidity;
        }
        timezone = weatherEntity.getTimezone();
        dateText.setText(DateFormatter.formatCurrentDate(getContext(), timezoneOffset));
        // This API time is overwritten almost at once by updateCurrentTime, which formats the
        // device's current time with the same offset.
        hourText.setText(DateFormatter.formatTime(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));
        summaryText.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), getContext()));
        hourlyData = weatherEntity.getHourly().getData();
        dailyData = weatherEntity.getDaily().getData();
        // Requires a non-empty daily list; index 0 is treated as today for the min/max, sunrise,
        // sunset and moon phase values.
        today = dailyData.get(0);
        // API times are seconds, so they are multiplied by 1000 before formatting. The 12-hour
        // pattern adds the AM/PM marker inline.
        if (!is12HourFormat()) {
            sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
            sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
        } else {
            sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
            sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
        }

        // Also fills hourTypeText with the AM/PM marker in 12-hour mode.
        updateCurrentTime();

        // Source values are Fahrenheit and are converted only for Celsius display.
        if (isFahrenheit()) {
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");
        } else {
            // Single-digit positive Celsius values get a leading zero, so 5 shows as "05"; 0,
            // negatives and 10 or more show as is.
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");
        }

        weatherHomeIcon.setImageResource(icon);

        // Cloud cover and humidity arrive as fractions: 0.42 becomes "42%".
        cloudCoverText.setText((Math.round(currently.getCloudCover() * 100)) + "%");
        humidityText.setText((Math.round(currently.getHumidity() * 100)) + "%");
        // The moon phase arrives as a string and is parsed to a double for both the name and the
        // icon lookup.
        moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
        moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // The cast truncates, so a UV index of 6.8 shows as "6" next to the description chosen
        // from the unrounded value.
        int uv_index = (int) currently.getUvIndex();
        String uv_index_description = WeatherUtils.getUvIndexDescription(getContext(), currently.getUvIndex());
        uvIndexText.setText(uv_index + " (" + uv_index_description + ")");

        // Builds "(type) NN%": a probability of "0.5" becomes 50, a null probability counts as
        // "0", and an unparseable one appends " 0".
        StringBuilder chanceOfRainStr = new StringBuilder();
        chanceOfRainStr.append("(").append(WeatherUtils.getPrecipTypeText(getContext(), currently.getPrecipType())).append(")");
        try {
            chanceOfRainStr.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100f));
        } catch (NumberFormatException nfe) {
            chanceOfRainStr.append(" 0");
        }
        chanceOfRainStr.append("%");

        chanceOfRainText.setText(chanceOfRainStr.toString().trim());
        rainProbabilityText.setText(chanceOfRainStr.toString().trim());
        // Prints up to six decimals and drops trailing zeros: 2.5 stays "2.5" and 3.0 becomes "3".
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (isFahrenheit()) {
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            apparentTemperatureText.setText(Math.round(currently.getApparentTemperature()) + "");
        } else {
            dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
            apparentTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
        }
        // updateWindText writes the wind speed into rainProbabilityText, replacing the
        // chance-of-rain text set just above; windText then gets the wind direction.
        updateWindText();
        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
        // The unit preference defaults to millimetres; the source intensity is in inches and is
        // converted only for the mm setting.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(decimalFormat.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm));
        } else {
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
        pressureText.setText(WeatherUtils.getPressureText(getContext(), currently.getPressure()));

        // Hourly
        hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), is12HourFormat(), this, this);

        // Hours scroll horizontally. The adapter is rebuilt on every render because units, offset
        // and time format are passed into its constructor.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        hourlyRecycler.setLayoutManager(layoutManager);
        hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
        hourlyRecycler.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();

        // Daily
        dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, isFahrenheit(), this, this);

        // Days are listed vertically inside the outer scroll view.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dailyRecycler.setLayoutManager(layoutManager);
        dailyRecycler.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the day list scrolls along with the page instead of on its
        // own.
        dailyRecycler.setNestedScrollingEnabled(false);
        // On API 23 and above the day list gets a minimum height of 600 pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dailyRecycler.setMinimumHeight(600);
        }
        dailyRecycler.setAdapter(dailyAdapter);
        dailyAdapter.notifyDataSetChanged();

        precipTypeIcon.setImageResource(icon);
        mainActivity.setHomeImage(WeatherUtils.getBackgroundImage(currently.getIcon()));

        // This listener keeps swipe refresh limited to the top of the scroll view.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Posted so it runs after layout, when the ellipsis state of the texts can be measured.
        summaryText.post(() -> updateDetailVisibility());
        // The detail container is hidden at once and shown again only if a posted check finds
        // truncated text.
        hideWeatherDetail();

        // Posted so the adapter's items exist before the scroll.
        scheduleHourlyScroll();
    }

    /**
     * Same rule as updateSwipeEnabled: swipe refresh is enabled only at scroll offset 0.
     */
    private void refreshSwipeEnabled() {
        if (weatherScroll.getScrollY() == 0)
            swipeRefresh.setEnabled(true);
        else
            swipeRefresh.setEnabled(false);
    }

    /**
     * The currently-detail link appears only if the summary, wind or rain text is cut off.
     */
    private void updateDetailVisibility() {
        if (!WeatherUtils.isEllipsized(summaryText) && !WeatherUtils.isEllipsized(windText) && !WeatherUtils.isEllipsized(rainProbabilityText)) {
            currentlyDetailContainer.setVisibility(View.GONE);
        } else {
            currentlyDetailContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the container, then posts the check to the thread's Handler so it runs after the
     * current layout pass.
     */
    private void hideWeatherDetail() {
        weatherDetailContainer.setVisibility(View.GONE);
        new Handler().post(() -> showWeatherDetailIfNeeded());
    }

    /**
     * Shows the weather-detail link if any one of the eleven value texts is truncated; otherwise
     * it stays hidden from hideWeatherDetail.
     */
    private void showWeatherDetailIfNeeded() {
        if (WeatherUtils.isEllipsized(humidityText) ||
                WeatherUtils.isEllipsized(chanceOfRainText) ||
                WeatherUtils.isEllipsized(moonPhaseText) ||
                WeatherUtils.isEllipsized(precipitationText) ||
                WeatherUtils.isEllipsized(apparentTemperatureText) ||
                WeatherUtils.isEllipsized(sunriseText) ||
                WeatherUtils.isEllipsized(dewPointText) ||
                WeatherUtils.isEllipsized(cloudCoverText) ||
                WeatherUtils.isEllipsized(uvIndexText) ||
                WeatherUtils.isEllipsized(pressureText) ||
                WeatherUtils.isEllipsized(sunsetText)) {
            weatherDetailContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted on the current thread's looper so it runs after the adapter has been attached.
     */
    private void scheduleHourlyScroll() {
        new Handler().post(() -> scrollHourlyToEnd());
    }

    /**
     * Only right-to-left layouts scroll to the last item, for example position 23 of 24 hours.
     * Errors such as a missing adapter are logged, not thrown.
     */
    private void scrollHourlyToEnd() {
        if (WeatherUtils.isRtlLayout(getContext())) {
            try {
                hourlyRecycler.scrollToPosition(hourlyRecycler.getAdapter().getItemCount() - 1);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Returns if currently is null. The stored value is in mph: km/h, m/s, knots and ft/s are
     * converted and rounded, and any other stored string shows rounded mph.
     */
    private void updateWindText () {
        if (currently == null) return;
        StringBuilder builder = new StringBuilder();
        // The preference defaults to km/h. Each branch reads the setting again and compares it
        // with one WindSpeed name in turn.
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
            builder.append(" ");
            builder.append(getContext().getString(R.string.distance_km));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
            builder.append(" ");
            builder.append(getContext().getString(R.string.distance_ms));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed()))));
            builder.append(" ");
            builder.append(getContext().getString(R.string.distance_knot));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))));
            builder.append(" ");
            builder.append(getContext().getString(R.string.distance_fts));
        } else {
            // Fallback for any value that matches none of the four names above.
            builder.append(String.valueOf(Math.round(currently.getWindSpeed())));
            builder.append(" ");
            builder.append(getContext().getString(R.string.distance_mi));
        }
        // The wind text goes into rainProbabilityText; the wind direction text is set separately
        // in updateUI.
        rainProbabilityText.setText(builder.toString());
    }

    //Shows temperatures in the selected unit.
    @Override
    public void onTemperatureUnitChanged() {
        // Redraws every temperature from the stored currently and today, with the same
        // leading-zero rule for Celsius as updateUI. Both adapters are rebuilt because the unit is
        // fixed at construction.
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            apparentTemperatureText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
            apparentTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
        }
        // New adapters replace the old ones rather than being notified, since isFahrenheit is a
        // constructor argument.
        hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), is12HourFormat(), this, this);

        dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, isFahrenheit(), this, this);
        hourlyRecycler.setAdapter(hourlyAdapter);
        dailyRecycler.setAdapter(dailyAdapter);
        hourlyAdapter.notifyDataSetChanged();
        dailyAdapter.notifyDataSetChanged();
    }

    //Shows precipitation in the selected unit.
    @Override
    public void onPrecipitationUnitChanged() {
        // Re-formats the stored precipitation intensity with the same unit rule and pattern as
        // updateUI.
        super.onPrecipitationUnitChanged();
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(decimalFormat.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm));
        } else {
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
    }

    //Shows pressure in the selected unit.
    @Override
    public void onPressureUnitChanged() {
        // Re-formats the stored pressure, leaving the unit choice to WeatherUtils.
        super.onPressureUnitChanged();
        pressureText.setText(WeatherUtils.getPressureText(getContext(), currently.getPressure()));
    }

    //Shows wind speed in the selected unit.
    @Override
    public void refreshWindSpeed() {
        // Delegates to updateWindText, which re-reads the unit preference.
        super.refreshWindSpeed();
        updateWindText();
    }

    @Override
    public void refreshTimeFormat() {
        // Re-formats sunrise, sunset and the clock in the new format, then rebuilds only the
        // hourly adapter, since the daily adapter takes no time-format flag. Before the first
        // render nothing changes.
        super.refreshTimeFormat();
        //If current time zone not null will run
        if (timezone != null) {
            if (!is12HourFormat()) {
                sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }
            updateCurrentTime();
            hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), is12HourFormat(), this, this);
            hourlyRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void refreshDate() {
        // Re-formats today's date with the stored offset.
        super.refreshDate();
        dateText.setText(DateFormatter.formatCurrentDate(getContext(), timezoneOffset));
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        // Clears the loading dialog and spinner for every request type before the type check.
        WeatherUtils.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setRequesting(false);
            mainActivity.setLocationClickable(true);
            // Every error code except -101 resets the background to the default image.
            if (errorCode != -101) {
                mainActivity.setHomeImage(R.drawable.bg1);
            }
            swipeRefresh.setRefreshing(false);
            // A non-empty message is shown to the user as a toast.
            if (!errorMessage.isEmpty()) {
                showToast(errorMessage);
            }
        }
        super.onError(requestType, errorCode, errorMessage);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Network-level failures reset the background and stop the spinner; this path does not
        // clear the loading dialog or re-enable location clicks.
        super.onErrorResponse(volleyError);
        mainActivity.setHomeImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        // Both "more" links pass the forecast lists, timezone, offset and address name in a
        // bundle, lock the drawer closed and push the screen.
        switch (view.getId()) {
            // Show hourly detail
            case R.id.llMoreHour: {
                // Nothing opens before the first render, since hourlyData starts as an empty list.
                if (hourlyData.size() != 0) {
                    mainActivity.weatherFragment = new HourlyDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());

                    mainActivity.weatherFragment.setArguments(bundle);

                    // The drawer is locked closed while the pushed detail screen is shown.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.weatherFragment, true);
                }
            }
            break;

            // Show daily detail
            case R.id.llMoreDay: {
                // Checks hourlyData, the same condition as the hourly case, although only
                // dailyData is sent in the bundle.
                if (hourlyData.size() != 0) {
                    mainActivity.forecastFragment = new DailyForecastFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());

                    mainActivity.forecastFragment.setArguments(bundle);

                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.forecastFragment, true);
                }
            }
            break;

            case R.id.tv_detail_currently:
                //Weather detail dialog
                if (detailDialog == null) detailDialog = new WeatherDetailDialogs();
                // The dialog receives the stored currently, today and offset, so before any render
                // it shows the initial empty objects.
                detailDialog.showCurrently(getContext(), currently, timezoneOffset, today);
                break;

            case R.id.tv_detail_weather_detail:
                // Passes the whole entity, which stays null until updateUI has run.
                if (detailDialog == null) detailDialog = new WeatherDetailDialogs();
                detailDialog.showWeatherDetail(getContext(), weatherEntity, currently, timezoneOffset);
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        // Show the detail forecast of the clicked day
        if (view.getId() == R.id.tvDayItem) {
            // Any failure, such as a missing geometry or a position outside the daily list, is
            // logged and nothing opens.
            try {
                if (weatherEntity != null) {
                    String addressName = address.getFormatted_address();
                    double latitude = address.getGeometry().getLocation().getLat();
                    double longitude = address.getGeometry().getLocation().getLng();
                    // position indexes the daily list, and that day's time plus the coordinates
                    // are used to build the hour-by-hour screen.
                    long time = weatherEntity.getDaily().getData().get(position).getTime();
                    mainActivity.detailFragment = HourlyForecastFragment.newInstance(addressName, timezone, latitude, longitude, time);
                    // Marks the detail screen as the current location when this address is.
                    if (address.isCurrentAddress) {
                        mainActivity.detailFragment.setUseCurrentAddress(true);
                    }
                    mainActivity.detailFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.detailFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * The toggle callback is accepted and does nothing.
     */
    @Override
    public void onItemToggled(View v, boolean isChecked) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateCurrentTime() {
        // Shows the device's current time shifted by timezoneOffset; formatting errors are logged
        // and leave the old text.
        try {
            // 24-hour mode clears the separate AM/PM text.
            if (!is12HourFormat()) {
                hourText.setText(DateFormatter.formatCurrentTime(timezoneOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                // 12-hour mode splits the time: 14:05 shows "02:05" with the AM/PM marker in
                // hourTypeText.
                hourText.setText(DateFormatter.formatCurrentTime(timezoneOffset, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatCurrentTime(timezoneOffset, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
