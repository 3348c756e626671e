/*
 * Shows one guide step as an image with a description. newInstance puts the step into the
 * arguments bundle as a Parcelable. onCreate reads it back, and onViewCreated fills the two bound
 * views from it. Because the step sits in the arguments, a re-created fragment still finds it.
 */
package com.galvafen.live.weather.forecast.apps.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;

public class PagerWidgetGuideItem extends Fragment {

  @BindView(R.id.iv_step_of_guide) AppCompatImageView ivStepOfGuide;
  @BindView(R.id.tv_step_description) TextView tvStepDescription;

  Unbinder unbinder;
  /**
   * Null until onCreate reads it. It stays null only if no arguments were set, and then
   * onViewCreated would fail on its fields. newInstance always sets arguments.
   */
  private WidgetGuideStep guideStep;

  public static PagerWidgetGuideItem newInstance(WidgetGuideStep guideStep){
    Bundle args = new Bundle();
    // This key must match the one read in onCreate(Bundle) below.
    args.putParcelable("widgetGuide", guideStep);
    PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null){
      // The getParcelable call rebuilds the step through WidgetGuideStep.CREATOR.
      guideStep = getArguments().getParcelable("widgetGuide");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
    unbinder = ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Runs after onCreateView has bound the views, so both fields are set here.
    tvStepDescription.setText(guideStep.description);
    WeatherUtils.loadImage(getContext(), guideStep.imageRes, ivStepOfGuide, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unbinds after the view is torn down, leaving both view fields null until the next
    // onCreateView.
    unbinder.unbind();
  }
}
