package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText in the app's font while the use_font setting is on (see FontTextView). */
public class FontEdit extends EditText {

    public FontEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this);
    }
}
