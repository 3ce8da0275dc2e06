// Stand-in for the mPaaS framework's LauncherApplicationAgent (host): the running Application, the micro
// application context (service registry: finds the framework's services by interface name) and the bundle
// context. Called members only.
package com.alipay.mobile.framework;

import android.app.Application;

public final class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private final MicroApplicationContext microContext = new MicroApplicationContext();
    private final BundleContext bundleContext = new BundleContext();

    public static LauncherApplicationAgent getInstance() { return INSTANCE; }

    /** The host's Application: the one Android runs in this process. */
    public Application getApplicationContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public String getPackageName() { return getApplicationContext().getPackageName(); }

    public MicroApplicationContext getMicroApplicationContext() { return microContext; }
    public BundleContext getBundleContext() { return bundleContext; }
}
