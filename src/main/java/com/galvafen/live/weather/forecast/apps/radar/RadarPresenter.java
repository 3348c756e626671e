/*
 * Loads unit settings and a saved address for the radar screen and pushes them to the attached
 * RadarCallback. refresh does the settings first and the address second. The address is looked up
 * by the name fixed at construction, and its coordinates are sent only when a match exists. A
 * failure while looking up or showing the address is logged, not rethrown.
 */
package com.galvafen.live.weather.forecast.apps.radar;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.base.BasePresenter;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.AppSettings;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends BasePresenter<RadarCallback> {
    private Context context;
    /**
     * Lookup key for ApplicationModules.getAddressByName; it is set once in the constructor.
     */
    private String addressName = "";
    /**
     * Coordinates stay 0 until an address with a location is found, and they keep their last
     * values when a later lookup returns null.
     */
    private double latitude = 0;
    private double longitude = 0;

    private int counter = 0;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    private AppSettings settings;

    RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;

    }

    @Override
    public void detachView() {
        super.detachView();
    }


    void refresh() {
        loadSettings();
        loadAddress();
    }

    private void loadAddress() {
        try {
            Address address = ApplicationModules.getAddressByName(context, addressName);
            // The view receives the address even when it is null, so it can clear its display, but
            // showLocation below runs only for a real address.
            getView().showAddress(address);
            if (address != null) {
                this.latitude = address.getGeometry().getLocation().getLat();
                this.longitude = address.getGeometry().getLocation().getLng();
                getView().showLocation(latitude, longitude);
            }

        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }


    private void loadSettings() {
        // The unit is reduced to a single letter, "F" when WeatherUtils reports Fahrenheit and "C"
        // in every other case.
        if (WeatherUtils.isTemperatureFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }

        // When no wind unit has been stored, the default is the string form of WindSpeed.Kmh.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        this.settings = new AppSettings(temperatureUnit, windSpeedUnit);

        // Settings are rebuilt even while detached, but they are only pushed when a view is
        // attached.
        if (getView() != null) {
            getView().showSettings(settings);
        }

    }

}
