package com.sollator.sdk.databean;

import java.io.Serializable;

/**
 * A washer mode from order/mode: money in thousandths of a yuan, times in seconds.
 */
public class WashingModelInfo implements Serializable {
    private int typeId;
    private String typeName;
    private String times;
    private int money;
    private String typeValue;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTimes() {
        return times;
    }

    public int getMoney() {
        return money;
    }

    public String getTypeValue() {
        return typeValue;
    }
}
