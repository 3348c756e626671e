/*
 * Binds a NavigationDrawerFragment to its inflated layout. The constructor looks up the required
 * RelativeLayout into the fragment's field and wires a debounced click on another view to the
 * fragment's onViewClicked. unbind reverses both. It may run only once per binding, because it
 * clears the target and a second call then throws.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvafen.live.weather.forecast.apps.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  private View autoStartManagerView;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "method 'onViewClicked'");
    autoStartManagerView = view;
    // The debouncing listener suppresses rapid repeat clicks, so one burst of taps runs
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rlAutoStartManager = null;

    autoStartManagerView.setOnClickListener(null);
    autoStartManagerView = null;
  }
}
