/*
 * Stand-in for the MYWeb kernel's WebView (the vendor's Chromium-based kernel, which can't be had): a FrameLayout
 * holding a system android.webkit.WebView, to which page loads, navigation, scripts and settings are handed on; the
 * SDK's clients are called from the system view's callbacks. Pages render in this process, so the render process
 * host id is this process's pid, there is no MYWeb render, and the render process client is never called.
 */
package com.alipay.mywebview.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Process;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mywebview.sdk.intf.IWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Several calls are ignored here: the constructor's javaScriptInterfaces and privateBrowsing
 * arguments (only appId is kept from config), setXRiverPageId, onSavedMemory and
 * setWebViewRenderProcessClient; setMWRenderToken and appId are stored but nothing in this class
 * reads them. Fixed answers stand in for the kernel's: handleJavaJsApi gives false,
 * switchToInProcessMode true, getContentsMimeType "text/html" whatever was loaded, and
 * getCoreStatus reports only the pid and "single". coreOnScrollChanged and coreOverScrollBy are
 * empty hooks the inner view calls on each scroll. Scroll bar settings and key events go to the
 * inner view, not this layout.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView core;
    private final WebSettings settings;
    private String appId;
    private long renderToken;
    private boolean paused;

    public WebView(Context context) {
        this(context, null, 0, null, false, null);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces,
                   boolean privateBrowsing, WebViewConfig config) {
        super(context, attrs, defStyleAttr);
        core = new android.webkit.WebView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                coreOnScrollChanged(l, t, oldl, oldt);
            }

            @Override
            protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                           int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                coreOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                        maxOverScrollY, isTouchEvent);
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
        };
        addView(core, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(core.getSettings());
        if (config != null && config.appId != null) {
            appId = config.appId;
        }
    }

    public static void onSavedMemory() {
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void coreOnScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
    }

    public void coreOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                 int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    }

    public boolean handleJavaJsApi(String name, String args) {
        return false;
    }

    /** Dispatches a DOM event of that name on the page's document. */
    public void sendJavaEvent(String eventId) {
        core.evaluateJavascript("document.dispatchEvent(new Event(" + org.json.JSONObject.quote(eventId) + "));", null);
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

    public void setXRiverPageId(long pageId) {
    }

    /** Already in process: nothing to switch. */
    public boolean switchToInProcessMode() {
        return true;
    }

    public String getContentsMimeType() {
        return "text/html";
    }

    public int getCoreScrollY() {
        return core.getScrollY();
    }

    public String getLastCommittedUrl() {
        return core.getUrl();
    }

    public WebViewCoreStatus getCoreStatus() {
        WebViewCoreStatus status = new WebViewCoreStatus();
        Map<String, String> info = new HashMap<>();
        info.put("pid", String.valueOf(getProcessHostId()));
        info.put("processMode", "single");
        status.childProcessInfo = info;
        return status;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(final WebViewClient client) {
        core.setWebViewClient(client == null ? null : client.bind(this));
    }

    public void setWebChromeClient(final WebChromeClient client) {
        core.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
                return client.onConsoleMessage(new ConsoleMessage(message.message(), message.sourceId(),
                        message.lineNumber(), ConsoleMessage.MessageLevel.valueOf(message.messageLevel().name())));
            }
        });
    }

    public void setWebViewRenderProcessClient(WebViewRenderProcessClient client) {
    }

    public void setDownloadListener(final DownloadListener listener) {
        core.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        core.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }

    public void addJavascriptInterface(Object object, String name) {
        core.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        core.removeJavascriptInterface(name);
    }

    public void loadUrl(String url) {
        core.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        core.loadUrl(url, headers);
    }

    public void loadData(String data, String mimeType, String encoding) {
        core.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        core.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void postUrl(String url, byte[] data) {
        core.postUrl(url, data);
    }

    public void reload() {
        core.reload();
    }

    public void stopLoading() {
        core.stopLoading();
    }

    public String getUrl() {
        return core.getUrl();
    }

    public String getOriginalUrl() {
        return core.getOriginalUrl();
    }

    public String getTitle() {
        return core.getTitle();
    }

    public Bitmap getFavicon() {
        return core.getFavicon();
    }

    public int getProgress() {
        return core.getProgress();
    }

    public int getContentHeight() {
        return core.getContentHeight();
    }

    public int getContentWidth() {
        return core.getContentWidth();
    }

    public float getScale() {
        return core.getScale();
    }

    public SslCertificate getCertificate() {
        return core.getCertificate();
    }

    public boolean canGoBack() {
        return core.canGoBack();
    }

    public boolean canGoForward() {
        return core.canGoForward();
    }

    public boolean canGoBackOrForward(int steps) {
        return core.canGoBackOrForward(steps);
    }

    public void goBack() {
        core.goBack();
    }

    public void goForward() {
        core.goForward();
    }

    public void goBackOrForward(int steps) {
        core.goBackOrForward(steps);
    }

    public boolean pageUp(boolean top) {
        return core.pageUp(top);
    }

    public boolean pageDown(boolean bottom) {
        return core.pageDown(bottom);
    }

    public boolean zoomIn() {
        return core.zoomIn();
    }

    public boolean zoomOut() {
        return core.zoomOut();
    }

    public void invokeZoomPicker() {
        core.invokeZoomPicker();
    }

    public void flingScroll(int vx, int vy) {
        core.flingScroll(vx, vy);
    }

    public void setInitialScale(int scale) {
        core.setInitialScale(scale);
    }

    public void setNetworkAvailable(boolean networkUp) {
        core.setNetworkAvailable(networkUp);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        core.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        core.setVerticalScrollBarEnabled(enabled);
    }

    public void onPause() {
        paused = true;
        core.onPause();
    }

    public void onResume() {
        paused = false;
        core.onResume();
    }

    public boolean isPaused() {
        return paused;
    }

    @SuppressWarnings("deprecation")
    public Picture capturePicture() {
        return core.capturePicture();
    }

    public void clearCache(boolean includeDiskFiles) {
        core.clearCache(includeDiskFiles);
    }

    public void clearFormData() {
        core.clearFormData();
    }

    public void clearHistory() {
        core.clearHistory();
    }

    public void clearSslPreferences() {
        core.clearSslPreferences();
    }

    public void destroy() {
        core.destroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return core.dispatchKeyEvent(event);
    }

    public IWebView.HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult result = core.getHitTestResult();
        return result == null ? null : new IWebView.HitTestResult(result.getType(), result.getExtra());
    }

    public WebBackForwardList saveState(Bundle state) {
        return wrap(core.saveState(state));
    }

    public WebBackForwardList restoreState(Bundle state) {
        return wrap(core.restoreState(state));
    }

    public WebBackForwardList copyBackForwardList() {
        return wrap(core.copyBackForwardList());
    }

    public WebMessagePort[] createWebMessageChannel() {
        android.webkit.WebMessagePort[] ports = core.createWebMessageChannel();
        WebMessagePort[] wrapped = new WebMessagePort[ports.length];
        for (int i = 0; i < ports.length; i++) {
            wrapped[i] = new SystemMessagePort(ports[i]);
        }
        return wrapped;
    }

    public void postWebMessage(WebMessage message, Uri targetOrigin) {
        core.postWebMessage(SystemMessagePort.unwrap(message), targetOrigin);
    }

    private static WebBackForwardList wrap(final android.webkit.WebBackForwardList list) {
        if (list == null) {
            return null;
        }
        return new WebBackForwardList() {
            @Override
            public WebHistoryItem getCurrentItem() {
                return wrap(list.getCurrentItem());
            }

            @Override
            public int getCurrentIndex() {
                return list.getCurrentIndex();
            }

            @Override
            public WebHistoryItem getItemAtIndex(int index) {
                return wrap(list.getItemAtIndex(index));
            }

            @Override
            public int getSize() {
                return list.getSize();
            }
        };
    }

    private static WebHistoryItem wrap(final android.webkit.WebHistoryItem item) {
        if (item == null) {
            return null;
        }
        return new WebHistoryItem() {
            @Override
            public String getUrl() {
                return item.getUrl();
            }

            @Override
            public String getOriginalUrl() {
                return item.getOriginalUrl();
            }

            @Override
            public String getTitle() {
                return item.getTitle();
            }

            @Override
            public Bitmap getFavicon() {
                return item.getFavicon();
            }
        };
    }
}
