package com.sollator.sdk.databean;

/**
 * Result of a start (downRate) order, from MQTT "downRate_<tel>" or order/query/downRateRst. createTime is in
 * seconds; result 0 is started, 36 busy.
 */
public class DownRateMqttBean {
    private long createTime;
    private int result;
    private int perMoney;
    private String timeIds;
    private int accountId;
    private int accountType;

    public long getCreateTime() {
        return createTime;
    }

    public int getResult() {
        return result;
    }

    public int getPerMoney() {
        return perMoney;
    }

    public String getTimeIds() {
        return timeIds;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getAccountType() {
        return accountType;
    }
}
