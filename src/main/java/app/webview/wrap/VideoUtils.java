/*
 * Reports whether the device's OpenGL ES version, as read from the activity manager's
 * configuration info, is 3.0 or higher, and logs the raw version in hex.
 */
package app.webview.wrap;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.alipay.mobile.nebula.util.H5Log;

public class VideoUtils {
    public static final String TAG = "VideoUtils";

    /**
     * 检查GL版本是否支持GL ES 3.0
     */
    public static boolean isGlEs3Supported(Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager
                .getDeviceConfigurationInfo();
        // Major version sits in the upper 16 bits and minor in the lower, so 0x30002 (3.2) passes
        // while 0x20000 (2.0) fails.
        boolean supportsEs3 = configurationInfo.reqGlEsVersion >= 0x30000;

        H5Log.d(TAG, "reqGlEsVersion: 0x" + Integer.toHexString(configurationInfo.reqGlEsVersion));

        return supportsEs3;
    }
}
