/*
 * Holds the prepay fields as plain text in a bean; each setter stores its value and the matching
 * getter returns it unchanged, with no parsing or checks.
 */
package com.calmezo.jmschedule.model;

/**
 * The WeChat prepay order the server answers to wxPrePay, the fields of a WeChat PayReq.
 */
public class WeChatPrePay {

    private String appId;
    /**
     * The snake_case field names are kept as they stand, so the accessors are getMch_id and
     * getNonce_str.
     */
    private String mch_id;
    private String prepayid;
    /**
     * Named packageValue because package is a reserved word in Java and cannot name a field.
     */
    private String packageValue;
    private String nonce_str;
    private String timestamp;
    /**
     * Stored as given; nothing here computes or checks it against the other fields.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    /**
     * Seconds since the epoch, as text; one of the signed fields.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
