package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.calmezo.jmschedule.R;

/**
 * 选择支付方式 for a VIP plan: Alipay or WeChat Pay. The plan is set with setPayType before each
 * show; the pick closes the dialog and hands the plan to the listener.
 */
public class PaySelectDialog extends Dialog {

    private int payType;
    private OnPaySelectListener listener;

    public interface OnPaySelectListener {
        void onAlipaySelect(int vipPayType);

        void onWechatSelect(int vipPayType);
    }

    public PaySelectDialog(Context context, OnPaySelectListener listener) {
        super(context, R.style.dialog_grey_back);
        this.listener = listener;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_select);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onAlipaySelect(payType);
            }
        });
        findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onWechatSelect(payType);
            }
        });
    }
}
