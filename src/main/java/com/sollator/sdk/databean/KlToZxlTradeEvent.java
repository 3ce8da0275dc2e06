/*
 * Holds one device type for an event that BathBtActivity posts with 0, both when a trade starts
 * and when an empty order id is retried.
 */
package com.sollator.sdk.databean;

import java.io.Serializable;

/**
 * 描述：vo类，向宿主请求订单号的事件
 */
public class KlToZxlTradeEvent implements Serializable {
    /**
     * 设备类型
     */
    private int deviceType;

    public KlToZxlTradeEvent(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        return "KlToZxlTradeEvent{" +
                "deviceType=" + deviceType +
                '}';
    }
}
