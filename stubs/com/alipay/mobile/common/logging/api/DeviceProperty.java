// Stand-in for the mPaaS logging SDK's device property: the ROM version from the build.
package com.alipay.mobile.common.logging.api;

public class DeviceProperty {
    public String getRomVersion() { return android.os.Build.DISPLAY; }
}
