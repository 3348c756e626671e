/*
 * Lets the user preview and save the opacity of transparent widgets. The seek bar progress is read
 * as a percentage. It starts from the stored opacity and changes the preview image's alpha live.
 * Only the apply button writes the value back to WidgetSettings, refreshes all widgets and shows a
 * toast. A boolean preference decides whether the dark background image is shown.
 */
package com.galvafen.live.weather.forecast.apps.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetSettings;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {

  @BindView(R.id.iv_background) ImageView ivBackground;
  @BindView(R.id.iv_background_preview) ImageView ivBackgroundPreview;
  @BindView(R.id.seek_bar_opacity) AppCompatSeekBar seekBarOpacity;

  @BindView(R.id.iv_dark_background) ImageView ivDarkBackground;

  Unbinder unbinder;
  /**
   * Taken in onCreate and later used for settings, preferences and the toast.
   */
  private Context context;

  public static ChangeOpacityFragment newInstance(){
    Bundle args = new Bundle();
    ChangeOpacityFragment fragment = new ChangeOpacityFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = getContext();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
    unbinder = ButterKnife.bind(this, view);

    // The stored opacity is a fraction, scaled to progress by multiplying by 100 and truncating.
    // For example 0.5 becomes 50, and 0.259 becomes 25.
    seekBarOpacity.setProgress((int) (WidgetSettings.getTransparentWidgetOpacity(context) * 100));
    // Needed because the change listener is only attached in onViewCreated. Setting the progress
    // above does not update the preview.
    ivBackgroundPreview.setAlpha(WidgetSettings.getTransparentWidgetOpacity(context));

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Divides by 100 as a float, so progress 40 gives alpha 0.4. Integer division would give
        // only 0 or 1. Nothing is saved here.
        ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() / (float)100);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    applyDarkBackground();
  }

  public void applyDarkBackground(){
    // The preference key is read with a default of false, so when the flag is absent the dark
    // background stays hidden.
    if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false))
      ivDarkBackground.setVisibility(View.GONE);
    else ivDarkBackground.setVisibility(View.VISIBLE);
  }

  @OnClick({R.id.btn_apply})
  void onApply(){
    // Saves progress/100, for example 40 becomes 0.4. Saving happens before the refresh so the
    // widgets redraw with the new value.
    WidgetSettings.setTransparentWidgetOpacity(context, seekBarOpacity.getProgress() / (float)100);
    WeatherUtils.refreshAllWidgets(context);
    UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
  }

  // Bound to the container; intentionally does nothing
  @OnClick({R.id.rl_container})
  void fakeClick(){

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
