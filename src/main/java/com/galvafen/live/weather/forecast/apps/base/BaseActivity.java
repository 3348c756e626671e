/*
 * Base activity for the app's screens. LocaleHelper wraps the base context on attach and is
 * applied again on every configuration change. onCreate builds a MaterialDialog and registers the
 * activity with both AppConstants dispatchers, and onDestroy dismisses the dialogs and unregisters
 * it, so subclasses overriding either method must call super. Activity results are passed on to
 * the fragments, and the unit-change and view-attach callbacks do nothing unless overridden.
 */
package com.galvafen.live.weather.forecast.apps.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.galvafen.live.weather.forecast.apps.weather.events.select.OnRefreshListener;
import com.galvafen.live.weather.forecast.apps.weather.events.refresh.OnSelectListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ActivityView, OnRefreshListener, OnSelectListener {
    private ProgressDialog progressDialog;
    private MaterialDialog materialDialog;

    // Hides the soft keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is read before super dispatch, so the check runs only if an EditText held focus
        // when the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            // Focus is read again after dispatch, since handling the touch may have moved it to
            // another view.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are shifted into w's parent space so they can be compared
            // with getLeft and getTop: with w at screen x 100, left 20 and rawX 50, x is 50 + 20 -
            // 100 = -30, which is below 20, so the touch lies outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger lifting counts, so the keyboard is not hidden while a gesture is
            // still in progress.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                try {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(
                            getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }
            }
        }
        // The result comes from normal dispatch, so hiding the keyboard never consumes the touch.
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies LocaleHelper to this activity again after a configuration change, matching what
        // attachBaseContext does for the base context.
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createMaterialDialog();
        // Each register here has a matching unregister in onDestroy.
        AppConstants.selectDispatcher.register(this);
        AppConstants.refreshDispatcher.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Each non-null fragment gets the result before the activity's own handling.
        for (Fragment fragment : fragments) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createMaterialDialog(){
        materialDialog = WeatherUtils.createMaterialDialog(this);
    }

    public void dismissProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public void dismissMaterialDialog(){
        if(materialDialog != null && materialDialog.isShowing()){
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are dropped, and both dispatchers are
        // unregistered before super.onDestroy.
        dismissProgressDialog();
        dismissMaterialDialog();
        materialDialog = null;
        progressDialog = null;
        AppConstants.selectDispatcher.unregister(this);
        AppConstants.refreshDispatcher.unregister(this);
        super.onDestroy();
    }


    @Override
    public void onWindSpeedUnitChanged() {
        // ignored
    }

    @Override
    public void onTemperatureUnitChanged() {
        // ignored
    }

    public void onBaseViewAttached() {
        // ignored
    }

    public Context getActivityContext(){
        return this;
    }

}
