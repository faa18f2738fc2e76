package com.calmezo.jmschedule.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calmezo.jmschedule.R;

/**
 * 开源许可: the open-source libraries the app is built with and their licences.
 */
public class OpenLicenseDialog extends AlertDialog {

    public OpenLicenseDialog(Context context) {
        super(context);
        setTitle(R.string.license);
        setMessage(context.getString(R.string.license_text));
        setButton(BUTTON_POSITIVE, context.getString(R.string.sure), (DialogInterface.OnClickListener) null);
    }
}
