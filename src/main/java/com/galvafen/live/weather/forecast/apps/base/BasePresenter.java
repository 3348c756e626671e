/*
 * Holds one view reference for a presenter; setView attaches it and detachView clears it to null.
 */
package com.galvafen.live.weather.forecast.apps.base;

public abstract class BasePresenter<V extends BaseView> {
   private V view;

    public void setView(V view){
        this.view = view;
    }

    public void detachView(){
        view = null;
    }

    public V getView() {
        return view;
    }
}
