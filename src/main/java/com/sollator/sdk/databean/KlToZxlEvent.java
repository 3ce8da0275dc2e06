/*
 * Serializable value object carrying two int values, a balance-sufficiency flag and a device type,
 * with getters, setters and a toString.
 */
package com.sollator.sdk.databean;

import java.io.Serializable;

/**
 * 描述：vo类，事件传递实体类
 */

public class KlToZxlEvent implements Serializable {
    /**
     * 是否余额不足
     */
    private int isPayEnough;
    /**
     * 设备类型
     */
    private int deviceType;

    @Override
    public String toString() {
        return "KlToZxlEvent{" +
                "isPayEnough=" + isPayEnough +
                ", deviceType=" + deviceType +
                '}';
    }

    public KlToZxlEvent() {
    }

    /**
     * Both values are stored unchecked. isPayEnough is an int rather than a boolean, so its
     * meaning rests on the values callers agree on.
     */
    public KlToZxlEvent(int isPayEnough, int deviceType) {
        this.isPayEnough = isPayEnough;
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getIsPayEnough() {
        return isPayEnough;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIsPayEnough(int isPayEnough) {
        this.isPayEnough = isPayEnough;
    }
}
