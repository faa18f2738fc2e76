package com.calmezo.jmschedule.net.api;

import android.content.Context;

import com.calmezo.jmschedule.model.WeChatPrePay;

/**
 * Orders the VIP plan vipPayType with WeChat Pay; answers the WeChatPrePay for a PayReq.
 * contactId is the gift contact chosen for the order, or "jump" when the gift is declined.
 */
public class ApiWxPrePay extends ApiBase {

    public ApiWxPrePay(Context context, int vipPayType, int rechargeFrom) {
        this(context, vipPayType, rechargeFrom, null);
    }

    public ApiWxPrePay(Context context, int vipPayType, int rechargeFrom, String contactId) {
        super("todoList/wxPrePay");
        put("vipPayType", vipPayType);
        put("rechargeFrom", rechargeFrom);
        put("contactId", contactId);
    }

    @Override
    public Object parse(Object data) {
        return toObject(data, WeChatPrePay.class);
    }
}
