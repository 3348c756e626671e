/*
 * Builds the widgets screen as a list of entries. Level-0 entries open a page, either the guide or
 * the opacity picker, over the list. Level-1 entries are checkboxes whose state is read from
 * WidgetSettings on each bind and written back on each tap. A tap on a switch flips the stored
 * value and rebinds every row. For three of the settings it also redraws all widgets. The banner
 * is attached on each resume when ads are enabled.
 */
package com.galvafen.live.weather.forecast.apps.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvafen.live.weather.forecast.apps.FeatureFlags;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.ViewUtils;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetSettings;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets screen, opened from the drawer and from a widget's gear: the guide to adding a
 * widget, the transparent widget's opacity, and the widget settings as switches.
 */
public class AppWidgetsGuideActivity extends AppCompatActivity {

  /**
   * These view fields are filled by ButterKnife.bind in onCreate and are null before that call.
   */
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
  @BindView(R.id.rv_app_widgets) RecyclerView rvAppWidgets;
  @BindView(R.id.fr_ads_container) FrameLayout frAdsContainer;
  @BindView(R.id.iv_dark_background) ImageView ivDarkBackground;

  // Entries by sortOrder; level 0 opens a page, level 1 is a switch
  private static final int ENTRY_GUIDE = 0, ENTRY_OPACITY = 1, ENTRY_SHOW_SETTING = 2, ENTRY_OPEN_CALENDAR = 3,
      ENTRY_OPEN_ALARM = 4, ENTRY_SHOW_LOCATION_NAME = 5, ENTRY_SHOW_DATE_TIME = 6;

  /**
   * Built once in onCreate, in display order. The adapter's positions index into it, and each
   * entry's sortOrder picks the setting that isChecked and setChecked use.
   */
  private final List<WidgetGuideEntry> entries = new ArrayList<>();

  @Override
  protected void attachBaseContext(Context newBase) {
    // The activity runs on the context LocaleHelper.applyLocale returns, so its resources,
    // including the entry labels below, come from that context.
    super.attachBaseContext(LocaleHelper.applyLocale(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_widgets_guide);
    // Must follow setContentView, because the bound views are looked up in the layout it inflates.
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The dark backdrop shows only when the stored flag is true, and is hidden when the flag was
    // never set.
    ivDarkBackground.setVisibility(SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false) ? View.VISIBLE : View.GONE);

    // Entries are added in sortOrder order, so each position equals its sortOrder: the two pages
    // come first, then the five switches.
    entries.add(new WidgetGuideEntry(ENTRY_GUIDE, getString(R.string.lbl_widget_guide), 0));
    entries.add(new WidgetGuideEntry(ENTRY_OPACITY, getString(R.string.lbl_widget_opacity), 0));
    entries.add(new WidgetGuideEntry(ENTRY_SHOW_SETTING, getString(R.string.lbl_widget_show_setting), 1));
    entries.add(new WidgetGuideEntry(ENTRY_OPEN_CALENDAR, getString(R.string.lbl_widget_open_calendar), 1));
    entries.add(new WidgetGuideEntry(ENTRY_OPEN_ALARM, getString(R.string.lbl_widget_open_alarm), 1));
    entries.add(new WidgetGuideEntry(ENTRY_SHOW_LOCATION_NAME, getString(R.string.lbl_widget_show_location_name), 1));
    entries.add(new WidgetGuideEntry(ENTRY_SHOW_DATE_TIME, getString(R.string.lbl_widget_show_date_time), 1));
    rvAppWidgets.setLayoutManager(new LinearLayoutManager(this));
    rvAppWidgets.setAdapter(new EntryAdapter());
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (FeatureFlags.ADS_ENABLED) {
      // Runs on every resume, including a return from another screen, to put the banner view held
      // in AppConstants into this screen's container.
      ViewUtils.attachAdView(frAdsContainer, AppConstants.bannerAdView);
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up behaves as back, so an open guide or opacity page is popped from the back stack before
    // the activity closes.
    onBackPressed();
    return true;
  }

  private void onEntryClick(WidgetGuideEntry entry) {
    // A switch row stores the inverse of its current value, then the whole list is rebound so the
    // checkbox shows it. For example, if show-date-time is true, a tap stores false.
    if (entry.level == 1) {
      setChecked(entry.sortOrder, !isChecked(entry.sortOrder));
      rvAppWidgets.getAdapter().notifyDataSetChanged();
      return;
    }
    // The page goes over the list; its container takes the taps meant for the list beneath.
    Fragment page = entry.sortOrder == ENTRY_GUIDE ? AppWidgetsGuideFragment.newInstance() : ChangeOpacityFragment.newInstance();
    // The page is added over android.R.id.content rather than replacing it, and goes on the back
    // stack, so back or up removes it and shows the list again.
    getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).addToBackStack(null).commit();
  }

  /**
   * Any other sortOrder, including the pages' 0 and 1, falls through to the date-time setting.
   * Both callers use this only for level-1 entries.
   */
  private boolean isChecked(int sortOrder) {
    switch (sortOrder) {
      case ENTRY_SHOW_SETTING: return WidgetSettings.isShowSettingOnWidget(this);
      case ENTRY_OPEN_CALENDAR: return WidgetSettings.isOpenCalendarWhenClickDate(this);
      case ENTRY_OPEN_ALARM: return WidgetSettings.isOpenAlarmWhenClickTime(this);
      case ENTRY_SHOW_LOCATION_NAME: return WidgetSettings.isShowCurrentLocationName(this);
      default: return WidgetSettings.isShowDateTime(this);
    }
  }

  /**
   * Called only for level-1 entries, so the default case means ENTRY_SHOW_DATE_TIME.
   */
  private void setChecked(int sortOrder, boolean checked) {
    switch (sortOrder) {
      case ENTRY_SHOW_SETTING: WidgetSettings.setShowSettingOnWidget(this, checked); break;
      case ENTRY_OPEN_CALENDAR: WidgetSettings.setOpenCalendarWhenClickDate(this, checked); break;
      case ENTRY_OPEN_ALARM: WidgetSettings.setOpenAlarmWhenClickTime(this, checked); break;
      // These two redraw the widgets themselves when the value changes
      case ENTRY_SHOW_LOCATION_NAME: WidgetSettings.setShowCurrentLocationName(this, checked); return;
      default: WidgetSettings.setShowDateTime(this, checked); return;
    }
    // Reached only by the three cases that break; the location-name and date-time cases return
    // before this line.
    WeatherUtils.refreshAllWidgets(this);
  }

  private class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The row's views
      // are found by id at bind time.
      return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_widget_entry, parent, false)) {
      };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final WidgetGuideEntry entry = entries.get(position);
      ((TextView) holder.itemView.findViewById(R.id.tv_entry_label)).setText(entry.label);
      CheckBox checkBox = holder.itemView.findViewById(R.id.cb_entry);
      // Page rows hide the checkbox and leave it unchecked, so a recycled switch row's state does
      // not carry over to them.
      checkBox.setVisibility(entry.level == 1 ? View.VISIBLE : View.GONE);
      checkBox.setChecked(entry.level == 1 && isChecked(entry.sortOrder));
      // The listener is set again on every bind, capturing the entry now at this position.
      holder.itemView.setOnClickListener(v -> onEntryClick(entry));
    }

    @Override
    public int getItemCount() {
      return entries.size();
    }
  }
}
