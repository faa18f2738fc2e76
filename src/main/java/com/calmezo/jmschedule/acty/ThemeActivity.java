/*
 * Builds one row per entry of Application.THEMES at runtime, reading the theme names, the current
 * theme index and the member flag when the screen is created. Each row shows a dot tinted with
 * that theme's color_5 and, on the right, a tick, a lock or nothing. Clicks re-check membership
 * and either open the upgrade screen or record the index and close.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

/**
 * The themes of Application.THEMES, each in its own colour: the current one ticked and, for
 * non-members, every theme but the first locked. A locked pick opens VipActivity; any other pick
 * goes back to the settings tab in Application.tempSwitchTheme, whose themeClick applies it
 * through MainActivity.switchTheme and saves it as current_theme.
 */
public class ThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout resolves attributes from the user's
        // chosen theme rather than the manifest default.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_theme);
        Util.setStatusBarWhiteColor(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout themeList = findViewById(R.id.theme_list);
        // Indexed by theme position, so the array needs at least as many entries as
        // Application.THEMES or the loop throws.
        String[] names = getResources().getStringArray(R.array.themes);
        int current = SharedPre.instance().getInt("current_theme");
        boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");
        for (int i = 0; i < Application.THEMES.length; i++) {
            final int theme = i;
            FontTextView row = (FontTextView) getLayoutInflater().inflate(R.layout.cell_theme, themeList, false);
            row.setText(names[i]);
            // Reads color_5 from each theme style without applying it, with 0 as the fallback if
            // the attribute is unset; the TypedArray is recycled right after the read.
            TypedArray a = obtainStyledAttributes(Application.THEMES[i], new int[]{R.attr.color_5});
            // mutate() keeps each row's tint on its own copy instead of changing the state shared
            // by every dot drawable.
            Drawable dot = getDrawable(R.drawable.dot).mutate();
            dot.setTint(a.getColor(0, 0));
            a.recycle();
            Drawable mark = null;
            // The tick is checked first, so a non-member whose current theme is locked sees a tick
            // on it; with current 2 and no membership, row 0 has no mark, row 1 a lock and row 2 a
            // tick.
            if (i == current) {
                mark = getDrawable(R.mipmap.icon_ok);
            } else if (!isDoublemint && i != 0) {
                mark = getDrawable(R.mipmap.icon_lock);
            }
            row.setCompoundDrawablesWithIntrinsicBounds(dot, null, mark, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read again at click time, so membership gained in VipActivity
                    // unlocks picks at once, although the lock icons stay until the screen is
                    // rebuilt.
                    if (!SharedPre.instance().getBoolean("isDoublemint") && theme > 0) {
                        startActivity(new Intent(ThemeActivity.this, VipActivity.class));
                        return;
                    }
                    Application.tempSwitchTheme = theme;
                    finish();
                }
            });
            themeList.addView(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer under the class's simple name; onPause ends it under the
        // same name so the two calls pair up.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
