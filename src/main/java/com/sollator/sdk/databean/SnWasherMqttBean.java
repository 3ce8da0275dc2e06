/*
 * Plain data holder for one washer consumption packet: account, consumption date, creation time,
 * device serial code, amount, result code, phone number and a time list. Unlike the event classes
 * beside it, it does not implement Serializable and has no constructors or toString. It is built
 * with the default constructor and filled through setters. Every field stays at 0 or null until
 * set.
 */
package com.sollator.sdk.databean;

public class SnWasherMqttBean {
    /**
     * 账户Id
     */
    private int accountId;
    /**
     * 账户类型
     */
    private int accountType;

    /**
     *  消费日期
     */
    private String consumeDT;
    /**
     * Mqtt包创建时间
     */
    private long createTime;

    /**
     * 设备序列号
     */
    private String deviceSncode;
    /**
     * 消费金额
     */
    private int perMoney;
    /**
     * 响应码
     */
    private int result;

    /**
     * 消费电话号码
     */
    private String telPhone;
    /**
     *  时间数组
     */
    private String timeIds;

    public int getAccountId() {
        return accountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getConsumeDT() {
        return consumeDT;
    }

    /**
     * createTime is a long, so values beyond the int range, such as epoch milliseconds, fit
     * without overflow.
     */
    public long getCreateTime() {
        return createTime;
    }

    public String getDeviceSncode() {
        return deviceSncode;
    }

    /**
     * perMoney is a whole int, so no fractional part is kept.
     */
    public int getPerMoney() {
        return perMoney;
    }

    /**
     * result is returned as the raw int response code. Nothing here checks its range.
     */
    public int getResult() {
        return result;
    }

    public String getTelPhone() {
        return telPhone;
    }

    /**
     * timeIds is kept as one String rather than an array, so splitting it is left to the caller.
     */
    public String getTimeIds() {
        return timeIds;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setConsumeDT(String consumeDT) {
        this.consumeDT = consumeDT;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceSncode(String deviceSncode) {
        this.deviceSncode = deviceSncode;
    }

    public void setPerMoney(int perMoney) {
        this.perMoney = perMoney;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public void setTimeIds(String timeIds) {
        this.timeIds = timeIds;
    }
}
