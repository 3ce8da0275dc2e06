/*
 * Stand-in for the mPaaS multimedia service's image upload result.
 */
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;

public class APImageUploadRsp {
    private final APMultimediaTaskModel taskStatus;
    public String msg;

    public APImageUploadRsp(APMultimediaTaskModel taskStatus) {
        this.taskStatus = taskStatus;
    }

    public APMultimediaTaskModel getTaskStatus() {
        return taskStatus;
    }
}
