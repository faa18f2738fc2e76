/*
 * Checks that a theme index selects a matching name and top and bottom drawables: 3 is red, 1
 * gives the white top and 6 the blue bottom, while the out-of-range indexes 9 and -1 both fall
 * back to green.
 */
package com.calmezo.jmschedule.widget.table;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calmezo.jmschedule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetThemeUtilTest {

    @Test
    public void themeIndexMapsNameAndBothBackgrounds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.red), WidgetThemeUtil.getBackTypeColorName(context, 3));
        assertEquals(R.drawable.widget_top_white, WidgetThemeUtil.getTopBackTypeColor(1));
        assertEquals(R.drawable.widget_bottom_blue, WidgetThemeUtil.getBottomBackTypeColor(6));
        // An unknown index falls back to the green theme.
        assertEquals(context.getString(R.string.mars_green), WidgetThemeUtil.getBackTypeColorName(context, 9));
        assertEquals(R.drawable.widget_top_green, WidgetThemeUtil.getTopBackTypeColor(-1));
    }
}
