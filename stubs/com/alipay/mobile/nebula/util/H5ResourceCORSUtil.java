/*
 * Stand-in for the Nebula container's resource CORS helper: the Access-Control-Allow-Origin value for a page is the
 * page's origin (scheme://host[:port]); a resource URL needs the header when it asks for it (query flag
 * nebula_addcors).
 */
package com.alipay.mobile.nebula.util;

import android.net.Uri;

public class H5ResourceCORSUtil {
    public static boolean needAddHeader(String url) {
        return H5Utils.containNebulaAddcors(url);
    }

    public static String getCORSUrl(String pageUrl) {
        if (pageUrl == null) {
            return null;
        }
        Uri uri = Uri.parse(pageUrl);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
    }
}
