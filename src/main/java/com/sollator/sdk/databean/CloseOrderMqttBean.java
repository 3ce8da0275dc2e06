package com.sollator.sdk.databean;

/**
 * Result of a close order, from MQTT "shutdownOrder_<tel>" or order/query/closeOrder/rst. createTime in seconds.
 */
public class CloseOrderMqttBean {
    private long createTime;
    private int result;

    public long getCreateTime() {
        return createTime;
    }

    public int getResult() {
        return result;
    }
}
