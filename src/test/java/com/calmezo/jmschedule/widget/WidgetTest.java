package com.calmezo.jmschedule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.timepicker.LinearTimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void checkBoxChangesOnlyWhenTheCallerSetsIt() {
        activity.setTheme(Application.currentTheme);
        SmoothCheckBox box = new SmoothCheckBox(activity);
        final boolean[] seen = new boolean[1];
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seen[0] = ((SmoothCheckBox) v).isChecked();
            }
        });
        box.performClick();
        assertFalse(box.isChecked());
        box.setChecked(!seen[0], true);
        assertTrue(box.isChecked());
    }

    @Test
    public void appFontFollowsTheSetting() {
        Typeface appFont = new FontTextView(activity).getTypeface();
        assertNotSame(Typeface.DEFAULT, appFont);
        assertSame(appFont, new FontButton(activity).getTypeface());
        SharedPre.instance().setBoolean("use_font", false);
        assertNotSame(appFont, new FontEdit(activity).getTypeface());
    }

    @Test
    public void timePickerHandsBackThePickedTime() {
        final int[] picked = new int[3];
        LinearTimePickerDialog.ButtonCallback callback = new LinearTimePickerDialog.ButtonCallback() {
            @Override
            public void onPositive(DialogInterface dialog, int hourOfDay, int minute) {
                picked[0] = hourOfDay;
                picked[1] = minute;
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                picked[2]++;
            }
        };
        ViewUtil.showLinearTimePickerDialog(activity, callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout pickers = (LinearLayout) ((NumberPicker) findPicker(dialog.getWindow().getDecorView())).getParent();
        ((NumberPicker) pickers.getChildAt(0)).setValue(9);
        ((NumberPicker) pickers.getChildAt(1)).setValue(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, picked[0]);
        assertEquals(5, picked[1]);
        assertEquals(0, picked[2]);
        ViewUtil.showLinearTimePickerDialog(activity, callback);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked[2]);
    }

    private static View findPicker(View view) {
        if (view instanceof NumberPicker) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
