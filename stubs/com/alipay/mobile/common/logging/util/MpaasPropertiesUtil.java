// Stand-in for the mPaaS properties util: the mPaaS app name from the manifest meta-data "mpaas_app_name".
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MpaasPropertiesUtil {
    public static String getMpaasAppName(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("mpaas_app_name");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
