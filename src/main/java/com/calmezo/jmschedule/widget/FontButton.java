package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button in the app's font while the use_font setting is on (see FontTextView). */
public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this);
    }
}
