// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types): called members only.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model;

import java.util.HashMap;
import java.util.Map;

public class BaseResourceItem {
    public String resId;
    public String resVersion;
    public String resType;
    public Integer resStatus;
    public String fileUrl;
    public String fileMD5;
    public String fileContent;
    public String diffUrl;
    public String diffMD5;
    public int diffFileSize;
    public String diffContent;

    public BaseResourceItem() { }

    public BaseResourceItem(BaseResourceItem other) {
        resId = other.resId;
        resVersion = other.resVersion;
        resType = other.resType;
        resStatus = other.resStatus;
        fileUrl = other.fileUrl;
        fileMD5 = other.fileMD5;
        fileContent = other.fileContent;
        diffUrl = other.diffUrl;
        diffMD5 = other.diffMD5;
        diffFileSize = other.diffFileSize;
        diffContent = other.diffContent;
    }

    /** The values a release log line carries for this item. */
    public Map<String, String> getLogParams() {
        Map<String, String> params = new HashMap<>();
        params.put("resType", resType);
        params.put("fileUrl", fileUrl);
        return params;
    }

    @Override
    public String toString() {
        return "resId='" + resId + "', resVersion='" + resVersion + "', resType='" + resType + "', resStatus=" + resStatus
                + ", fileUrl='" + fileUrl + "', fileMD5='" + fileMD5 + "', diffUrl='" + diffUrl + "', diffMD5='" + diffMD5
                + "', diffFileSize=" + diffFileSize;
    }
}
