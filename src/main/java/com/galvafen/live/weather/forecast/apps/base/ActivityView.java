/*
 * An empty marker extending BaseView, implemented by BaseActivity and extended by ViewWidget.
 */
package com.galvafen.live.weather.forecast.apps.base;

public interface ActivityView extends BaseView{
}
