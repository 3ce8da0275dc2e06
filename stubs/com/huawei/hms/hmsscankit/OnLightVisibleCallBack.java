/*
 * Stand-in for Huawei HMS Scan Kit's OnLightVisibleCallBack (served only from Huawei's repository).
 */
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
