/*
 * Dialog collecting a name, phone and address for the campaign gift. Confirm trims all three
 * fields and refuses with a toast if any is empty. Otherwise it closes and passes the three values
 * to onEntered, joined by single spaces. The "don't need" button closes the dialog and calls
 * onDontNeed. No cancel listener is set, so closing it with back reaches neither callback.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.util.ToastHelper;

/**
 * 赠品收货信息: the contact the campaign gift is sent to, asked before a gift plan is paid.
 * onEntered gets the contact (name, phone and address, one line) the order carries; "don't need"
 * gives onDontNeed.
 */
public class ContactAddressDialog extends Dialog {

    /**
     * Called on both buttons without a null check, so it must be given.
     */
    private OnEnteredListener listener;

    public interface OnEnteredListener {
        void onEntered(String contact);

        void onDontNeed();
    }

    public ContactAddressDialog(Context context, OnEnteredListener listener) {
        super(context, R.style.dialog_grey_back);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_address);
        getWindow().setGravity(Gravity.CENTER);

        final FontEdit name = findViewById(R.id.contact_name);
        final FontEdit phone = findViewById(R.id.contact_phone);
        final FontEdit address = findViewById(R.id.contact_address);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameStr = name.getText().toString().trim();
                String phoneStr = phone.getText().toString().trim();
                String addressStr = address.getText().toString().trim();
                if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(addressStr)) {
                    ToastHelper.show(getContext(), R.string.tip_cannot_empty);
                    return;
                }
                dismiss();
                // The dialog is closed before the callback, which receives the values in the form
                // "name phone address".
                listener.onEntered(nameStr + " " + phoneStr + " " + addressStr);
            }
        });
        findViewById(R.id.dont_need).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onDontNeed();
            }
        });
    }
}
