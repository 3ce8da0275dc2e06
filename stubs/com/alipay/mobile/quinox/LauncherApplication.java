// Stand-in for the quinox launcher Application (host framework): the Application an mPaaS app runs under, which
// hands out the bundle manager.
package com.alipay.mobile.quinox;

import android.app.Application;

import com.alipay.mobile.quinox.bundle.BundleManager;

public class LauncherApplication extends Application {
    private BundleManager bundleManager;

    public synchronized BundleManager getBundleManager() {
        if (bundleManager == null) bundleManager = new BundleManager(this);
        return bundleManager;
    }
}
