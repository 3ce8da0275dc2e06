/*
 * Response wrapper that adds a single DownFateBean as data to BaseEntity. data stays null until
 * set.
 */
package com.sollator.sdk.response;

import com.sollator.sdk.databean.DownFateBean;

public class DownFateEntity extends BaseEntity {

    private DownFateBean data;


    public DownFateBean getData() {
        return data;
    }

    public void setData(DownFateBean data) {
        this.data = data;
    }


}
