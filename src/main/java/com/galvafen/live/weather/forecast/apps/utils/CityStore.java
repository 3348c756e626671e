/*
 * Keeps city and place data: geocoded places are cached as one JSON object in shared preferences
 * under "GEO_PLACES", keyed by "latitude,longitude". Famous and local city lists arrive as
 * delimited text, are parsed into model objects and are handed to ApplicationModules in one batch.
 * Each write runs on the RxJava io scheduler, and the public methods return at once, before the
 * data is stored. loadLocalCitiesFor decides whether local cities are needed and then goes through
 * insertLocalCities. Failures surface only in the debug log.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.FamousCity;
import com.galvafen.live.weather.forecast.apps.models.GeoPlace;
import com.galvafen.live.weather.forecast.apps.models.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class CityStore {

    @SuppressLint("CheckResult")
    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        // Runs on the io scheduler. Both callbacks are empty, so the caller gets no success or
        // failure signal. saveGeoPlaceSync is synchronized, so two saves can't read the same old
        // JSON and lose one place.
        Observable.create(emitter -> saveGeoPlaceSync(context, geoPlace, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onGeoPlaceSaved(o), th -> onGeoPlaceSaveFailed(th));
    }

    /**
     * Reads the whole store, adds the place only if its key is absent, and writes the whole store
     * back. The first save for a coordinate wins, and later saves for it are dropped, not merged.
     * Example: latitude 48.85 and longitude 2.35 give the key "48.85,2.35".
     */
    private static synchronized void saveGeoPlaceSync(Context context, GeoPlace geoPlace, ObservableEmitter<Object> emitter) {
        try {
            // A missing entry yields "{}", so the first save starts from an empty object. A stored
            // value that isn't valid JSON throws here, and the place is not saved.
            String placesStore = SharedPreference.getString(context, "GEO_PLACES", "{}");
            JSONObject geo = new JSONObject(placesStore);
            StringBuilder key = new StringBuilder();
            key.append(geoPlace.latitude).append(",").append(geoPlace.longitude);

            if (!geo.has(key.toString().trim())) {
                // The place is serialized with Gson and parsed again so it nests as a JSON object
                // rather than as an escaped string.
                JSONObject data = new JSONObject(new Gson().toJson(geoPlace));
                DebugLog.loge("Save Place:\n" + data.toString());
                geo.put(key.toString().trim(), data);
                SharedPreference.setString(context, "GEO_PLACES", geo.toString());
            }

            // Emits true whether or not the key already existed.
            emitter.onNext(true);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    /**
     * Returns the cached place, or null when the key is absent or the store or entry fails to
     * parse. The key is built from the strings as given, so they must read exactly as the
     * coordinates did when saved: "48.850" would not find a place stored under "48.85".
     */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        try {
            StringBuilder key = new StringBuilder();
            String placesStore = SharedPreference.getString(context, "GEO_PLACES", "{}");
            key.append(latitude).append(",").append(longitude);
            JSONObject jobj = new JSONObject(placesStore);
            if (jobj.has(key.toString().trim())) {
                JSONObject obj = jobj.getJSONObject(key.toString().trim());
                // For a non-generic class this TypeToken gives Gson the same type as
                // GeoPlace.class.
                Type type = new TypeToken<GeoPlace>() {
                }.getType();
                GeoPlace geoPlace = new Gson().fromJson(String.valueOf(obj), type);
                DebugLog.loge("Get Place:\n" + obj);
                return geoPlace;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * Loads the bundled local-city list for a country only when the code is in the country-code
     * table and no local cities are stored yet. Otherwise it returns without doing anything. A
     * null context or an empty code also returns at once.
     */
    public static void loadLocalCitiesFor(Context context, String countryCode) {
        try {
            if (context == null || countryCode == null || countryCode.isEmpty()) {
                return;
            }

            boolean found = false;
            // Linear, case-insensitive search, so "us" and "US" both match.
            for (int i = 0; i < CountryCodeConstants.localCityCountryCodes.length; i++) {
                if (CountryCodeConstants.localCityCountryCodes[i].equalsIgnoreCase(countryCode)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return;
            }

            // The check is not per country: once any local cities are stored, a call for another
            // country loads nothing.
            List<LocalCity> localCities = ApplicationModules.getInstance().getLocalCities(context);
            if (localCities == null || localCities.isEmpty()) {
                String db = WeatherUtils.getLocalCitiesData(context, countryCode);
                // Hands off to the async insert, so this method returns before the cities are
                // stored.
                insertLocalCities(context, db);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @SuppressLint("CheckResult")
    public static void insertFamousCities(Context context, String db) {
        Observable.create(emitter -> insertFamousCitiesSync(db, context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onFamousCitiesInserted(o), th -> onFamousCitiesInsertFailed(th));
    }

    /**
     * Records are separated by "[dev]" and fields by ";". Field 0 is ignored; fields 1 to 4 are
     * country, city, latitude and longitude, each with its double quotes stripped. Example:
     * "x";"France";"Paris";"48.85";"2.35" gives city Paris, country France and address "Paris,
     * France".
     */
    private static void insertFamousCitiesSync(String db, Context context, ObservableEmitter<Object> emitter) {
        try {
            DebugLog.logd("insertFamousCities: \n" + db);
            // With a null context or empty text nothing is inserted, but true is still emitted.
            if (context != null && db != null && !db.isEmpty()) {
                String[] lines = db.split("\\[dev\\]");
                List<FamousCity> cityList = new ArrayList<>();
                for (int i = 0; i < lines.length; i++) {
                    try {
                        // Text that starts with "[dev]" leaves an empty first element, which has
                        // no field 1 and is skipped by the catch below.
                        String[] line = lines[i].split("\\;");

                        String countryName = line[1].replaceAll("\"", "");
                        String cityName = line[2].replaceAll("\"", "");
                        String addressName = cityName + ", " + countryName;
                        double latitude = Double.parseDouble(line[3].replaceAll("\"", ""));
                        double longitude = Double.parseDouble(line[4].replaceAll("\"", ""));
                        // When both fields are "Singapore", the address becomes "Singapore" rather
                        // than "Singapore, Singapore".
                        if (cityName.equals(countryName)) {
                            addressName = countryName;
                        }
                        FamousCity city = new FamousCity();
                        city.address_name = addressName;
                        city.search_name = WeatherUtils.toSearchName(addressName);
                        city.city_name = cityName;
                        city.country_name = countryName;
                        city.latitude = latitude;
                        city.longitude = longitude;

                        cityList.add(city);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        DebugLog.loge(e);
                        //Skip this city, also one with fewer than five fields
                    }
                }
                // The list is inserted in one call after every record is parsed. Any exception
                // other than the two caught per record, such as one from WeatherUtils or from this
                // insert, aborts the whole batch and goes to onError.
                ApplicationModules.getInstance().insertFamousCity(context, cityList);
            }

            emitter.onNext(true);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    @SuppressLint("CheckResult")
    public static void insertLocalCities(Context context, String lines) {
        Observable.create(emitter -> insertLocalCitiesSync(context, lines, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onLocalCitiesInserted(o), th -> onLocalCitiesInsertFailed(th));
    }

    /**
     * Uses the same record format as the famous-city parser, but the address is always "city,
     * country", even when the two are equal.
     */
    private static void insertLocalCitiesSync(Context context, String lines, ObservableEmitter<Object> emitter) {
        try {
            if (context != null && lines != null && !lines.isEmpty()) {
                String[] values = lines.split("\\[dev\\]");
                List<LocalCity> cityList = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    try {
                        String[] line = values[i].split("\\;");

                        String countryName = line[1].replaceAll("\"", "");
                        String cityName = line[2].replaceAll("\"", "");
                        String addressName = cityName + ", " + countryName;
                        double latitude = Double.parseDouble(line[3].replaceAll("\"", ""));
                        double longitude = Double.parseDouble(line[4].replaceAll("\"", ""));

                        LocalCity city = new LocalCity();
                        city.address_name = addressName;
                        city.search_name = WeatherUtils.toSearchName(addressName);
                        city.city_name = cityName;
                        city.country_name = countryName;
                        city.latitude = latitude;
                        city.longitude = longitude;

                        cityList.add(city);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        DebugLog.loge(e);
                        //Skip this city, also one with fewer than five fields
                    }
                }
                // If every record is skipped, an empty list is still passed on.
                ApplicationModules.getInstance().insertLocalCities(context, cityList);
            }

            emitter.onNext(true);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }

        emitter.onComplete();
    }
    /**
     * These handlers have empty bodies, so a finished or failed write has no effect beyond the log
     * written inside the sync methods.
     */
    private static void onGeoPlaceSaved(Object o) {
    }

    private static void onGeoPlaceSaveFailed(Throwable th) {
    }
    private static void onFamousCitiesInserted(Object object) {
    }

    private static void onFamousCitiesInsertFailed(Throwable th) {
    }
    private static void onLocalCitiesInserted(Object object) {
    }

    private static void onLocalCitiesInsertFailed(Throwable th) {
    }
}
