/*
 * Stand-in for the mPaaS network SDK's cookie sync interface, shaped after android.webkit.CookieSyncManager.
 */
package com.alipay.mobile.common.transport.http.cookie;

import android.content.Context;

public interface IAlipayNetCookieSyncManager {
    void createInstance(Context context);

    void getInstance();

    void sync();
}
