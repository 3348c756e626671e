/*
 * Declares what the radar presenter can push to its view: map coordinates, unit settings and the
 * address, plus radar-type selection and BaseView's members.
 */
package com.galvafen.live.weather.forecast.apps.radar;

import com.galvafen.live.weather.forecast.apps.base.BaseView;
import com.galvafen.live.weather.forecast.apps.models.AppSettings;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;

public interface RadarCallback extends BaseView, RadarTypeListener {
    void showLocation(double latitude, double longitude);
    void showSettings(AppSettings settings);
    void showAddress(Address address);
}
