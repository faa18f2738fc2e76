/*
 * Maps a stored theme color index to a display name, a header drawable or a body drawable. All
 * three switches use the same order: 0 green, 1 white, 2 black, 3 red, 4 orange, 5 pink, 6 blue.
 * Any other index falls back to green, so a new color has to be added to all three together.
 */
package com.calmezo.jmschedule.widget.table;

import android.content.Context;

import com.calmezo.jmschedule.R;

public class WidgetThemeUtil {


    /**
     * Only this lookup needs a Context, because it resolves text from string resources, e.g. index
     * 3 gives the R.string.red text.
     */
    public static String getBackTypeColorName(Context context,int typeColor){
        switch (typeColor){
            case 0:
                return context.getString(R.string.mars_green);
            case 1:
                return context.getString(R.string.white);
            case 2:
                return context.getString(R.string.black);
            case 3:
                return context.getString(R.string.red);
            case 4:
                return context.getString(R.string.orange_s);
            case 5:
                return context.getString(R.string.pink);
            case 6:
                return context.getString(R.string.blue);
            default:
                return context.getString(R.string.mars_green);
        }
    }

    /**
     * Header background for the widget's widget_top image; the widget's default index 0 selects
     * the green drawable.
     */
    public static int getTopBackTypeColor(int color){
        switch (color){
            case 0:
                return R.drawable.widget_top_green;
            case 1:
                return R.drawable.widget_top_white;
            case 2:
                return R.drawable.widget_top_black;
            case 3:
                return R.drawable.widget_top_red;
            case 4:
                return R.drawable.widget_top_orange;
            case 5:
                return R.drawable.widget_top_pink;
            case 6:
                return R.drawable.widget_top_blue;
            default:
                return R.drawable.widget_top_green;
        }
    }


    /**
     * Body background for widget_bottom. The widget's default index 1 selects white, while
     * out-of-range values such as -1 or 7 fall back to green.
     */
    public static int getBottomBackTypeColor(int color){
        switch (color){
            case 0:
                return R.drawable.widget_bottom_green;
            case 1:
                return R.drawable.widget_bottom_white;
            case 2:
                return R.drawable.widget_bottom_black;
            case 3:
                return R.drawable.widget_bottom_red;
            case 4:
                return R.drawable.widget_bottom_orange;
            case 5:
                return R.drawable.widget_bottom_pink;
            case 6:
                return R.drawable.widget_bottom_blue;
            default:
                return R.drawable.widget_bottom_green;
        }
    }
}
