/*
 * Tracks each WebView in a map keyed by weak references. Each entry holds its lifecycle state,
 * last URL, rendering flag, host process id and marked flag, and every access locks on the map.
 * updateWebViewState is the main entry point: it updates or inserts the entry, counts creations
 * during a render ANR, and on destroy during an ANR asks RenderProcessMonitor to reset the render
 * process. RenderProcessMonitor calls hasNoMarkedWebView to forbid a reset once markDestroyed has
 * flagged any webview.
 */
package webview;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebCore;
import com.alipay.mywebview.sdk.WebView;
import com.alipay.mywebview.sdk.WebViewCoreStatus;

import config.ConfigReader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步管理页面实例状态
 */
public class WebViewManager2 {
    public static final String TAG = "MYWeb:WebViewManager";
    public static WebViewManager2 instance = new WebViewManager2();
    public static final String STATE_CREATE = "create";
    public static final String STATE_LOAD = "load";
    public static final String STATE_FINISH = "finish";
    public static final String STATE_DESTROY = "destroy";

    /**
     * WeakReference keys compare by reference identity, so each lookup scans the keys and compares
     * ref.get() to the webview. Entries are removed only by a destroy update for a live match, so
     * entries whose WebView was collected stay in the map.
     */
    public final Map<WeakReference<WebView>, WebViewInfo> webViewStates = new HashMap<WeakReference<WebView>, WebViewInfo>();
    public String lastCommittedUrl;

    public static WebViewManager2 getInstance() {
        return instance;
    }

    /**
     * A null webview or an empty state is ignored. Any later exception is caught and logged, so
     * callers never see it.
     */
    public void updateWebViewState(WebView webView, String state) {
        if (webView == null || TextUtils.isEmpty(state)) {
            H5Log.d(TAG, "some info is error state: " + state);
            return;
        }
        try {
            String url = webView.getUrl();
            H5Log.d(TAG, "add webview state webview : " + webView + " state: " + state + " url: " + url);
            String anrWebViewUrl = "";
            int webviewSize = 0;
            WeakReference<WebView> tmpWebViewRef = null; // 当前 webView
            synchronized (webViewStates) {
                // Updated only with a non-empty value, so it keeps the last known URL.
                if (!TextUtils.isEmpty(webView.getLastCommittedUrl())) {
                    lastCommittedUrl = webView.getLastCommittedUrl();
                }
                // An existing entry gets the new state, and its url is replaced only by a
                // non-empty one. That url becomes the candidate ANR url compared on destroy.
                for (WeakReference<WebView> webViewRef : webViewStates.keySet()) {
                    if (webViewRef.get() == webView) {
                        webViewStates.get(webViewRef).state = state;
                        if (!TextUtils.isEmpty(url)) {
                            webViewStates.get(webViewRef).url = url;
                        }
                        if (!TextUtils.isEmpty(webViewStates.get(webViewRef).url)) {
                            anrWebViewUrl = webViewStates.get(webViewRef).url;
                        }
                        tmpWebViewRef = webViewRef;
                    }
                }
                // webview 创建如果在 renderprocess ANR 后，需要累计计数
                if (STATE_CREATE.equalsIgnoreCase(state) && RenderProcessMonitor.state.contains(RenderProcessMonitor.STATE_ANR)) {
                    RenderProcessMonitor.webviewCount++;
                }
                // webviewSize is the count after removal. For other states it stays 0 and is only
                // logged.
                if (STATE_DESTROY.equalsIgnoreCase(state)) {
                    if (tmpWebViewRef != null) {
                        webViewStates.remove(tmpWebViewRef);
                    }
                    webviewSize = webViewStates.size();
                } else if (tmpWebViewRef == null) {
                    WeakReference<WebView> webViewRef = new WeakReference<WebView>(webView);
                    WebViewInfo info = new WebViewInfo();
                    info.state = state;
                    info.url = url;
                    webViewStates.put(webViewRef, info);
                }
            }
            H5Log.d(TAG, "webviewSize: " + webviewSize + " state: " + RenderProcessMonitor.state + " anrUrl: " + RenderProcessMonitor.anrUrl);
            if (STATE_DESTROY.equalsIgnoreCase(state)) {
                if (RenderProcessMonitor.STATE_ANR.equalsIgnoreCase(RenderProcessMonitor.state)) {
                    // A reset happens if the destroyed page showed the ANR url, or if at most one
                    // webview remains after removal.
                    if (anrWebViewUrl.equalsIgnoreCase(RenderProcessMonitor.anrUrl) || webviewSize <= 1) {
                        int killConfig = 1;
                        try {
                            // The default string is "1", and a parse failure also leaves 1. With
                            // killConfig 1, a webviewCount of 2 gives RESET_RELOAD_PAGE, which
                            // tries a kill. A count of 1 gives RESET_DEFAULT, which goes to the
                            // provider path.
                            killConfig = Integer.parseInt(ConfigReader.getString("myweb_renderer_anr_kill_process", Integer.toBinaryString(1)));
                        } catch (Throwable e) {
                            H5Log.d(TAG, "parse killConfig error" + e.getMessage());
                        }
                        HashMap<String, Object> extParams = new HashMap<>();
                        extParams.put("webviewCount", RenderProcessMonitor.webviewCount);
                        int resetReason = RenderProcessMonitor.webviewCount > killConfig ? RenderProcessMonitor.RESET_RELOAD_PAGE : RenderProcessMonitor.RESET_DEFAULT;
                        RenderProcessMonitor.forceResetRenderProcess(resetReason, extParams); // 重置
                    }
                }
            }
            H5Log.d(TAG, " current state :  state: " + RenderProcessMonitor.state + " count: " + RenderProcessMonitor.webviewCount + " url: " + RenderProcessMonitor.anrUrl);
        } catch (Throwable t) {
            H5Log.d(TAG, " changeWebViewState error: " + t.getMessage());
        }
    }

