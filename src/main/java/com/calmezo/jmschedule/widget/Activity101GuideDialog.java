/*
 * Alert dialog that shows the campaign title saved under "activity_gift_title", falling back to a
 * built-in title when none is saved. It shows the guide text below and has one button that only
 * closes it.
 */
package com.calmezo.jmschedule.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;

/**
 * The campaign guide (activity_101): the campaign's title and how its gift is had.
 */
public class Activity101GuideDialog extends AlertDialog {

    public Activity101GuideDialog(Context context) {
        super(context);
        setTitle(SharedPre.instance().getString("activity_gift_title", "会员1折狂欢 送定制赠品"));
        setMessage(context.getString(R.string.activity_101_guide));
        setButton(BUTTON_POSITIVE, context.getString(R.string.sure), (DialogInterface.OnClickListener) null);
    }
}
