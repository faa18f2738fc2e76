/*
 * Exchanges a typed coupon code through HttpRestClient with ApiExchangeCoupons, with this activity
 * as the listener. Success sets the shared tempAfterVip flag, shows a toast and closes; Failed
 * shows the server message and stays open for another try.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiExchangeCoupons;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontEdit;
import com.tendcloud.tenddata.TCAgent;

/**
 * 兑换会员: exchanges a coupon code for VIP time, as VipActivity's more menu does.
 */
public class HabitExchangeActivity extends Activity implements OnApiListener {

    private FontEdit codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_habit_exchange);
        Util.setStatusBarWhiteColor(this);

        codeInput = findViewById(R.id.code_input);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                // Checked before any request, so an empty or blank code never reaches the server.
                if (TextUtils.isEmpty(code)) {
                    ToastHelper.show(HabitExchangeActivity.this, getString(R.string.tip_cannot_empty));
                } else {
                    HttpRestClient.api(new ApiExchangeCoupons(code), HabitExchangeActivity.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void Success(String api, Object data) {
        // Reacts only to the exchange endpoint's name; results for any other api name are ignored.
        if (api.equals("todoList/exchangeCoupons")) {
            // Set on the process-wide Application so other screens can see that membership has
            // changed.
            Application.tempAfterVip = true;
            ToastHelper.show(this, R.string.exchange_success);
            finish();
        }
    }

    @Override
    public void Failed(String api, int errCode, String errorMessage) {
        // Example: message m with code 5 shows "m (5)", while code -1 shows m alone.
        if (errCode != -1) {
            ToastHelper.show(this, errorMessage + " (" + errCode + ")");
        } else {
            ToastHelper.show(this, errorMessage);
        }
    }
}