    public String getLastCommittedUrl() {
        // Read under the same lock as the writer in updateWebViewState.
        synchronized (webViewStates) {
            return lastCommittedUrl;
        }
    }

    public boolean isAnyRendering() {
        synchronized (webViewStates) {
            for (WeakReference<WebView> ref : webViewStates.keySet()) {
                WebViewInfo info = webViewStates.get(ref);
                // Entries whose WebView has been collected are skipped even if they are still
                // flagged as rendering.
                if (ref.get() != null && info != null && info.rendering) {
                    return true;
                }
            }

            return false;
        }
    }

    public Map<String, String> getChildProcessInfo() {
        synchronized (webViewStates) {
            // Returns the child info of the first live webview that has a core status. HashMap
            // order is unspecified, so which webview supplies it is arbitrary, and the result is
            // null when none qualifies.
            for (WeakReference<WebView> ref : webViewStates.keySet()) {
                WebView webView = ref.get();
                if (webView != null) {
                    final WebViewCoreStatus status = webView.getCoreStatus();
                    if (status != null) {
                        return status.childProcessInfo;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Returns true for an empty map. Any single marked entry makes it false.
     */
    public boolean hasNoMarkedWebView() {
        synchronized (webViewStates) {
            for (final WeakReference<WebView> ref : webViewStates.keySet()) {
                if (webViewStates.get(ref).marked) {
                    return false;
                }
            }

            return true;
        }
    }

    public void onRenderProcessState(int rPid, int rState) {
        synchronized (webViewStates) {
            for (WeakReference<WebView> ref : webViewStates.keySet()) {
                WebView webView = ref.get();
            }
        }
    }

    public void markRendering(@NonNull WebView webView) {
        synchronized (webViewStates) {
            boolean found = false;
            // A matching entry gets rendering set and its host pid recorded. If nothing matches, a
            // new entry is inserted with the default create state and no url.
            for (WeakReference<WebView> ref : webViewStates.keySet()) {
                if (ref.get() == webView) {
                    WebViewInfo info = webViewStates.get(ref);
                    if (info != null) {
                        info.rendering = true;
                        info.pid = MYWebCore.getProcessHostId(webView);
                    }
                    found = true;
                }
            }

            if (!found) {
                WeakReference<WebView> ref = new WeakReference<>(webView);
                WebViewInfo info = new WebViewInfo();
                info.rendering = true;
                info.pid = MYWebCore.getProcessHostId(webView);
                webViewStates.put(ref, info);
            }
        }
    }

    public void markDestroyed(WebView webView) {
        synchronized (webViewStates) {
            for (final WeakReference<WebView> ref : webViewStates.keySet()) {
                // Only existing entries are marked, so an untracked webview is ignored.
                if (ref.get() == webView) {
                    WebViewInfo info = webViewStates.get(ref);
                    info.marked = true;
                }
            }
        }
    }

    /**
     * Per-webview record stored as the map value, mutated only while the map lock is held.
     */
    public static class WebViewInfo {
        // webview 最近的 url
        public String url;
        public boolean marked = false;
        public String state = STATE_CREATE;
        public boolean rendering = false; // 由 markRendering 标记
        public int pid = -1; // MYWebCore.getProcessHostId 的结果
    }
}
