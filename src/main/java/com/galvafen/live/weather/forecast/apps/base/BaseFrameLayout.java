/*
 * FrameLayout base for widgets: when it is created with a BaseActivity context, it keeps that
 * activity and calls its onBaseViewAttached hook; otherwise getBaseActivity returns null.
 * Subclasses supply initView.
 */
package com.galvafen.live.weather.forecast.apps.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements ViewWidget{
    private BaseActivity baseActivity;

    public BaseFrameLayout(Context context) {
        super(context);
        attachActivity(context);
    }

    private void attachActivity(Context context){
        if(context instanceof BaseActivity){
            baseActivity = ((BaseActivity)context);
            baseActivity.onBaseViewAttached();
        }
    }

    protected abstract void initView();

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }
}
