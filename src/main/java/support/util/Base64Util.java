/*
 * Converts strings to and from Base64 text using UTF-8 and the NO_WRAP flag. Empty input or any
 * failure returns the default value the caller supplies.
 */
package support.util;

import android.text.TextUtils;
import android.util.Base64;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class Base64Util {

    public static final String TAG = "Base64Util";

    /**
     * 编码
     *
     * @param data 数据
     * @param def  默认值
     * @return 编码结果
     */
    public static String encodeBase64(String data, String def) {
        if (!TextUtils.isEmpty(data)) {
            try {
                // NO_WRAP keeps the output on one line with no trailing newline; for example, "hi"
                // becomes "aGk=".
                String b = new String(Base64.encode(data.getBytes("utf-8"), android.util.Base64.NO_WRAP), "utf-8");
                return b;
            } catch (Throwable e) {
                // The error is logged and control falls through to return def.
                LoggerFactory.getTraceLogger().warn(TAG, e);
            }
        }

        return def;
    }

    /**
     * 解码
     *
     * @param data 数据
     * @param def  默认值
     * @return 解码结果
     */
    public static String decodeBase64(String data, String def) {
        if (!TextUtils.isEmpty(data)) {
            try {
                // Malformed Base64 makes decode throw, which the catch turns into a return of def.
                String b = new String(Base64.decode(data, android.util.Base64.NO_WRAP), "utf-8");
                return b;
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn(TAG, e);
            }
        }
        return def;
    }


}
