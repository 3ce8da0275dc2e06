/*
 * Stand-in for Huawei HMS Scan Kit's OnResultCallback (served only from Huawei's repository).
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
