/*
 * Alert dialog with the app's guide title and text and one button that only closes it. The cast on
 * the null listener picks the OnClickListener overload of setButton.
 */
package com.calmezo.jmschedule.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calmezo.jmschedule.R;

/**
 * 新手引导: a short tour of the app's pages.
 */
public class AppGuideDialog extends AlertDialog {

    public AppGuideDialog(Context context) {
        super(context);
        setTitle(R.string.app_guide);
        setMessage(context.getString(R.string.app_guide_text));
        setButton(BUTTON_POSITIVE, context.getString(R.string.sure), (DialogInterface.OnClickListener) null);
    }
}
