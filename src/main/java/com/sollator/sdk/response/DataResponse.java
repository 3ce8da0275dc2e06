package com.sollator.sdk.response;

/**
 * A reply whose data is a single value, such as order/perMoney's price in yuan.
 */
public class DataResponse extends BaseEntity {
    private String data;

    public String getData() {
        return data;
    }
}
