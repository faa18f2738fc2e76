package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.RechargeRecord;

/**
 * The user's VIP orders and coupon exchanges, a List of RechargeRecord, newest first.
 */
public class ApiGetRechargeHistory extends ApiBase {

    public ApiGetRechargeHistory() {
        super("todoList/getRechargeHistory");
    }

    @Override
    public Object parse(Object data) {
        return toList(data, RechargeRecord.class);
    }
}
