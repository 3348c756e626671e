/*
 * RecyclerView holder base: setPosition stores the position and then calls bindData, so subclasses
 * bind only after the position is set.
 */
package com.galvafen.live.weather.forecast.apps.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setPosition(int position) {
        this.position = position;
        bindData();
    }

    protected abstract void bindData();

}
