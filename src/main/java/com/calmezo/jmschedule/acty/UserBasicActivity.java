/*
 * Shows the signed-in user's profile from SharedPre and lets them set an account, bind a phone or
 * log out. onCreate finds the views and wires the rows, and updateView fills them on every
 * onResume. The account and phone rows start other screens, which write SharedPre, and the refresh
 * on return shows their result. Log-out clears the token, signs out of the Tencent client and the
 * widget, and restarts at LoginActivity.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.table.TodoListWidget;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

/**
 * The profile page: the saved user, the account (set once through SetAccountPasswordActivity),
 * the phone binding (PhoneBindActivity) and log-out.
 */
public class UserBasicActivity extends Activity {

    /**
     * View references filled in onCreate and written only by updateView.
     */
    private ImageView userHead, userSex;
    private FontTextView userName, accountText, phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_user_basic);
        Util.setStatusBarWhiteColor(this);

        userHead = findViewById(R.id.user_head);
        userSex = findViewById(R.id.user_sex);
        userName = findViewById(R.id.user_name);
        accountText = findViewById(R.id.account_text);
        phoneText = findViewById(R.id.phone_text);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An account, once set, can't be changed.
                if (getAccount() == null) {
                    // No result is awaited: the new account shows through updateView when this
                    // screen resumes.
                    startActivity(new Intent(UserBasicActivity.this, SetAccountPasswordActivity.class));
                }
            }
        });
        findViewById(R.id.phone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserBasicActivity.this, PhoneBindActivity.class));
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log-out runs only after the user confirms in the dialog.
                ViewUtil.showConfirmDialog(UserBasicActivity.this, getString(R.string.sure_logout), getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
            }
        });
    }

    /**
     * The saved account, or null when none is set (empty and "null" both count as none).
     */
    private String getAccount() {
        String account = SharedPre.instance().getString("userAccount");
        // An empty string, null and the literal text "null" all count as no account; "alice" is
        // returned as is.
        return TextUtils.isEmpty(account) || "null".equals(account) ? null : account;
    }

    /**
     * Runs on every resume, so a bind or an account set on the opened screens shows on return.
     */
    private void updateView() {
        String head = SharedPre.instance().getString("head");
        // With no head URL the image from the layout stays. With a URL, Picasso shows the circle
        // icon while loading and if the load fails.
        if (!TextUtils.isEmpty(head)) {
            Picasso.get().load(head).placeholder(R.mipmap.icon_circle_user).error(R.mipmap.icon_circle_user).into(userHead);
        }
        // "User" stands in when no name is saved.
        userName.setText(SharedPre.instance().getString("userName", "User"));
        // A userSex of 0 picks icon_sex_0; every other value picks icon_sex_1.
        userSex.setImageResource(SharedPre.instance().getInt("userSex") == 0 ? R.mipmap.icon_sex_0 : R.mipmap.icon_sex_1);
        String account = getAccount();
        if (account == null) {
            accountText.setText(R.string.not_set);
        } else {
            accountText.setText(account);
        }
        // 0 stands for no bound phone, so a number is shown only when one was saved.
        long phoneNumber = SharedPre.instance().getLong("phoneNumber");
        if (phoneNumber == 0) {
            phoneText.setText(R.string.not_bind);
        } else {
            phoneText.setText(String.valueOf(phoneNumber));
        }
    }

    private void logout() {
        // The token is cleared first, so the saved session is gone before the next screen starts.
        SharedPre.instance().setString("token", null);
        Application.mTencent.logout(this);
        TodoListWidget.logout(this);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so Back from the login screen
        // can't return to signed-in pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for TCAgent starts here and ends in onPause, both keyed by the class's
        // simple name.
        TCAgent.onPageStart(this, getClass().getSimpleName());
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
