// Stand-in for the mPaaS framework's BundleContext: every bundle's classes are in the app's own class loader.
package com.alipay.mobile.framework;

public class BundleContext {
    public ClassLoader findClassLoaderByBundleName(String bundleName) { return BundleContext.class.getClassLoader(); }
}
