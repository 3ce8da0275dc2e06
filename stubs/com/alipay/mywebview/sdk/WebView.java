/*
 * Stand-in for the MYWeb kernel's WebView (the vendor's Chromium-based kernel, which can't be had): a system
 * android.webkit.WebView. Pages render in this process, so the render process host id is this process's pid and
 * there is no MYWeb render; the core status names that single process.
 */
package com.alipay.mywebview.sdk;

import android.content.Context;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

public class WebView extends android.webkit.WebView {
    private String appId;
    private long renderToken;

    public WebView(Context context) {
        super(context);
    }

    public int getProcessHostId() {
        return Process.myPid();
    }

    public boolean isMWRender() {
        return false;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMWRenderToken(long token) {
        this.renderToken = token;
    }

    public String getLastCommittedUrl() {
        return getUrl();
    }

    public WebViewCoreStatus getCoreStatus() {
        WebViewCoreStatus status = new WebViewCoreStatus();
        Map<String, String> info = new HashMap<>();
        info.put("pid", String.valueOf(getProcessHostId()));
        info.put("processMode", "single");
        status.childProcessInfo = info;
        return status;
    }
}
