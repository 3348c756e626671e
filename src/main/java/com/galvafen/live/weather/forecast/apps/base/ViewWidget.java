/*
 * Empty interface extending ActivityView, implemented by BaseFrameLayout.
 */
package com.galvafen.live.weather.forecast.apps.base;

public interface ViewWidget extends ActivityView{

}
