package com.galvafen.live.weather.forecast.apps.widget_guide;

import android.support.v4.app.j;
import android.support.v4.app.o;
import android.support.v4.app.t;

import java.util.List;

public class GuidePagerAdapter extends t {

  /**
   * Keeps the caller's list itself, not a copy, so the page count follows that list.
   */
  List<WidgetGuideStep> items;

  public GuidePagerAdapter(o fm, List<WidgetGuideStep> items) {
    super(fm);
    this.items = items;
  }

  @Override
  public j a(int position) {
    // Builds a fresh page fragment on each call. position must be below b().
    return PagerWidgetGuideItem.newInstance(items.get(position));
  }

  @Override
  public int b() {
    return items.size();
  }
}
