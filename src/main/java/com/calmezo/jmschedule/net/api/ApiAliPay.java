package com.calmezo.jmschedule.net.api;

import android.content.Context;

/**
 * Orders the VIP plan vipPayType with Alipay; answers the order string (String) for PayTask.payV2.
 * contactId is the gift contact chosen for the order, or "jump" when the gift is declined.
 */
public class ApiAliPay extends ApiBase {

    public ApiAliPay(Context context, int vipPayType, int rechargeFrom) {
        this(context, vipPayType, rechargeFrom, null);
    }

    public ApiAliPay(Context context, int vipPayType, int rechargeFrom, String contactId) {
        super("todoList/alipay");
        put("vipPayType", vipPayType);
        put("rechargeFrom", rechargeFrom);
        put("contactId", contactId);
    }
}
