/*
 * Holds a sort order, a label and a level in public fields, with the constructor taking the label
 * before the level.
 */
package com.galvafen.live.weather.forecast.apps.widget_guide;

public class WidgetGuideEntry {

  public int sortOrder;
  public int level;
  public String label;

  public WidgetGuideEntry(int sortOrder, String label, int level) {
    this.sortOrder = sortOrder;
    this.level = level;
    this.label = label;
  }
}
