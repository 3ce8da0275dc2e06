/*
 * Stand-in for the mPaaS multimedia service's upload request.
 */
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadOption;

public class APImageUpRequest {
    public String path;
    public byte[] fileData;
    public APImageUploadCallback callback;
    public APImageUploadOption option;
    public int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
