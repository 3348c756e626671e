/*
 * Persists and queries the app's location and weather caches, all as JSON strings in shared
 * preferences. A lazily created singleton serializes city lists, searched addresses, and current
 * and hourly weather per location with Gson and org.json. Each stored map is rebuilt on every read
 * and rewritten whole on every write. Local search joins previously searched addresses with the
 * stored famous and local city lists through a word-prefix match, runs on an io thread and hands
 * results to a listener on the main thread. Static helpers build the user's location list from the
 * current-location setting plus Preference's saved addresses, and give each address a string id.
 */
package com.galvafen.live.weather.forecast.apps.database;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.utils.JsonUtils;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.FamousCity;
import com.galvafen.live.weather.forecast.apps.models.LocalCity;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.Location.Geometry;
import com.galvafen.live.weather.forecast.apps.models.Location.Location;
import com.galvafen.live.weather.forecast.apps.models.search.SearchAddress;
import com.galvafen.live.weather.forecast.apps.models.search.SearchAddressEntity;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    private static ApplicationModules applicationModules;
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    /**
     * Three keys form the searched-address cache: ADDRESS_SEARCHED maps a latitude-"ll"-longitude
     * id to the result's JSON, ADDRESS_NAME_SEARCH maps a normalized address name to such an id,
     * and ADDRESS_KEY_SEARCH maps a normalized search key to such an id.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    /**
     * Holds one JSON object whose keys are the latlng strings passed to saveWeatherData and whose
     * values are WeatherEntity JSON kept as plain strings, not nested objects.
     */
    private static final String WEATHER_DATA = "com.galvafen.live.weather.forecast.appsWEATHER_DATA";
    /**
     * Holds one JSON object keyed by "<dt>_<latlng>" with nested WeatherEntity objects;
     * clearOldDataOfHourlyWeather reads the part before the underscore as seconds.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.galvafen.live.weather.forecast.appsHOURLY_WEATHER_DATA_BY_TIME";



    /**
     * searchLocal calls this on the main thread with the query it was given, and with an empty
     * list when the search fails.
     */
    public interface SearchLocalListener {
        public void onSuccess(String keySearch, List<Address> list);
    }

    public static ApplicationModules getInstance() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Gives the id that getAddressByName understands: "CURRENT_ADDRESS" for the current-location
     * entry, otherwise the trimmed formatted address, so two addresses with the same text share an
     * id. Any exception, such as a null address, yields an empty string.
     */
    public static String getAddressId(Address object) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (object.isCurrentAddress) {
                stringBuilder.append("CURRENT_ADDRESS");
            } else {
                stringBuilder.append(object.getFormatted_address());
            }
            return stringBuilder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * When the KEY_CURRENT_LOCATION flag is on, a current-location entry goes first, followed by
     * Preference's saved addresses in stored order. Any failure returns an empty list rather than
     * a partial one.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> list = new ArrayList<>();
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address currentAddress = getCurrentAddress(context);
                // Without a stored location, a placeholder with the localized current-location
                // label and no geometry keeps the entry in first place; callers must expect a null
                // geometry.
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.setFormatted_address(context.getString(R.string.txt_current_location));
                    currentAddress.isCurrentAddress = true;
                }
                list.add(currentAddress);
            }
            list.addAll(Preference.getAddressList(context));
            DebugLog.logd("mListAddress: " + list.size());
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Scans getAddressList in order and returns the first address whose formatted address equals
     * the argument, or the current-location entry when the argument is "CURRENT_ADDRESS", matching
     * getAddressId. Returns null when nothing matches or either argument is null.
     */
    public static Address getAddressByName(Context context, String formattedAddress) {
        if (context != null && formattedAddress != null) {
            List<Address> listAddress = getAddressList(context);
            if (listAddress != null && !listAddress.isEmpty()) {
                for (Address address : listAddress) {
                    try {
                        if (address == null || !address.getFormatted_address().equals(formattedAddress)) {
                            if (!address.isCurrentAddress) {
                                continue;
                            }
                            if (!formattedAddress.equals("CURRENT_ADDRESS")) {
                                continue;
                            }
                        }
                        return address;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the Address stored under KEY_OBJECT_ADDRESS and sets isCurrentAddress, which
     * getAddressId and getAddressByName rely on; returns null when nothing is stored or reading
     * fails.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), context);
            if (address != null) {
                address.isCurrentAddress = true;
            }
            return address;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void insertLocalCities(Context context, List<LocalCity> localCities) {
        if (context != null && localCities != null) {
            String value = new Gson().toJson(localCities);
            SharedPreference.setString(context, LOCAL_CITIES, value);
        }
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context != null && cities != null) {
            String value = new Gson().toJson(cities);
            DebugLog.logd("cities: " + cities.size());
            SharedPreference.setString(context, FAMOUS_CITIES, value);
        }
    }

    /**
     * Returns a new empty list when nothing is stored or the JSON is malformed; only
     * JsonSyntaxException is caught here, while getFamousCities catches any exception.
     */
    public List<LocalCity> getLocalCities(Context context) {
        if (context != null) {
            try {
                String json = SharedPreference.getString(context, LOCAL_CITIES, "");
                if (!json.isEmpty()) {
                    List<LocalCity> cities = new ArrayList<>();
                    if (!json.isEmpty()) {
                        Type listType = new TypeToken<List<LocalCity>>() {
                        }.getType();
                        cities = new Gson().fromJson(json, listType);
                    }
                    return cities;
                }
            } catch (JsonSyntaxException ignore) {

            }
        }
        return new ArrayList<>();
    }

    public List<FamousCity> getFamousCities(Context context) {
        if (context != null) {
            try {
                String json = SharedPreference.getString(context, FAMOUS_CITIES, "");
                if (!json.isEmpty()) {
                    List<FamousCity> cities = new ArrayList<>();
                    if (!json.isEmpty()) {
                        Type listType = new TypeToken<List<FamousCity>>() {
                        }.getType();
                        cities = new Gson().fromJson(json, listType);
                    }
                    return cities;
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Results come in a fixed order: addresses from earlier online searches, then famous cities,
     * then local cities. Entries are not merged, so a place found in several sources appears
     * several times. The subscription is not kept, so a running search cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context, String query, SearchLocalListener listener) {
        Observable.create(e -> {
            try {
                List<Address> addressList = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, query, addressList);
                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> listLocalCities = getLocalCities(context);
                for (int i = 0; i < famousCities.size(); i++) {
                    // The city's search_name is searched in and the normalized query is the key,
                    // so the query must start a word of the name; e.g. a normalized query "york"
                    // matches a search_name "new york".
                    if (isMatch(famousCities.get(i).search_name, WeatherUtils.toSearchName(query))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude,
                                famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addressList.add(address);
                    }
                }
                for (int i = 0; i < listLocalCities.size(); i++) {
                    if (isMatch(listLocalCities.get(i).search_name, WeatherUtils.toSearchName(query))) {
                        Address address = new Address();
                        Location location = new Location(listLocalCities.get(i).latitude,
                                listLocalCities.get(i).longitude);
                        address.setFormatted_address(listLocalCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addressList.add(address);
                    }
                }
                e.onNext(addressList);
            } catch (Exception ex) {
                DebugLog.loge(ex);
                e.onError(ex);
            }
            e.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (listener != null) {
                        listener.onSuccess(query, (List<Address>) success);
                    }
                }, e -> {
                    if (listener != null) {
                        // Errors reach the listener as an empty result, so callers cannot tell a
                        // failure from no matches.
                        listener.onSuccess(query, new ArrayList<>());
                    }
                });
    }

    /**
     * Appends every cached search result whose normalized address name, or whose original search
     * key, matches the query. Both index maps point to ids; collecting them in a set first adds a
     * result matched through both maps only once. The set's iteration order is unspecified, so the
     * order of these results is not stable.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String query, List<Address> addressList) {
        try {
            JSONObject dataObjects = getAddressSearched(context);
            JSONObject objectKeySearch;
            JSONObject objectNameSearch;
            HashSet<String> mKeySearch = new HashSet<>();
            objectNameSearch = new JSONObject(SharedPreference.
                    getString(context, ADDRESS_NAME_SEARCH, "{}"));
            objectKeySearch = new JSONObject(SharedPreference.
                    getString(context, ADDRESS_KEY_SEARCH, "{}"));

            Iterator<String> iteratorName = objectNameSearch.keys();
            while (iteratorName.hasNext()) {
                String key = iteratorName.next();
                if (isMatch(key, WeatherUtils.toSearchName(query))) {
                    mKeySearch.add(objectNameSearch.getString(key));
                }
            }

            Iterator<String> iteratorKey = objectKeySearch.keys();
            while (iteratorKey.hasNext()) {
                String key = iteratorKey.next();
                if (isMatch(key, WeatherUtils.toSearchName(query))) {
                    mKeySearch.add(objectKeySearch.getString(key));
                }
            }
            DebugLog.loge("hashSet: " + mKeySearch);
            // An id missing from the ADDRESS_SEARCHED data throws JSONException, which skips only
            // that id.
            for (String lL : mKeySearch) {
                try {
                    Type mapType = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    Gson gson = new Gson();
                    SearchAddressEntity address = gson.fromJson(
                            String.valueOf(dataObjects.getJSONObject(lL)), mapType);
                    Address mAddressEntity = new Address();
                    Location location = new Location(address.latitude, address.longitude);
                    mAddressEntity.setFormatted_address(address.address_name);
                    mAddressEntity.setGeometry(new Geometry(location));
                    addressList.add(mAddressEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Malformed stored JSON ends the lookup, leaving addressList with whatever was added
            // so far.
            e.printStackTrace();
        }
    }

    // True when the search key occurs at the start of a word of the input.
    private boolean isMatch(String inputSearch, String mKeySearch) {
        String source = mKeySearch.toLowerCase().trim();
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        inputSearch = inputSearch.toLowerCase();
        // The leading spaces turn a substring test into a word-start test: input "new york" with
        // key "york" gives " new york" containing " york" and matches, while key "ork" gives "
        // ork" and does not.
        inputSearch = " " + inputSearch;
        source = " " + source;

        return inputSearch.contains(source);
    }

    /**
     * Returns a cold Observable: nothing is read or written until a caller subscribes, and a null
     * context or search returns null instead. On subscription it merges every result into the
     * three stored maps, rewrites all three, and emits true even when results is null.
     */
    public Observable saveAddressSearched(Context context, SearchAddress search) {
        if (context != null && search != null) {
            return Observable.create(e -> {
                try {
                    if (search.results != null) {
                        JSONObject rootData = new JSONObject(SharedPreference.
                                getString(context, ADDRESS_SEARCHED, "{}"));
                        JSONObject mapAddressName = new JSONObject(SharedPreference.
                                getString(context, ADDRESS_NAME_SEARCH, "{}"));
                        JSONObject mapKeySearch = new JSONObject(SharedPreference.
                                getString(context, ADDRESS_KEY_SEARCH, "{}"));

                        for (int i = 0; i < search.results.size(); i++) {
                            String temp = new Gson().toJson(search.results.get(i));
                            StringBuilder sb = new StringBuilder();
                            sb.append(search.results.get(i).latitude);
                            // Latitude and longitude are joined by "ll", e.g. 10.5 and 20.3 give
                            // "10.5ll20.3"; a later result at the same coordinates replaces the
                            // earlier entry in rootData.
                            String latLong = sb.append("ll").append(search.results.get(i).longitude).toString().trim();
                            rootData.put(latLong, new JSONObject(temp));
                            mapAddressName.put(WeatherUtils.toSearchName(search.results.get(i).address_name), latLong);

                            // The same normalized search key is written on every pass, so after
                            // the loop it maps only to the last result's id.
                            mapKeySearch.put(WeatherUtils.toSearchName(search.key), latLong);
                        }

                        DebugLog.logd("rootData: " + rootData);
                        DebugLog.logd("mapAddressName: " + mapAddressName);
                        DebugLog.logd("mapKeySearch: " + mapKeySearch);

                        SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                        SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                        SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
                    }
                    e.onNext(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
                e.onComplete();
            });
        }
        return null;
    }

    /**
     * Parses a fresh object from storage on each call, or returns an empty one for a null context
     * or malformed JSON; edits to it are not saved.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context != null) {
            try {
                return new JSONObject(SharedPreference.
                        getString(context, ADDRESS_SEARCHED, "{}"));
            } catch (Exception e) {
            }
        }
        return new JSONObject();
    }


    /**
     * Stamps the entity with the current time before serializing, so the cached copy records when
     * it was saved, then rewrites the whole map with that one key replaced. Failures, including
     * OutOfMemoryError from handling the whole map as one string, are only logged.
     */
    public void saveWeatherData(Context context, String latlng, WeatherEntity weatherEntity) {
        if (context != null && weatherEntity != null) {
            try {
                JSONObject rootData = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
                DebugLog.loge("saveWeatherData: " + latlng);
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                Gson gson = new Gson();
                rootData.put(latlng, gson.toJson(weatherEntity));
                SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            } catch (OutOfMemoryError e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Needs the exact latlng string used when saving; returns null when it is absent, the context
     * is null or parsing fails. The stored value is a JSON string, so String.valueOf hands back
     * the serialized entity unchanged.
     */
    public WeatherEntity getWeatherData(Context context, String latlng) {
        if (context != null) {
            try {
                JSONObject rootData = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
                if (rootData.has(latlng)) {
                    DebugLog.logd("Exist data for: " + latlng);
                    return JsonUtils.fromJson(String.valueOf(rootData.get(latlng)), WeatherEntity.class);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            } catch (OutOfMemoryError e) {
                DebugLog.loge(e);
            }
        }
        return null;
    }


    /**
     * Stores the entity under dt and latlng joined by an underscore, e.g. dt 3600 and latlng L
     * give "3600_L", replacing any earlier entry for that pair. clearOldDataOfHourlyWeather
     * expects dt in whole seconds. The method lock makes each read-modify-write of the whole map
     * atomic against other saves and the cleanup.
     */
    public synchronized void saveHourlyWeatherData(Context context, Object dt, String latlng, WeatherEntity weatherEntity) {
        if (context != null && weatherEntity != null) {
            try {
                JSONObject rootData = new JSONObject(SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}"));
                latlng = dt + "_" + latlng;
                DebugLog.logd("saveWeatherData: " + latlng);
                Gson gson = new Gson();
                rootData.put(latlng, new JSONObject(gson.toJson(weatherEntity)));
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Builds the same "<dt>_<latlng>" key as saveHourlyWeatherData and returns null when it is
     * absent or parsing fails. It takes no lock, so a read can miss a save in progress.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object dt, String latlng) {
        if (context != null) {
            try {
                JSONObject rootData = new JSONObject(SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}"));
                latlng = dt + "_" + latlng;
                if (rootData.has(latlng)) {
                    DebugLog.logd("Exist data for: " + latlng);
                    Type mapType = new TypeToken<WeatherEntity>() {
                    }.getType();
                    Gson gson = new Gson();
                    return gson.fromJson(
                            String.valueOf(rootData.get(latlng)), mapType);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Keeps only entries whose time, in seconds before the underscore, is at or after
     * WeatherUtils.getNowMillis, then rewrites the map; runs on an io thread and only logs the
     * outcome.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create(e -> {
            // Read and write under the lock that saveHourlyWeatherData holds, so that an entry
            // saved in between is not lost.
            synchronized (ApplicationModules.this) {
                try {
                    JSONObject rootData = new JSONObject(SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}"));
                    JSONObject rootDataModified = new JSONObject();
                    Iterator<String> items = rootData.keys();
                    long dateCurrent = WeatherUtils.getNowMillis();
                    while (items.hasNext()) {
                        try {
                            String dataTime = items.next();
                            // keys are "<seconds>_<latlng>"
                            long dateCheck = Long.parseLong(dataTime.split("\\_")[0])*1000;
                            if (dateCheck >= dateCurrent) {
                                rootDataModified.put(dataTime, rootData.getJSONObject(dataTime));
                            } else {
                                DebugLog.loge("Remove old data: " + dataTime);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootDataModified.toString());
                    e.onNext(true);
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                    e.onError(ex);
                }
            }
            e.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    DebugLog.loge("success: " + success);
                }, e -> {
                    DebugLog.loge(e.getMessage());
                });
    }


}
