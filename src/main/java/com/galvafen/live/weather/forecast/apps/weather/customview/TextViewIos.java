/*
 * TextView that applies the light font from fonts/lightfont.otf in every constructor; if the asset
 * cannot be loaded, the stack trace is printed and the inherited typeface stays.
 */
package com.galvafen.live.weather.forecast.apps.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewIos extends TextView {

    public TextViewIos(Context context) {
        super(context);
        setType(context);
    }

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextViewIos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    private void setType(Context context) {
        try {
            // A new Typeface is read from the assets for each view instance.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.otf");
            setTypeface(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
