/*
 * Response wrapper that adds a list of WashingModelInfo, held in data, to BaseEntity's fields. The
 * list is null until set.
 */
package com.sollator.sdk.response;

import com.sollator.sdk.databean.WashingModelInfo;

import java.util.List;

public class WashingModelResult extends BaseEntity {

    private List<WashingModelInfo> data;

    public List<WashingModelInfo> getData() {
        return data;
    }

    public void setData(List<WashingModelInfo> data) {
        this.data = data;
    }
}
