package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calmezo.jmschedule.SharedPre;

/**
 * A TextView in the app's font (assets/fonts) while the use_font setting is on (default on). The
 * setting is read when the view is made, so a change shows on views made after it.
 */
public class FontTextView extends TextView {

    private static final String FONT_PATH = "fonts/Arvo-Regular.ttf";
    private static Typeface typeface;

    public FontTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    // FontEdit 和 FontButton 共用，保留 textStyle（粗体等）
    static void applyFont(TextView view) {
        if (!SharedPre.instance().getBooleanDefTrue("use_font")) {
            return;
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getApplicationContext().getAssets(), FONT_PATH);
        }
        Typeface current = view.getTypeface();
        view.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
    }
}
