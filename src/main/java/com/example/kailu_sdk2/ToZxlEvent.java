/*
 * Holds the pay type, payment payload and device type that the bridge extension sends out as an
 * event; the no-argument constructor plus setters allow building it field by field, and it is
 * Serializable.
 */
package com.example.kailu_sdk2;

import java.io.Serializable;

public class ToZxlEvent implements Serializable {
    private String payType;
    private String payData;
    private int deviceType;

    public ToZxlEvent(){

    }
    public ToZxlEvent(String payType, String payData,int deviceType) {
        this.payType = payType;
        this.payData = payData;
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getPayData() {
        return payData;
    }

    public String getPayType() {
        return payType;
    }


    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }


    @Override
    public String toString() {
        // Only payType appears in the text; payData and deviceType are left out.
        return "ToZxlEvent{" +
                "payType=" + payType +
                '}';
    }
}
