/*
 * Empty root interface that the view contracts here extend.
 */
package com.galvafen.live.weather.forecast.apps.base;

public interface BaseView {

}
