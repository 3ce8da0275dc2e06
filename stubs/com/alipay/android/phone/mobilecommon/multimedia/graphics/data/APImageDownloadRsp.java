/*
 * Stand-in for the mPaaS multimedia service's image load result.
 */
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;

public class APImageDownloadRsp {
    public APMultimediaTaskModel taskModel;
    public String sourcePath;
    public String msg;
}
