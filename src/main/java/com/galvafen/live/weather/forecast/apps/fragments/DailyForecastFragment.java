/*
 * Shows a list of daily forecasts that arrive through fragment arguments. onCreateView inflates
 * the layout and calls bindViews, which sets the toolbar as the activity's action bar and attaches
 * the shared banner ad. It then reads the day list, offset, time zone and address from the
 * arguments, copies the days into dailyData and builds a ForecastAdapter over that copy. The
 * unit-change callbacks rebuild the adapter from the same stored fields, so bindViews must have
 * run before they are called.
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

import com.galvafen.live.weather.forecast.apps.FeatureFlags;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.adapters.ForecastAdapter;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.utils.ViewUtils;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyForecastFragment extends WeatherFragment {

    /**
     * Object-typed copy of dailyList; this is the list handed to the adapter as its data, and
     * updateDailyList refills it.
     */
    private ArrayList<Object> dailyData = new ArrayList<>();
    private ForecastAdapter adapter;

    private ListView listView;
    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private String addressName;
    private String timeZone;
    private ArrayList<DataDay> dailyList = new ArrayList<>();

    private int offset = 0;
    private ImageView darkBackground;
    private LinearLayout bottomBanner;

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Bumps a counter shared through AppConstants each time this view is created, including
        // when it is recreated.
        AppConstants.clickCount++;
        this.bindViews();
        return rootView;
    }


    private void updateDailyList() {
        // Clearing first stops a second call from appending the days again after the earlier ones.
        dailyData.clear();
        dailyData.addAll(dailyList);
        boolean enabled = FeatureFlags.enabled;
    }

    private void bindViews() {
        toolbar = (Toolbar) rootView
                .findViewById(R.id.toolbar_daily);
        addressText = (TextView) rootView
                .findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setDisplayShowHomeEnabled(true);
        // Runs after bottomBanner is looked up above, since the ad view is attached into it.
        this.updateBanner();
        Bundle bundle = this.getArguments();
        // Arguments must be present; the day list is an unchecked cast of the serializable stored
        // under KEY_DAY.
        dailyList = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        // getInt yields 0 when KEY_OFFSET is absent, the same as the field's default.
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);

        // The copy is made before the adapter is built, so the adapter starts out holding the
        // days.
        this.updateDailyList();
        adapter = new ForecastAdapter(this.getContext(), null, dailyData, timeZone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        // With no days, the list is hidden and the host activity, reached through the base class's
        // mainActivity, switches to the search-location background instead of showing an empty
        // list.
        if (dailyData.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.changeBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        this.updateDarkBackground();

    }

    public void updateDarkBackground() {
        // The overlay is shown only when the stored KEY_DARK_BACKGROUND_ENABLE preference is true;
        // a missing preference counts as false.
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
        // Units and clock format are fixed when the adapter is constructed from isFahrenheit() and
        // is12HourFormat(). A new adapter over the same dailyData, time zone and offset is
        // therefore built and set, so every row redraws with the new setting.
        adapter = new ForecastAdapter(this.getContext(), null, dailyData, timeZone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // This is rebuilt for the same reason as onTemperatureUnitChanged.
        adapter = new ForecastAdapter(this.getContext(), null, dailyData, timeZone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
