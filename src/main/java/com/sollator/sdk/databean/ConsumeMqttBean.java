package com.sollator.sdk.databean;

/**
 * The consumption of a finished order, from MQTT "uploadData_<tel>". createTime in seconds, money in thousandths
 * of a yuan.
 */
public class ConsumeMqttBean {
    private long createTime;
    private String fishTime;
    private int perMoney;
    private int upLeadMoney;
    private int upMoney;

    public long getCreateTime() {
        return createTime;
    }

    public String getFishTime() {
        return fishTime;
    }

    public int getPerMoney() {
        return perMoney;
    }

    public int getUpLeadMoney() {
        return upLeadMoney;
    }

    public int getUpMoney() {
        return upMoney;
    }
}
