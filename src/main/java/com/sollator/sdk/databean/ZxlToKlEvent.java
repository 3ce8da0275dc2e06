/*
 * Serializable value object carrying a payment result: an int success flag and an order id, with a
 * two-argument constructor, getters, setters and a toString.
 */
package com.sollator.sdk.databean;

import java.io.Serializable;

/**
 * 描述：vo类，支付结果事件传递实体类
 */

public class ZxlToKlEvent implements Serializable {
    /**
     * 是否付款成功
     */
    private int isSuccess;
    /**
     * 订单编号
     */
    private String orderId;

    @Override
    public String toString() {
        return "ZxlToKlEvent{" +
                "isSuccess=" + isSuccess +
                ", orderId='" + orderId + '\'' +
                '}';
    }

    public ZxlToKlEvent() {
    }

    /**
     * isSuccess is an int, not a boolean, so what counts as success rests on values agreed with
     * callers. orderId is stored as passed, null included.
     */
    public ZxlToKlEvent(int isSuccess, String orderId) {
        this.isSuccess = isSuccess;
        this.orderId = orderId;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
