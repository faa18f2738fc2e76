/*
 * Carries one record's fields as a plain bean; each setter stores its value and the matching
 * getter returns it unchanged, with no checks or conversions.
 */
package com.calmezo.jmschedule.model;

/**
 * One VIP order or coupon exchange, an item of getRechargeHistory.
 */
public class RechargeRecord {

    /**
     * Null until set.
     */
    private String orderId;
    /**
     * The plan (vipPayType), 0 for a coupon.
     */
    private int payType;
    /**
     * "alipay", "wechat" or "coupon".
     */
    private String payWay;
    private long createTime;
    /**
     * An instance whose setter never ran reads as false, the same as an unpaid record.
     */
    private boolean paid;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
