/*
 * Requests the member's VIP upgrade offer; parse maps the answer's JSON object onto a VipUpdate
 * through fastjson.
 */
package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.VipUpdate;

/**
 * The member's VIP upgrade offer.
 */
public class ApiGetVipUpdateStatus extends ApiBase {

    public ApiGetVipUpdateStatus() {
        super("todoList/getVipUpdateStatus");
    }

    @Override
    public Object parse(Object data) {
        return toObject(data, VipUpdate.class);
    }
}
