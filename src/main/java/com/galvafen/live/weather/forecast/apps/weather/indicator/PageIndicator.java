package com.galvafen.live.weather.forecast.apps.weather.indicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator of a ViewPager's pages, which it follows as the pager's page-change listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
