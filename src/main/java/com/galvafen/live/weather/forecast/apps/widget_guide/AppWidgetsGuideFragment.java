/*
 * Shows a four-step widget guide as swipeable pages with a circle indicator and one button that
 * moves forward. onCreateView inflates the layout and binds the views. onViewCreated then builds
 * the step list, hands it to a GuidePagerAdapter, attaches the indicator to the pager and listens
 * for page changes to relabel the button. The button moves to the next page, or on the last page
 * calls the activity's back handling. View fields are only valid between binding in onCreateView
 * and unbinding in onDestroyView.
 */
package com.galvafen.live.weather.forecast.apps.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.weather.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {

  @BindView(R.id.circle_pager) CirclePageIndicator circlePager;
  @BindView(R.id.pager_widget_guide) ViewPager pagerWidgetGuide;
  @BindView(R.id.tv_next_guide) TextView tvNextGuide;
  @BindView(R.id.iv_next_guide) AppCompatImageView ivNextGuide;

  private Unbinder unbinder;
  private GuidePagerAdapter adapter;
  /**
   * The adapter keeps this same list, not a copy, so its page count is always this list's size.
   */
  private List<WidgetGuideStep> guideItems = new ArrayList<>();
  private Context context;

  public static AppWidgetsGuideFragment newInstance(){
    Bundle args = new Bundle();
    AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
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
    View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    circlePager.setStrokeColor(Color.BLUE);
    circlePager.setFillColor(Color.BLUE);

    initGuideItems();
    // The list is filled before the adapter is built, so the pager sees all four steps when it
    // first asks for its count.
    adapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager(), guideItems);
    pagerWidgetGuide.setAdapter(adapter);
    circlePager.setViewPager(pagerWidgetGuide);

    // Sets the label by hand for the first page, because the listener below only reacts to later
    // page selections.
    updateNextButton(0);

    // Page changes are observed through the indicator, which was attached to the pager just above.
    circlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        // Keeps the button label in step with the page, whether the user swiped or pressed the
        // button.
        updateNextButton(position);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  /**
   * Clearing first keeps the list at four steps when the view is rebuilt. Without it, a second
   * onViewCreated would append four more and the adapter would report eight pages.
   */
  private void initGuideItems() {
    guideItems.clear();
    guideItems.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
    guideItems.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
    guideItems.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
    guideItems.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
  }

  /**
   * Compares against the last index. With four steps, position 3 shows the check icon and the "got
   * it" text, while positions 0 to 2 show the arrow and "next". An empty list gives -1, so no
   * position matches.
   */
  private void updateNextButton(int position) {
    if (position == guideItems.size() - 1){
      tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
      ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
    }else {
      tvNextGuide.setText(getString(R.string.lbl_next));
      ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
    }
  }

  @OnClick({R.id.ll_next_page})
  void onNextGuide(){
    // On the last page (index 3 of 4) this leaves through the activity's back handling. Otherwise
    // it advances by one, for example from page 1 to page 2, and the listener then updates the
    // label.
    if (pagerWidgetGuide.getCurrentItem() == guideItems.size() - 1) getActivity().onBackPressed();
    else pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
  }

  // Bound to the container; intentionally does nothing
  @OnClick({R.id.rl_container})
  void fakeClick(){

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unbinds after super.onDestroyView() so the view fields are nulled. A second unbind on the same binder
    // throws.
    unbinder.unbind();
  }
}
