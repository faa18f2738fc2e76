/*
 * Lets the user set an account name and password, sent to the server as one ApiConfigAccount
 * request after local checks and a confirm dialog. The click handler checks both fields. On
 * confirmation it shows the loading view, disables the button and sends the trimmed values with
 * this activity as listener. Success and Failed match the configAccount api path to unlock the
 * form, and success also raises the shared refresh flag and closes the screen.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiConfigAccount;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontButton;
import com.calmezo.jmschedule.widget.FontEdit;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

public class SetAccountPasswordActivity extends Activity implements OnApiListener {

    private AVLoadingIndicatorView loadingView;

    private FontEdit inputAccount, inputPassword;
    private FontButton btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);

        setContentView(R.layout.activity_set_account_pasword);
        Util.setStatusBarWhiteColor(this);

        loadingView = findViewById(R.id.loading);

        inputAccount = findViewById(R.id.account_input);
        inputPassword = findViewById(R.id.password_input);
        btnSure = findViewById(R.id.btn_sure);

        loadingView.hide();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field counts as empty when it has no characters or only spaces, so "   " is
                // rejected just like ""; the password below follows the same rule.
                if (inputAccount.length() == 0 || inputAccount.getText().toString().trim().equals("")) {
                    ViewUtil.shakeView(SetAccountPasswordActivity.this, inputAccount);
                    ToastHelper.show(SetAccountPasswordActivity.this, R.string.tip_cannot_empty);
                    return;
                }
                if (inputPassword.length() == 0 || inputPassword.getText().toString().trim().equals("")) {
                    ViewUtil.shakeView(SetAccountPasswordActivity.this, inputPassword);
                    ToastHelper.show(SetAccountPasswordActivity.this, R.string.tip_cannot_empty);
                    return;
                }

                // 数字不可被作为注册的账户名
                if (Util.isNumber(inputAccount.getText())) {
                    ToastHelper.show(SetAccountPasswordActivity.this, R.string.tip_account_cannot_number);
                    ViewUtil.shakeView(SetAccountPasswordActivity.this, inputAccount);
                    return;
                }

                ViewUtil.showConfirmDialog(SetAccountPasswordActivity.this, getString(R.string.tip_set_account), getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingView.show();
                        // The button stays disabled until Success or Failed answers, so a second
                        // tap can't send the request twice.
                        btnSure.setEnabled(false);
                        // Both values are trimmed before sending, so leading or trailing spaces in
                        // the password are not part of what gets set.
                        HttpRestClient.api(new ApiConfigAccount(inputAccount.getText().toString().trim(), inputPassword.getText().toString().trim()), SetAccountPasswordActivity.this);
                    }
                });

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String api, Object data) {
        if (api.equals("todoList/configAccount")) {
            loadingView.hide();
            btnSure.setEnabled(true);

            ToastHelper.show(this, R.string.set_success);

            // Raises the shared flag so the user's view is refreshed after this screen closes.
            Application.tempNeedUpdateUserView = true;
            finish();
        }
    }

    @Override
    public void Failed(String api, int errCode, String errorMessage) {
        // -1 means there is no server code, so only the message is shown; any other code is
        // appended in brackets.
        if (errCode != -1) {
            ToastHelper.show(SetAccountPasswordActivity.this, errorMessage + " (" + errCode + ")");
        } else {
            ToastHelper.show(SetAccountPasswordActivity.this, errorMessage);
        }

        if (api.equals("todoList/configAccount")) {
            loadingView.hide();
            btnSure.setEnabled(true);
        }
    }

}
