/*
 * Reverse-geocodes the Location passed in the intent with the platform Geocoder and sends one
 * address string back through the ResultReceiver from the same intent. A found address is also
 * cached through CityStore, keyed by coordinates rounded to four decimals. When geocoding finds
 * nothing or throws, the cached entry for the same rounded coordinates is sent instead: code 0
 * with an address, or code 1 with "No address found". The full-address setting in WeatherUtils
 * picks between the full and short forms.
 */
package com.galvafen.live.weather.forecast.apps.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.galvafen.live.weather.forecast.apps.utils.CityStore;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

	/**
	 * Read again from each intent, so sendResult answers whichever caller supplied the current
	 * intent.
	 */
	protected ResultReceiver receiver;

	public FetchAddressIntentService() {
		super(FetchAddressIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries neither a location nor a receiver, so there is nothing to answer.
		if (intent == null) {
			return;
		}
		try {
			Location location = intent.getParcelableExtra("com.galvafen.live.weather.forecast.apps.LOCATION_DATA_EXTRA");
			try {
				Geocoder geocoder = new Geocoder(this, Locale.getDefault());
				receiver = intent.getParcelableExtra("com.galvafen.live.weather.forecast.apps.RECEIVER");
				List<Address> addresses = null;
				try {
					// Asks for at most one result; I/O or bad-coordinate errors leave addresses
					// null, which takes the cache path below.
					addresses = geocoder.getFromLocation(
							location.getLatitude(),
							location.getLongitude(),
							// get just a single address.
							1);
				} catch (IOException ioException) {
					// Catch network or other I/O problems.
				} catch (IllegalArgumentException illegalArgumentException) {
					// Catch invalid latitude or longitude values.
				}

				// Rounds to at most four decimals and drops trailing zeros, e.g. 51.507351 gives
				// "51.5074"; sendCachedAddress uses the same pattern so saved and looked-up keys
				// match.
				DecimalFormat df = new DecimalFormat("#.####");

				// Handle case where no address was found.
				if (addresses == null || addresses.size() == 0) {
					sendCachedAddress(location);
				} else {
					Address address = addresses.get(0);
					ArrayList<String> addressFragments = new ArrayList<String>();

					ArrayList<String> shortAddressFragments = new ArrayList<String>();

					// Collect the address lines, starting from the second one
					try {
						for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
							addressFragments.add(address.getAddressLine(i));
						}
					} catch (Exception e) {

					}

					// Short name is the last two collected lines, e.g. [street, district, city,
					// country] gives "city, country"; with two or fewer lines it stays the empty
					// string.
					if (addressFragments.size() > 2) {
						String key = addressFragments.get(addressFragments.size() - 2);
						shortAddressFragments.add(key);
						key = addressFragments.get(addressFragments.size() - 1);
						shortAddressFragments.add(key);
					}
					String fullAddress = TextUtils.join(", ", addressFragments);
					String shortName = TextUtils.join(", ", shortAddressFragments);

					if (!WeatherUtils.isShowFullAddress(FetchAddressIntentService.this)) {
						sendResult(0, shortName);
					} else
						sendResult(0, fullAddress);

					// Both forms are stored so a later failed geocode of the same rounded point
					// can still answer from sendCachedAddress.
					GeoPlace geoPlaceRes = new GeoPlace();
					geoPlaceRes.latitude = df.format(location.getLatitude());
					geoPlaceRes.longitude = df.format(location.getLongitude());
					geoPlaceRes.full_address_name = fullAddress;
					geoPlaceRes.short_address_name = shortName;
					CityStore.saveGeoPlace(FetchAddressIntentService.this, geoPlaceRes);
				}
			} catch (Exception e2) {
				// If this throws as well, for example with no location extra, the outer catch
				// drops it and no result is sent.
				sendCachedAddress(location);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds the same four-decimal key as the save path, so any fix inside that rounded cell
	 * hits the stored entry.
	 */
	private void sendCachedAddress(Location location) {
		DecimalFormat df = new DecimalFormat("#.####");
		String latitude = df.format(location.getLatitude());
		String longitude = df.format(location.getLongitude());
		GeoPlace geoPlace = CityStore.getGeoPlace(FetchAddressIntentService.this, latitude, longitude);
		if (geoPlace != null) {
			if (!WeatherUtils.isShowFullAddress(FetchAddressIntentService.this)) {
				sendResult(0, geoPlace.short_address_name);
			} else
				sendResult(0, geoPlace.full_address_name);

		} else
			sendResult(1, "No address found");
	}

	/**
	 * The message goes under RESULT_DATA_KEY, the key that LocationService's AddressResultReceiver
	 * reads back.
	 */
	private void sendResult(int resultCode, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("com.galvafen.live.weather.forecast.apps.RESULT_DATA_KEY", message);
		receiver.send(resultCode, bundle);
	}
}
