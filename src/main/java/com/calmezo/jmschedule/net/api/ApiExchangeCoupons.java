package com.calmezo.jmschedule.net.api;

/**
 * Exchanges a coupon code for VIP time.
 */
public class ApiExchangeCoupons extends ApiBase {

    public ApiExchangeCoupons(String code) {
        super("todoList/exchangeCoupons");
        put("code", code);
    }
}
