// Stand-in for the mPaaS AppInfo (host): product values from the package and its manifest meta-data.
package com.alipay.mobile.common.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppInfo {
    private static AppInfo instance;
    private final Context context;

    private AppInfo(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized AppInfo createInstance(Context context) {
        if (instance == null) instance = new AppInfo(context);
        return instance;
    }

    private Bundle meta() {
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return b == null ? new Bundle() : b;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public String getProductID() { return meta().getString("product_id", context.getPackageName()); }
    public String getProductName() { return meta().getString("product_name"); }
    public String getProductVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    public String getReleaseType() { return meta().getString("release_type", isDebuggable() ? "dev" : "release"); }
    public String getmAwid() { return meta().getString("awid", ""); }
    public boolean isDebuggable() { return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0; }
}
