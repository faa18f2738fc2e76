/*
 * VIP status screen. onCreate wires rows to the purchase screen, recharge history, exchange screen
 * and a mail intent, and onResume re-reads the status line from SharedPre each time the screen
 * shows. As an OnApiListener, it turns a failed call into a toast; Success does nothing.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

public class SetVipActivity extends Activity implements OnApiListener {
    private View statusLayout;
    /**
     * Filled only by updateView, from the isDoublemint and vipDeadTime keys.
     */
    private FontTextView statusText;
    private View equityLayout;
    private View rechargeListLayout;
    private View serviceLayout;
    private View exchangeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_vip);

        Util.setStatusBarWhiteColor(this);

        statusLayout = findViewById(R.id.status_layout);
        statusText = findViewById(R.id.status_text);
        equityLayout = findViewById(R.id.equity_layout);
        rechargeListLayout = findViewById(R.id.recharge_list_layout);
        serviceLayout = findViewById(R.id.service_layout);
        exchangeLayout = findViewById(R.id.exchange_layout);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The status and equity rows both open VipActivity and finish this screen. Their
        // rechargeFrom extra differs by row: 9 here and 10 for equity.
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetVipActivity.this,VipActivity.class);
                intent.putExtra("rechargeFrom",9);
                startActivity(intent);
                finish();
            }
        });

        equityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetVipActivity.this,VipActivity.class);
                intent.putExtra("rechargeFrom",10);
                startActivity(intent);
                finish();
            }
        });

        // The history and exchange rows leave this screen on the back stack. Coming back runs
        // onResume, which refreshes the status text.
        rechargeListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetVipActivity.this,RechargeHistoryActivity.class);
                startActivity(intent);
            }
        });

        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.mailto(SetVipActivity.this);
            }
        });

        exchangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetVipActivity.this,HabitExchangeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * If isDoublemint is false, the text is open_immediately whatever the deadline. Otherwise
     * vipDeadTime is compared with the fixed cutoff: above it shows lifelong_vip, and at or below
     * it appends the DateUtil.getDateStrYmd date to vip_end_to.
     */
    private void updateView() {
        boolean vip = SharedPre.instance().getBoolean("isDoublemint");
        long vipDeadTime = SharedPre.instance().getLong("vipDeadTime");
        if (vip) {
            if(vipDeadTime > 4107042493000l){ //直接通过时间判定是否终身免费
                statusText.setText(R.string.lifelong_vip);
            }else{
                statusText.setText(getString(R.string.vip_end_to)+ DateUtil.getDateStrYmd(vipDeadTime));
            }
        } else {
            statusText.setText(R.string.open_immediately);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        // updateView runs here rather than in onCreate so the status is read again every time the
        // screen comes back into view.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void Success(String tag, Object obj) {

    }

    @Override
    public void Failed(String tag, int code, String msg) {
        // A code of -1 shows only the message; any other code is appended, so message error with
        // code 403 shows error (403).
        if (code != -1) {
            ToastHelper.show(this, msg + " (" + code + ")");
        } else {
            ToastHelper.show(this, msg);
        }
    }
}
