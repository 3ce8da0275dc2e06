/*
 * Stand-in for the Nebula container's cookie sync interface (com.alipay.mobile.cookie), shaped after
 * android.webkit.CookieSyncManager; getInstance/createInstance bind the implementation to it.
 */
package com.alipay.mobile.cookie;

import android.content.Context;

public interface IAlipayCookieSyncManager {
    void createInstance(Context context);

    void getInstance();

    void resetSync();

    void run();

    void startSync();

    void stopSync();

    void sync();
}
