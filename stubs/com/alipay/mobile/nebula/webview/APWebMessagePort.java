/*
 * Stand-in for the Nebula container's message port over the kernel's port: b() is the kernel port, d/e set the
 * message callback (e on a handler's thread).
 */
package com.alipay.mobile.nebula.webview;

import android.os.Handler;

import com.alipay.mywebview.sdk.WebMessagePort;

public abstract class APWebMessagePort {
    public interface APWebMessageCallback {
        void onMessage(APWebMessagePort port, APWebMessage message);
    }

    public abstract void close();

    public abstract WebMessagePort b();

    public abstract void postMessage(APWebMessage message);

    public abstract void d(APWebMessageCallback callback);

    public abstract void e(APWebMessageCallback callback, Handler handler);
}
