/*
 * Holds one WeatherFragment reference, set in the constructor.
 */
package com.galvafen.live.weather.forecast.apps.weather.listeners;

import com.galvafen.live.weather.forecast.apps.fragments.WeatherFragment;

public class FragmentHolder {

	private WeatherFragment fragment;
	
	public FragmentHolder(WeatherFragment fragment) {
		this.fragment = fragment;
	}
}
