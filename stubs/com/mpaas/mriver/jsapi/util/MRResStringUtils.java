/*
 * Stand-in for Mriver's MRResStringUtils: a string resource of the app.
 */
package com.mpaas.mriver.jsapi.util;

import com.mpaas.mriver.resource.api.util.MRAppUtil;

public class MRResStringUtils {
    public static String getResString(int resId) {
        return MRAppUtil.getAppContext().getString(resId);
    }
}
