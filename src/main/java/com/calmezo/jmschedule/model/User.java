/*
 * Holds the account fields as a plain bean: each setter stores its value and the matching getter
 * returns it unchanged, with no validation or derived values. Numbers and flags read as zero or
 * false, and strings as null, until their setters run.
 */
package com.calmezo.jmschedule.model;

/**
 * The user the server answers to log-in, sign-up and getDetailUser.
 */
public class User {

    private int userId;
    private String userName;
    private String userAccount;
    private String head;
    private int sex;
    /**
     * HttpRestClient.api does not read this field; it takes the "token" form value from the stored
     * setting of that name, so setting a token here alone changes no request.
     */
    private String token;
    private long createTime;
    /**
     * Held as a number, so a leading zero or a plus sign cannot survive in it.
     */
    private long phoneNumber;
    private boolean doublemint;
    private long vipDeadTime;
    private int taskCompleted;
    private int tomatoGain;
    /**
     * snow and usedSnow are kept as given; the class derives neither from the other nor from any
     * list of SnowNote items.
     */
    private int snow;
    private int usedSnow;
    /**
     * A plain count with no link to any list of DeviceInfo objects; nothing here keeps the two in
     * step.
     */
    private int loginDeviceNum;
    /**
     * blackReason is stored separately and may stay null whether blacklist is true or false.
     */
    private boolean blacklist;
    private String blackReason;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Is a VIP member.
     */
    public boolean isDoublemint() {
        return doublemint;
    }

    public void setDoublemint(boolean doublemint) {
        this.doublemint = doublemint;
    }

    public long getVipDeadTime() {
        return vipDeadTime;
    }

    public void setVipDeadTime(long vipDeadTime) {
        this.vipDeadTime = vipDeadTime;
    }

    public int getTaskCompleted() {
        return taskCompleted;
    }

    public void setTaskCompleted(int taskCompleted) {
        this.taskCompleted = taskCompleted;
    }

    public int getTomatoGain() {
        return tomatoGain;
    }

    public void setTomatoGain(int tomatoGain) {
        this.tomatoGain = tomatoGain;
    }

    public int getSnow() {
        return snow;
    }

    public void setSnow(int snow) {
        this.snow = snow;
    }

    public int getUsedSnow() {
        return usedSnow;
    }

    public void setUsedSnow(int usedSnow) {
        this.usedSnow = usedSnow;
    }

    public int getLoginDeviceNum() {
        return loginDeviceNum;
    }

    public void setLoginDeviceNum(int loginDeviceNum) {
        this.loginDeviceNum = loginDeviceNum;
    }

    public boolean isBlacklist() {
        return blacklist;
    }

    public void setBlacklist(boolean blacklist) {
        this.blacklist = blacklist;
    }

    public String getBlackReason() {
        return blackReason;
    }

    public void setBlackReason(String blackReason) {
        this.blackReason = blackReason;
    }
}
