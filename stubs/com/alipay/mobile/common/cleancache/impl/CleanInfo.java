// Stand-in for the mPaaS cache-clean config (JSON): one cleaner, by bundle and class name.
package com.alipay.mobile.common.cleancache.impl;

public class CleanInfo {
    public String bundleName;
    public String className;
}
