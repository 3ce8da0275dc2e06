/*
 * Stand-in for Ariver's RVResourceUtils: dotted version compare (numeric parts, a missing part counts 0; an empty
 * version is the lowest).
 */
package com.alibaba.ariver.resource.api;

import com.alipay.mobile.nebula.appcenter.util.H5AppUtil;

public class RVResourceUtils {
    public static int compareVersion(String a, String b) {
        return H5AppUtil.compareVersion(a, b);
    }
}
