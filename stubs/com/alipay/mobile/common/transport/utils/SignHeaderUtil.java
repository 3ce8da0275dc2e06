// Stand-in for the mPaaS transport core's signing settings (SignHeaderUtil), read from the app's meta-data: appkey,
// the app secret (mpaas_appsec), the AppId header (the app key) and WorkspaceId.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class SignHeaderUtil {
    private SignHeaderUtil() {}

    private static String meta(Context context, String key) {
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object v = b == null ? null : b.get(key);
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppKey(Context context) { return meta(context, "appkey"); }

    public static String getSignSecret(String appKey, boolean isSecret, Context context) { return meta(context, "mpaas_appsec"); }

    public static String getAppIdHeader(Context context, String appKey) { return appKey; }

    public static String getWorkspaceId(Context context) { return meta(context, "WorkspaceId"); }
}
