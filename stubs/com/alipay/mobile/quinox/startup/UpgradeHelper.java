// Stand-in for the quinox UpgradeHelper (host framework): the installed product version (the app's version name).
package com.alipay.mobile.quinox.startup;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpgradeHelper {
    private final Context context;

    private UpgradeHelper(Context context) { this.context = context.getApplicationContext(); }

    public static UpgradeHelper getInstance(Context context) { return new UpgradeHelper(context); }

    public String getProductVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
