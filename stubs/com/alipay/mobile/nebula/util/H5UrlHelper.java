/*
 * Stand-in for the Nebula container's H5UrlHelper: parses a URL, null for an empty or unparsable one.
 */
package com.alipay.mobile.nebula.util;

import android.net.Uri;
import android.text.TextUtils;

public class H5UrlHelper {
    public static Uri parseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
