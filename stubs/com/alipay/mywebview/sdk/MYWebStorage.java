/*
 * Stand-in for the MYWeb kernel's web storage: the system WebStorage behind the stand-in WebView.
 */
package com.alipay.mywebview.sdk;

import android.webkit.WebStorage;

public class MYWebStorage {
    private static final MYWebStorage INSTANCE = new MYWebStorage();

    public static MYWebStorage getInstance() {
        return INSTANCE;
    }

    public void deleteAllData() {
        WebStorage.getInstance().deleteAllData();
    }
}
