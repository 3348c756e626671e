/*
 * Common base for the app's activities. It wraps the base context with LocaleHelper so resources
 * follow the chosen locale, and hides the soft keyboard when a tap ends outside a focused
 * EditText. Activity results are passed on to each non-null fragment. A static field holds the
 * activity most recently created or resumed, and getInstance returns it. The back key goes through
 * finishOnce, whose flag lets finish run only once until onStop clears it. The Volley and
 * WeatherListener callbacks are empty here so that subclasses can override them.
 */
package com.galvafen.live.weather.forecast.apps.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherListener;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherListener {

    /**
     * Assigned only in onCreate and onResume, so it holds whichever activity last passed through
     * either.
     */
    private static BaseActivity currentActivity;
    /**
     * Guard for finishOnce. It is reset in onStop, so one more finish call is allowed after the
     * activity has stopped.
     */
    private boolean finishing = false;

    // Hides the soft keyboard when a touch ends outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch so the check applies only when an EditText was focused
        // before this touch, and only while some view still holds focus after it.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. Example:
            // view drawn at screen x 100 with left 20, right 220; a tap at rawX 350 gives x 350 +
            // 20 - 100 = 270, which is at least 220, so the tap counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any failure while hiding the keyboard, such as no focused view on the
                    // window, is swallowed and the touch result is still returned.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }

            }
        }

        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before the framework attaches the context, so resources loaded in
        // onCreate already use it.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the framework restores no saved view or
        // fragment state.
        super.onCreate(null);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Fragments get the result before the activity's own handling in super. An exception
            // from any fragment stops the loop and is ignored.
            for (final Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag != null) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (final Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finishing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is handled by finishOnce instead of the default path. Returning false reports the
        // event as not consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishOnce();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    public static BaseActivity getInstance() {
        return currentActivity;
    }

    protected synchronized void finishOnce() {
        if (finishing) {
            return;
        }
        finishing = true;
        super.finish();
    }

    public Context currentContext() {
        return this;
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {

    }
}
