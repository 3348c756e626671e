/*
 * ViewPager whose swiping can be switched off, and which catches exceptions from page changes and
 * touch handling. While paging is disabled or there is nothing to page, both touch methods return
 * false, so swipes are neither intercepted nor handled. setCurrentItem still changes pages from
 * code.
 */
package com.galvafen.live.weather.forecast.apps.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {

    /**
     * Defaults to true, so swiping works until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            // An exception from the page change is logged through DebugLog instead of being thrown
            // to the caller.
            super.setCurrentItem(item);
        }
        catch (Exception e){
           DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        }
        catch (Exception e){
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                // With no children, or with an adapter holding zero items, the touch is refused; a
                // null adapter falls through to super.
                if(getChildCount() == 0)
                    return false;
                if (getAdapter() != null && getAdapter().getCount() == 0)
                    return false;
                return super.onTouchEvent(event);
            } catch (Exception e) {
                // Any exception from normal handling is treated as the touch not being handled.
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Follows the same rules as onTouchEvent, so a disabled or empty pager leaves every touch
        // to its children.
        if (this.pagingEnabled) {
            try {
                if(getChildCount() == 0)
                    return false;
                if (getAdapter() != null && getAdapter().getCount() == 0)
                    return false;
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }
}
