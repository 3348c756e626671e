/*
 * Keeps the user's saved addresses as one Gson-encoded JSON array in a private preferences file.
 * Each change loads the whole list, edits it, and writes it back through saveDataBase, which
 * applies the write asynchronously and then refreshes all widgets.
 */
package com.galvafen.live.weather.forecast.apps.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    private static final String PREFS_NAME = "com.galvafen.live.weather.forecast.apps.WEATHER_APP";
    private static final String WEATHER_LIST = "WEATHER_LIST";

    private static void saveDataBase(Context context, List<Address> addressList) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();

        // convert dataBase (a list) to json String (using Gson)
        String json = gson.toJson(addressList);

        // set dataBase object to sharedPreferences
        editor.putString(WEATHER_LIST, json);

        // save setting
        editor.apply();

        // Widgets are refreshed after every save, removals included, so they show the list just
        // written.
        WeatherUtils.refreshAllWidgets(context);
    }

    /**
     * Append the address to the saved list.
     *
     * @param address
     */
    public static void saveAddress(Context context, Address address) {
        // No duplicate check is made; saving the same address twice stores two entries.
        List<Address> addressList = getAddressList(context);
        if (addressList == null)
            addressList = new ArrayList<Address>();

        addressList.add(address);
        saveDataBase(context, addressList);
    }

    /**
     * Remove address from index position
     *
     * @param context
     * @param position
     */
    public static void removeDataBase(Context context, int position) {
        List<Address> addressList = getAddressList(context);
        if (addressList != null) {
            // The position indexes the saved list only, which lacks the current-location entry
            // that ApplicationModules.getAddressList puts first when that setting is on; an
            // out-of-range position throws.
            addressList.remove(position);
            saveDataBase(context, addressList);
        }

    }

    /**
     * Remove the first address with the given formatted address
     *
     * @param formatted_address
     */
    public static void removeAddressInDB(Context context,String formatted_address) {
        List<Address> addressList = getAddressList(context);
        if (addressList != null) {
            for (int i = 0;i < addressList.size();i++) {
                // Matching is exact and case-sensitive, and the list is written back even when
                // nothing matched.
                if (addressList.get(i).getFormatted_address().equals(formatted_address)) {
                    addressList.remove(i);
                    break;
                }
            }
            saveDataBase(context, addressList);
        }
    }

    /**
     * The list contain all the addresses that user saved.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        ArrayList<Address> addressList;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // With no saved key an empty list is returned; otherwise the stored array is copied into a
        // mutable ArrayList so callers can add and remove.
        if (settings.contains(WEATHER_LIST)) {
            String json = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] addresses = gson.fromJson(json,
                    Address[].class);
            addressList = new ArrayList<>(Arrays.asList(addresses));
        } else {
            addressList = new ArrayList<>();
        }
        return addressList;
    }

}
