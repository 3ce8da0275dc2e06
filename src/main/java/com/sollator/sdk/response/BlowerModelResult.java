/*
 * Response wrapper that adds a list of BlowerModelInfo, held in data, to the fields inherited from
 * BaseEntity. data is null until set.
 */
package com.sollator.sdk.response;

import com.sollator.sdk.databean.BlowerModelInfo;

import java.util.List;

public class BlowerModelResult extends BaseEntity {
    private List<BlowerModelInfo> data;

    public List<BlowerModelInfo> getData() {
        return data;
    }

    public void setData(List<BlowerModelInfo> data) {
        this.data = data;
    }
}
