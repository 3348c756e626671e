/*
 * Feeds a ViewPager one PagerWidgetGuideItem per WidgetGuideStep, in list order.
 */
package com.galvafen.live.weather.forecast.apps.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Stored by reference, so the page count follows any later change the caller makes to the list.
   */
  List<WidgetGuideStep> items;

  public GuidePagerAdapter(FragmentManager fm, List<WidgetGuideStep> items) {
    super(fm);
    this.items = items;
  }

  @Override
  public Fragment getItem(int position) {
    // Builds a fresh page fragment on each call. position must be below getCount().
    return PagerWidgetGuideItem.newInstance(items.get(position));
  }

  @Override
  public int getCount() {
    // Four items, as the guide fragment supplies, give four pages.
    return items.size();
  }
}
