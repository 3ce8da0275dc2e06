/*
 * Response wrapper that adds one DownRateMqttBean as data to the fields of BaseEntity. data is
 * null until set.
 */
package com.sollator.sdk.response;

import com.sollator.sdk.databean.DownRateMqttBean;

public class DownRateResponse extends BaseEntity {
    private DownRateMqttBean data;


    public DownRateMqttBean getData() {
        return data;
    }

    public void setData(DownRateMqttBean data) {
        this.data = data;
    }

}
