package util;

import app.device.DeviceInfoUtil;

/** The VM this app runs on ("ART" or "DALVIK"), as the device info reports it. */
public class VmUtils {
    public static String getVmType() {
        return DeviceInfoUtil.getVmType2();
    }
}
