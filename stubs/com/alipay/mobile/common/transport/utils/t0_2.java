// Stand-in for the mPaaS transport core's gateway settings (obfuscated name t0_2): f(ctx) is the RPC gateway URL
// of the app's "mpaasapi" meta-data, or null.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class t0_2 {
    private static final t0_2 INSTANCE = new t0_2();

    public static t0_2 j() { return INSTANCE; }

    public String f(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object v = ai.metaData == null ? null : ai.metaData.get("mpaasapi");
            return v == null ? null : v.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
