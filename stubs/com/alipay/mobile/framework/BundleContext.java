// Stand-in for the mPaaS framework's BundleContext: every bundle's classes are in the app's own class loader, so
// there are no separate bundles to add or take back.
package com.alipay.mobile.framework;

import java.util.List;
import java.util.Set;

public class BundleContext {
    public ClassLoader findClassLoaderByBundleName(String bundleName) { return BundleContext.class.getClassLoader(); }
    public void updateBundles(List<String> add, List<String> remove, Set<Object> updated) { }
}
