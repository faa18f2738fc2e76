/*
 * Lets the user bind a phone number by asking for an SMS code and then sending the number with
 * that code, both through HttpRestClient with this activity as the OnApiListener. The two click
 * handlers check the input, show the loading view and disable their own control. Success and
 * Failed tell the requests apart by the api path string and re-enable that control. A successful
 * code request starts a once-a-second countdown driven by mHandler, and a successful bind saves
 * the returned number in SharedPre and closes the screen. A bind rejected with error 114 can be
 * resent as a forced bind once the user confirms.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiBindPhoneNumber;
import com.calmezo.jmschedule.net.api.ApiBindPhoneNumberForce;
import com.calmezo.jmschedule.net.api.ApiGetSmsCodeByBind;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontButton;
import com.calmezo.jmschedule.widget.FontEdit;
import com.calmezo.jmschedule.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

public class PhoneBindActivity extends Activity implements OnApiListener {

    private FontTextView titleText;
    private AVLoadingIndicatorView loadingView;

    private FontTextView countDownText;
    private FontEdit inputPhone, inputCode;
    private FontButton btnBind;

    /**
     * Length of the resend countdown in ticks; codeCountDown counts down from it and is reset to
     * it when the countdown ends.
     */
    private final int CD = 60;
    private int codeCountDown = CD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);

        setContentView(R.layout.activity_phone_bind);
        Util.setStatusBarWhiteColor(this);

        titleText = findViewById(R.id.title_text);
        loadingView = findViewById(R.id.loading);
        countDownText = findViewById(R.id.code_cuntdown);
        inputPhone = findViewById(R.id.input_phone);
        inputCode = findViewById(R.id.input_code);
        btnBind = findViewById(R.id.btn_bind);

        loadingView.hide();

        // A stored number above zero means a phone is already bound, so the title offers to change
        // it rather than bind one.
        if (SharedPre.instance().getLong("phoneNumber") > 0) {
            titleText.setText(R.string.change_phone_bind);
        } else {
            titleText.setText(R.string.bind_phone);
        }

        countDownText.setText(R.string.get_code);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        countDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field must be non-empty, pass Util.isNumber and be at least 11
                // characters long; for example 1380013 fails the length test, so the field only
                // shakes.
                if (inputPhone.getText() != null && !inputPhone.getText().toString().equals("")) {
                    if (!Util.isNumber(inputPhone.getText()) || inputPhone.length() < 11) {
                        ViewUtil.shakeView(PhoneBindActivity.this, inputPhone);
                        ToastHelper.show(PhoneBindActivity.this, R.string.plz_edit_right_phone);
                        return;
                    }
                    loadingView.show();
                    // Disabling the label blocks a second code request while this one is in
                    // flight; Success or Failed turns it back on.
                    countDownText.setEnabled(false);
                    HttpRestClient.api(new ApiGetSmsCodeByBind(inputPhone.getText().toString()), PhoneBindActivity.this);

                } else {
                    ViewUtil.shakeView(PhoneBindActivity.this, inputPhone);
                    ToastHelper.show(PhoneBindActivity.this, R.string.plz_edit_phone);
                }
            }
        });

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is checked before the phone: it must be at least 4 characters and pass
                // Util.isNumber, so 123 is rejected before the phone field is looked at.
                if (inputCode.getText() != null && !inputCode.getText().toString().equals("")) {
                    if (inputCode.length() < 4 || !Util.isNumber(inputCode.getText())) {
                        ViewUtil.shakeView(PhoneBindActivity.this, inputCode);
                        ToastHelper.show(PhoneBindActivity.this, R.string.plz_edit_right_code);
                        return;
                    }

                    if (inputPhone.getText() != null && !inputPhone.getText().toString().equals("")) {
                        if (!Util.isNumber(inputPhone.getText()) || inputPhone.length() < 11) {
                            ViewUtil.shakeView(PhoneBindActivity.this, inputPhone);
                            ToastHelper.show(PhoneBindActivity.this, R.string.plz_edit_right_phone);
                            return;
                        }

                        loadingView.show();
                        // Disabling the button keeps a single bind request in flight; Success or
                        // Failed enables it again.
                        btnBind.setEnabled(false);

                        HttpRestClient.api(new ApiBindPhoneNumber(inputPhone.getText().toString(), inputCode.getText().toString()), PhoneBindActivity.this);

                    } else {
                        ViewUtil.shakeView(PhoneBindActivity.this, inputPhone);
                        ToastHelper.show(PhoneBindActivity.this, R.string.plz_edit_phone);
                    }

                } else {
                    ViewUtil.shakeView(PhoneBindActivity.this, inputCode);
                    ToastHelper.show(PhoneBindActivity.this, R.string.plz_edit_code);
                }
            }
        });
    }

    /// 更新Code CuntDown 倒計時
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Each message 0 is one tick. Starting at 60, the ticks show 59s down to 0s one second
            // apart. The tick after 0s re-enables the label, shows the regain text and resets the
            // count, so a new code can be asked for after about 61 seconds.
            if (msg.what == 0) {
                if (codeCountDown <= 0) {
                    countDownText.setEnabled(true);
                    countDownText.setText(R.string.regain);
                    codeCountDown = CD;
                } else {
                    --codeCountDown;
                    // Success enables the label right after posting the first tick, so this check
                    // is what keeps it disabled during the countdown.
                    if (countDownText.isEnabled()) {
                        countDownText.setEnabled(false);
                    }
                    countDownText.setText(codeCountDown + "s");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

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
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed tick so the countdown stops touching views once the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void Success(String api, Object data) {
        if (api.equals("todoList/getSmsCodeByBind")) {
            // Starts the countdown; the label enabled two lines below is disabled again by the
            // first tick.
            mHandler.sendEmptyMessage(0);
            loadingView.hide();
            countDownText.setEnabled(true);

        } else if (api.equals("todoList/bindPhoneNumber") || api.equals("todoList/bindPhoneNumberForce")) {
            loadingView.hide();
            btnBind.setEnabled(true);

            // The bind result is cast to Long and saved under the same key that onCreate reads to
            // choose the title.
            long number = (Long) data;
            SharedPre.instance().setLong("phoneNumber", number);

            ToastHelper.show(PhoneBindActivity.this, R.string.bind_success);

            // Raises a shared flag so the user's view can be refreshed after this activity
            // finishes.
            Application.tempNeedUpdateUserView = true;
            finish();
        }
    }

    @Override
    public void Failed(String api, int errCode, String errorMessage) {
        // -1 means there is no server code, so only the message is shown; any other code is
        // appended, as in "message (114)".
        if (errCode != -1) {
            ToastHelper.show(PhoneBindActivity.this, errorMessage + " (" + errCode + ")");
        } else {
            ToastHelper.show(PhoneBindActivity.this, errorMessage);
        }

        if (api.equals("todoList/getSmsCodeByBind")) {
            loadingView.hide();
            countDownText.setEnabled(true);

        } else if (api.equals("todoList/bindPhoneNumber")) {
            loadingView.hide();
            btnBind.setEnabled(true);

            // On 114 a confirm dialog appears. Confirming resends the same phone and code as a
            // forced bind, and the loading view and button stay locked until that request's own
            // Success or Failed.
            if (errCode == 114) {
                ViewUtil.showConfirmDialog(this, getString(R.string.need_phone_bind_force),
                        getString(R.string.phone_bind_force), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingView.show();
                                btnBind.setEnabled(false);
                                HttpRestClient.api(new ApiBindPhoneNumberForce(inputPhone.getText().toString(), inputCode.getText().toString()), PhoneBindActivity.this);
                            }
                        });
            }

        } else if (api.equals("todoList/bindPhoneNumberForce")) {
            loadingView.hide();
            btnBind.setEnabled(true);
        }
    }

}
