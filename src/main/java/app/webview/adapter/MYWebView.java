/*
 * Adapts the SDK WebView to the container's APWebView and APWebViewPerformance interfaces; most
 * instance methods forward straight to the wrapped view, and loads, creation and destruction are
 * also reported to WebViewManager2. The constructor builds a WebViewConfig from the page, creates
 * the inner CoreWebView, applies the page, installs a render-process client and wraps the
 * settings. CoreWebView sends scroll, overscroll and detach callbacks back to the outer instance's
 * listeners through the static accessors. Static state is shared by all instances: a single
 * pre-created instance built on the main thread, the last unresponsive render process, and
 * one-shot flags that each constructor reads or sets. The page and the page client can be set in
 * either order, because setPage pushes the page into an existing client and setWebViewClient
 * passes in the current page.
 */
package app.webview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5WebCoreConfig;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.view.IH5EmbedViewJSCallback;
import com.alipay.mobile.nebula.webview.APDownloadListener;
import com.alipay.mobile.nebula.webview.APHitTestResult;
import com.alipay.mobile.nebula.webview.APWebBackForwardList;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebMessage;
import com.alipay.mobile.nebula.webview.APWebMessagePort;
import com.alipay.mobile.nebula.webview.APWebSettings;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;
import com.alipay.mobile.nebula.webview.APWebViewListener;
import com.alipay.mobile.nebula.webview.APWebViewPerformance;
import com.alipay.mobile.nebula.webview.H5ScrollChangedCallback;
import com.alipay.mobile.nebula.webview.WebViewType;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulamyweb.myweb.MYWebStatesHandler;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebCore;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alipay.mywebview.sdk.WebBackForwardList;
import com.alipay.mywebview.sdk.WebMessage;
import com.alipay.mywebview.sdk.WebMessagePort;
import com.alipay.mywebview.sdk.WebView;
import com.alipay.mywebview.sdk.WebViewConfig;
import com.alipay.mywebview.sdk.WebViewRenderProcess;
import com.alipay.mywebview.sdk.WebViewRenderProcessClient;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;

import java.util.Map;

import app.webview.wrap.SettingsWrapper;
import config.ConfigReader;
import webview.WebViewManager2;

public class MYWebView implements APWebView, APWebViewPerformance {

    public static final String TAG = "MYWebView";

    /**
     * May be a MutableContextWrapper; rebindContext can swap the base context only in that case,
     * and it then replaces this field with the raw new context.
     */
    public Context context;
    public WebView webView;
    /**
     * Null until setWebChromeClient is called and replaced on each call; getWebChromeClient
     * returns null while it is unset.
     */
    public WebChromeClientAdapter chromeClient;
    /**
     * Null until setWebViewClient is called; setPage forwards the page into it once it exists.
     */
    public WebViewClientWrapper pageClient;

    public H5Page page;
    public APWebViewListener webViewListener;

    public H5ScrollChangedCallback scrollCallback;

    public SettingsWrapper settings;
    /**
     * Set by destroy; reload checks it and does nothing once it is true.
     */
    public boolean destroyed = false;
    /**
     * Set by disableBackNavigation and never cleared here, so canGoBack stays false from then on.
     */
    public boolean backBlocked = false;
    /**
     * Read by CoreWebView.coreOverScrollBy; when false, overscroll events are dropped before any
     * listener sees them.
     */
    public boolean overScrollEnabled = true;
    /**
     * Copied from sReusable when the instance is constructed.
     */
    public boolean preloaded;

    /**
     * One-shot flag: the constructor copies it into preloaded and then clears it, so only the next
     * instance built sees it as true.
     */
    public static boolean sReusable;

    public static int sIdleCount;

    /**
     * Holds the single pre-created instance; preCreateWebView sets it and destroyPreloadedWebView
     * clears it, both from tasks posted to the main thread.
     */
    public static MYWebView sInstance;

    /**
     * The render process most recently reported as unresponsive, used to ignore repeated reports
     * about the same process.
     */
    public static WebViewRenderProcess sRenderProcess;

    /**
     * Every constructor sets it to true and nothing here resets it, so once any MYWebView exists,
     * preCreateWebView returns early.
     */
    public static volatile boolean sPreCreated;

    public static MYWebView getSharedInstance() {
        return sInstance;
    }

    /**
     * Returns its argument so that a call can store and use the instance in one expression.
     */
    public static MYWebView setSharedInstance(MYWebView instance) {
        sInstance = instance;
        return instance;
    }

    public static WebViewRenderProcess getSharedRenderProcess() {
        return sRenderProcess;
    }

    public static WebViewRenderProcess setSharedRenderProcess(WebViewRenderProcess webViewRenderProcess) {
        sRenderProcess = webViewRenderProcess;
        return webViewRenderProcess;
    }

    /**
     * This accessor and the ones after it let the inner CoreWebView read the outer instance's
     * fields.
     */
    public static boolean isOverScrollEnabled(MYWebView myWebView) {
        return myWebView.overScrollEnabled;
    }

    public static APWebViewListener getWebViewListener(MYWebView myWebView) {
        return myWebView.webViewListener;
    }

    public static H5ScrollChangedCallback getScrollCallback(MYWebView myWebView) {
        return myWebView.scrollCallback;
    }

    public static WebView getWebView(MYWebView myWebView) {
        return myWebView.webView;
    }

    public static WebChromeClientAdapter getChromeClient(MYWebView myWebView) {
        return myWebView.chromeClient;
    }

    /**
     * Asks the SDK to release memory; any Throwable, including a missing method, is logged and
     * swallowed.
     */
    public static void releaseMemory() {
        try {
            WebView.onSavedMemory();
        } catch (Throwable t) {
            H5Log.w(TAG, "can't call onSavedMemory !");
        }
    }

    /**
     * Posts the creation of the shared instance to the main thread and loads about:blank so that
     * the engine has started before a real page needs it. A positive delay posts the task delayed,
     * while zero or a negative value posts it at once. Creation is skipped if any MYWebView has
     * already been built or if the config key is false (it defaults to true).
     */
    public static void preCreateWebView(int delayMillis) {
        if (sPreCreated) {
            H5Log.d(TAG, "has created webview, don't need pre create.");
            return;
        }
        if (!MYWebConfigUtil.getConfigBoolean("h5_enable_webview_for_multi_process", true)) {
            H5Log.d(TAG, "PrerenderNg enabled, no need create webview for multi process");
            return;
        }
        Runnable createTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The application context is wrapped in a MutableContextWrapper so that
                    // rebindContext can later point the same view at an Activity.
                    MutableContextWrapper wrapper = new MutableContextWrapper(LauncherApplicationAgent.getInstance()
                            .getApplicationContext());
                    // Checked again inside the task because the task runs later and an instance
                    // may already have been stored.
                    if (getSharedInstance() == null) {
                        H5Log.d(TAG, "pre createWebView loadUrl about blank .");
                        // With isCreate true and no page, the render config is not adjusted by
                        // shouldUseMYRender and no app id is set.
                        setSharedInstance(new MYWebView(wrapper, null, null, true));
                        getSharedInstance().loadUrl("about:blank");
                    }
                } catch (Throwable t) {
                    // On failure the shared instance may remain null; the error is only logged.
                    H5Log.d(TAG, t.toString());
                }
            }
        };
        if (delayMillis > 0) {
            ExecutorUtils.runOnMain(createTask, delayMillis);
        } else {
            ExecutorUtils.runOnMain(createTask);
        }
    }

    /**
     * Destroys and clears the shared instance on the main thread. sPreCreated stays true, so
     * preCreateWebView will not build a replacement afterwards.
     */
    public static void destroyPreloadedWebView() {
        ExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                H5Log.d(TAG, "destroy non isolate static webview ");
                try {
                    if (getSharedInstance() != null) {
                        getSharedInstance().destroy();
                        setSharedInstance(null);
                    }
                } catch (Throwable t) {
                    H5Log.w(TAG, "destroy preload multi process webview error!", t);
                }
            }
        });
    }

    @Override
    public void flingScroll(int vx, int vy) {
        webView.flingScroll(vx, vy);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public APWebBackForwardList restoreBackForwardList(Bundle state) {
        WebBackForwardList list = webView.restoreState(state);
        // restoreState returns null when nothing was restored, and that null is passed on instead
        // of an empty adapter.
        if (list == null) {
            return null;
        }
        return new WebBackForwardListAdapter(list);
    }

    @Override
    public SslCertificate getCertificate() {
        return webView.getCertificate();
    }

    @Override
    public void clearMatches(String ns, String methodName, String interfaceName) {
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public APWebBackForwardList saveBackForwardList(Bundle state) {
        // The state is written into the bundle, and the returned list is a fresh copy of the live
        // history, not something read back from the bundle.
        webView.saveState(state);
        return copyBackForwardList();
    }

    @Override
    public int getContentWidth() {
        return webView.getContentWidth();
    }

    @Override
    public void sendJavaEvent(String eventId) {
        webView.sendJavaEvent(eventId);
    }

    @Override
    public String getContentsMimeType() {
        return webView.getContentsMimeType();
    }

    @Override
    public void setWebViewListener(APWebViewListener listener) {
        webViewListener = listener;
    }

    @Override
    public boolean drawPictureTo(Rect rect, Rect rect1, Bitmap bitmap, boolean filter, int flags) {
        // Never draws anything and always reports failure.
        return false;
    }

    @Override
    public void setDownloadListener(APDownloadListener listener) {
        // A new adapter is made on each call, so the latest listener replaces any earlier one on
        // the SDK view.
        DownloadListenerAdapter adapter =
                new DownloadListenerAdapter(listener);
        webView.setDownloadListener(adapter);
    }

    @Override
    public Bitmap getFavicon() {
        return webView.getFavicon();
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        webView.setHorizontalScrollBarEnabled(enable);
    }

    @Override
    public H5Plugin getPlugin() {
        return null;
    }

    @Override
    public void setHorizontalScrollBarVisible(boolean b) {
        webView.setHorizontalScrollBarEnabled(b);
    }

    @Override
    public H5Plugin getHostPlugin() {
        return null;
    }

    @Override
    public void onDebugInfo(String tag, String key, String value, String extra) {
    }

    @Override
    public APHitTestResult getHitTestResult() {
        // Wraps whatever hit result the SDK reports at the moment of the call in a new adapter.
        return new HitTestResultAdapter(webView.getHitTestResult());
    }

    @Override
    public void setInitialScale(int i) {
        webView.setInitialScale(i);
    }

    @Override
    public String[] findHandlers(String name, String something) {
        // Returns an empty array for any input.
        return new String[0];
    }

    public MYWebView(Context context, H5Page page) {
        // Uses isCreate false, so shouldUseMYRender may adjust the render config for this page.
        this(context, page, null, false);
    }

    @Override
    public String getLastCommittedUrl() {
        return this.webView.getLastCommittedUrl();
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        this.webView.setNetworkAvailable(networkUp);
    }

    @Override
    public void setScrollCallback(H5ScrollChangedCallback h5ScrollChangedCallback) {
        this.scrollCallback = h5ScrollChangedCallback;
    }

    @Override
    public String getOriginalUrl() {
        return this.webView.getOriginalUrl();
    }

    @Override
    public void setTextZoom(float textSizePercent) {
    }

    @Override
    public int getProgress() {
        return this.webView.getProgress();
    }

    /**
     * Runs from the constructor and from reload. It resets the page id to 0 each time and sets the
     * web app id only for a non-null page. It marks the view as rendering even when the page is
     * null, and passes the page to the client if one exists.
     */
    public void setPage(H5Page page) {
        this.page = page;
        this.webView.setXRiverPageId(0L);
        if (this.page != null) {
            // Unlike getRenderViewType, this does not check getPageData() for null.
            String appId = page.getPageData().getAppId();
            MYWebCore.setWebAppId(this.webView, appId);
            H5Log.d(TAG, "setPage appId:" + appId);
        }
        WebViewManager2.getInstance().markRendering(this.webView);
        if (this.pageClient != null) {
            this.pageClient.setPage(this.page);
        }
    }

    /**
     * Only an Activity context gets adjust-resize. A pre-created instance built on a
     * MutableContextWrapper skips this until rebindContext supplies an Activity.
     */
    public final void applySoftInputMode(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public final void logContextInfo() {
        // Unwraps a MutableContextWrapper so the log shows the real context behind it.
        Context actualContext = context instanceof MutableContextWrapper ? ((MutableContextWrapper) context).getBaseContext() : context;
        H5Log.d(TAG, "setInputListener with context: " + actualContext);
    }


    // 0: no page app id, 1: app id is on the GPU surface blacklist, 2: otherwise
    public final int getRenderViewType(@Nullable H5Page page) {
        // Example: a null page, null page data or empty app id gives 0, which is the value a
        // pre-created view gets.
        if (page == null || page.getPageData() == null || TextUtils.isEmpty(page.getPageData().getAppId())) {
            return 0;
        }
        // Matching uses a substring test on the raw config text. With a config of "appA,appB", app
        // id "appA" gives 1, and a null or empty config gives 2.
        String config = ConfigReader.getConfig("myweb_gpu_surface_blacklist");
        if (config != null && !config.isEmpty() &&
                config.contains(page.getPageData().getAppId())) {
            return 1;
        }
        return 2;
    }

    @Override
    public float getScale() {
        return webView.getScale();
    }

    @Override
    public void setOverScrollEnabled(boolean e) {
        overScrollEnabled = e;
    }

    @Override
    public int getScrollY() {
        return webView.getCoreScrollY();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean b) {
        webView.setVerticalScrollBarEnabled(b);
    }

    @Override
    public APWebSettings getWebSettings() {
        return this.settings;
    }

    @Override
    public void setSaveFormData(boolean b) {
    }

    @Override
    public void requestSelectedText(ValueCallback<String> callback) {
        // Always delivers an empty string instead of the real selection; a null callback is
        // ignored.
        if (callback != null) {
            callback.onReceiveValue("");
        }
    }

    @Override
    public void setWebChromeClient(APWebChromeClient client) {
        // The adapter keeps a reference to this instance, and CoreWebView reaches it through
        // getChromeClient.
        chromeClient = new WebChromeClientAdapter(this, client);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean b) {
        WebView.setWebContentsDebuggingEnabled(b);
    }

    @Override
    public WebViewType getWebViewType() {
        // Depends only on a global static flag, so every instance reports the same type.
        if (H5WebCoreConfig.sSupportUnionWebCore) {
            return WebViewType.MYWEB;
        } else {
            return WebViewType.THIRD_PARTY;
        }
    }

    @Override
    public void setWebViewClient(APWebViewClient client) {
        // Passes in the page as it is now; if setPage runs later, it forwards the new page into
        // this wrapper.
        pageClient = new WebViewClientWrapper(this, client, page);
        webView.setWebViewClient(pageClient);
        // Context info is logged only when the context is an Activity directly, not a wrapper.
        if (context instanceof Activity) {
            logContextInfo();
        }
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public String getProductVersionTag() {
        // The result is this class's tag, a slash, and the SDK's product version constant.
        return TAG + "/" + SdkVersionConstants.PRODUCT_VERSION;
    }

    @Override
    public boolean zoomIn() {
        return webView.zoomIn();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public boolean zoomOut() {
        return webView.zoomOut();
    }

    @Override
    public APWebChromeClient getWebChromeClient() {
        // Returns the caller's client rather than the adapter that wraps it.
        return chromeClient == null ? null : chromeClient.getChromeClient();
    }

    @Override
    public APWebViewClient getWebViewClient() {
        return pageClient == null ? null : pageClient.getClient();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void invokeZoomPicker() {
        webView.invokeZoomPicker();
    }

    @Override
    public boolean isPreloaded() {
        return this.preloaded;
    }

    @Override
    public boolean isPaused() {
        return webView.isPaused();
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Each load variant dispatches first and then reports the "load" state to the manager;
        // postUrl does not report anything.
        webView.loadData(data, mimeType, encoding);
        WebViewManager2.getInstance().updateWebViewState(webView, "load");
    }

    @Override
    public void addJavascriptInterface(Object interfaceObj, String name) {
        webView.addJavascriptInterface(interfaceObj, name);
    }


    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        WebViewManager2.getInstance().updateWebViewState(webView, "load");
    }

    @Override
    public boolean canGoBack() {
        // Once back navigation is disabled this returns false whatever the history holds; goBack
        // and canGoBackOrForward are not affected.
        return backBlocked ? false : webView.canGoBack();
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
        WebViewManager2.getInstance().updateWebViewState(webView, "load");
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    @Override
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
        WebViewManager2.getInstance().updateWebViewState(webView, "load");
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public Picture capturePicture() {
        return webView.capturePicture();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void clearCache(boolean disk) {
        webView.clearCache(disk);
    }

    @Override
    public void clearFormData() {
        webView.clearFormData();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public void clearSslPreferences() {
        webView.clearSslPreferences();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return webView.pageDown(bottom);
    }

    @Override
    public APWebBackForwardList copyBackForwardList() {
        WebBackForwardList list = webView.copyBackForwardList();
        // Wraps a copy of the current history in a new adapter.
        return new WebBackForwardListAdapter(list);
    }

    @Override
    public boolean pageUp(boolean top) {
        return webView.pageUp(top);
    }

    @Override
    public APWebMessagePort[] createWebMessagePorts() {
        try {
            // Creates a channel and wraps both of its ends. Any Throwable is logged and null is
            // returned, so callers must handle null.
            WebMessagePort[] ports = webView.createWebMessageChannel();
            return new APWebMessagePort[]{new WebMessagePortAdapter(ports[0]), new WebMessagePortAdapter(ports[1])};
        } catch (Throwable e) {
            H5Log.w(TAG, "createWebMessageChannel exception", e);
            return null;
        }
    }

    @Override
    public void postUrl(String url, byte[] data) {
        webView.postUrl(url, data);
    }

    @Override
    public void destroy() {
        // The flag is set first so that reload stops at once, and the manager is told about
        // "destroy" while the SDK view is still alive.
        this.destroyed = true;
        WebViewManager2.getInstance().updateWebViewState(webView, "destroy");
        this.webView.destroy();
    }

    @Override
    public void postWebMessage(APWebMessage message, Uri targetOrigin) {
        try {
            WebMessagePort[] ports = null;
            // Every port must be a WebMessagePortAdapter, whose b() gives the SDK port. Null ports
            // produce a message without ports. Any failure, such as a bad cast, is logged and the
            // message is dropped.
            APWebMessagePort[] webPorts = message.getPorts();
            if (webPorts != null) {
                ports = new WebMessagePort[webPorts.length];
                for (int i = 0; i < webPorts.length; i++) {
                    ports[i] = ((WebMessagePortAdapter) webPorts[i]).b();
                }
            }
            WebMessage webMessage = new WebMessage(message.getData(), ports);
            this.webView.postWebMessage(webMessage, targetOrigin);
        } catch (Throwable e) {
            H5Log.w(TAG, "postWebMessage exception", e);
        }
    }

    @Override
    public void disableBackNavigation() {
        // Nothing in this class re-enables back navigation after this call.
        backBlocked = true;
    }

    @Override
    public void disableOverScroll() {
        overScrollEnabled = false;
    }

    @Override
    public void onPageFinished() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return webView.dispatchKeyEvent(event);
    }

    @Override
    public void rebindContext(Context context) {
        // The branch also casts the view's own context, so it relies on the view having been built
        // on the same wrapper, as pre-created instances are. After the field is replaced by the
        // raw new context, a second rebind takes the else branch unless that context is itself a
        // MutableContextWrapper.
        if (this.context instanceof MutableContextWrapper) {
            ((MutableContextWrapper) this.context).setBaseContext(context);
            ((MutableContextWrapper) this.webView.getContext()).setBaseContext(context);
        } else {
            H5Log.w(TAG, "rebind context failed while context is " + this.webView.getContext().getClass().getSimpleName());
        }
        this.context = context;
        H5Log.d(TAG, "reBindContext");
        // Runs after the field is updated, so an Activity passed in here gets the adjust-resize
        // mode.
        applySoftInputMode(this.context);
    }

    @Override
    public void evaluateJavascript(String js, final ValueCallback<String> callback) {
        // Bridges the container's callback type to the SDK's; a null callback is passed as null,
        // so no result is delivered.
        this.webView.evaluateJavascript(js, callback == null ? null : new com.alipay.mywebview.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }

    @Override
    public void callEmbedView(String s, IH5EmbedViewJSCallback callback) {
    }

    @Override
    public void reload() {
        // After reloading it reapplies the stored page, which resets the page id, the app id and
        // the rendering mark again.
        if (!destroyed) {
            webView.reload();
            H5Page h5Page = this.page;
            if (h5Page != null) {
                setPage(h5Page);
            }
        }
    }

    // Script that creates the MYWorker and forwards its messages to AlipayJSBridge
    public final static String WORKER_SCRIPT_PREFIX = "window.mywebmyworker = new MYWorker(\"myworkerjs.js\", \"MYWorker";
    /**
     * The prefix leaves the worker's second constructor argument open, and the caller's text
     * placed between prefix and suffix completes it. The suffix posts a renderReady message
     * carrying window.APVIEWID and clears the native canvas flag. It drops postMessage replies
     * whose viewId is set but differs from the page's, and raises the rest as a 'message' event on
     * the bridge with a clientId of 'native_' plus a timestamp. Any other message is sent to
     * callNative as text.
     */
    public final static String WORKER_SCRIPT_SUFFIX = "\");var firstMsgFromWorker = true;\n" +
            "console.log(\"AlipayJSBridgeReady\");\n" +
            "console.log(\"MYWorker created \" + !!window.mywebmyworker);\n" +
            "var renderReadyMsg = {action: \"renderReady\", viewId: window.APVIEWID};\n" +
            "mywebmyworker.port.postMessage(renderReadyMsg);\n" +
            "AlipayJSBridge.startupParams.hasNativeCanvas=false;\n" +
            "mywebmyworker.port.onmessage = function (event) {\n" +
            "        var msg = event.data;\n" +
            "        if (msg.handlerName === 'postMessage') {\n" +
            "          if (msg.data.viewId != undefined && msg.data.viewId != window.APVIEWID) {\n" +
            "            console.log(\"MYWorker session not match\", msg.data.viewId, window.APVIEWID, JSON.stringify(msg));\n" +
            "            return;\n" +
            "          }\n" +
            "          if (firstMsgFromWorker) {\n" +
            "            console.log(\"FirstMsgFromWorker\");            firstMsgFromWorker = false;\n" +
            "          }\n" +
            "          var clientId = 'native_' + Date.now();\n" +
            "          var resp = {\n" +
            "            clientId: clientId,\n" +
            "            param:  msg,\n" +
            "            func: 'message',\n" +
            "            keepCallback: false\n" +
            "          };\n" +
            "\n" +
            "          resp.func && AlipayJSBridge.trigger(resp.func, resp.param, resp.clientId)\n" +
            "        } else {\n" +
            "          mywebmyworker.port.callNative(\"MYWorker-h5container.message: \" + msg);\n" +
            "        }\n" +
            "};";

    /**
     * The steps run in this order: mark that an instance exists, set the soft input mode, build
     * the config, and create the view. setPage needs the view to exist. Then come the
     * render-process client, the settings wrapper, the one-shot preload flag, and the "create"
     * report to the manager.
     */
    public MYWebView(Context context, @Nullable H5Page page, @Nullable Bundle bundle, boolean isCreate) {
        H5Log.d(TAG, "MYWebView app is , " + this);
        sPreCreated = true;
        this.context = context;
        applySoftInputMode(this.context);
        final WebViewConfig webViewConfig = new WebViewConfig();
        // The render type is computed first, and shouldUseMYRender may then change the config, but
        // only when isCreate is false.
        webViewConfig.renderViewType = getRenderViewType(page);
        if (!isCreate) {
            MYWebConfigUtil.shouldUseMYRender(webViewConfig, page, bundle);
        }
        if (page != null) {
            webViewConfig.appId = page.getPageData().getAppId();
        }
        this.webView = new CoreWebView(this.context, webViewConfig);
        if (page != null) {
            // This runs before any page client exists, so only the page id reset, the app id and
            // the rendering mark take effect here.
            setPage(page);
        }
        webView.setWebViewRenderProcessClient(new WebViewRenderProcessClient() {
            @Override
            public void onRenderProcessResponsive(WebView view, WebViewRenderProcess renderProcess) {
                LoggerFactory.getTraceLogger().debug(TAG, "onRenderProcessResponsive " + renderProcess + " currentUrl: " + view.getLastCommittedUrl());
                // Clears the shared handled flag once the renderer answers again.
                MYWebStatesHandler.eventHandled = false;
            }

            @Override
            public void onRenderProcessUnresponsive(WebView view, WebViewRenderProcess renderProcess) {
                // A repeat report for the process already recorded is only logged, so a single
                // hang leads to at most one terminate attempt.
                if (getSharedRenderProcess() == renderProcess) {
                    LoggerFactory.getTraceLogger().debug(TAG, "onRenderProcessUnresponsive " + renderProcess + " already handled.");
                } else {
                    setSharedRenderProcess(renderProcess);
                    LoggerFactory.getTraceLogger().debug(TAG, "onRenderProcessUnresponsive " + renderProcess + " currentUrl: " + view.getLastCommittedUrl() + " lastResponsiveUrl: " + WebViewClientWrapper.getLastResponsiveUrl() + " app: ");
                    try {
                        MYWebStatesHandler.eventHandled = true;
                    } catch (Throwable e) {
                        H5Log.e(TAG, "log exception error: " + e.getMessage());
                    }
                    // When the config allows it (the default is true), the hung renderer is
                    // terminated. If termination fails, the view switches to in-process mode.
                    if (MYWebConfigUtil.getConfigBoolean("mywebiew_restore_render", true)) {
                        boolean res = renderProcess.terminate();
                        H5Log.e(TAG, "terminate result: " + res);
                        if (!res) {
                            H5Log.e(TAG, "terminate failed, will switch to in process mode.");
                            if (getWebView(MYWebView.this) != null) {
                                H5Log.e(TAG, "terminate failed, switch to in process mode. result=" + getWebView(MYWebView.this).switchToInProcessMode());
                            }
                        }
                    }
                }
            }
        });
        this.settings = new SettingsWrapper(this.webView);
        // Takes the one-shot flag and clears it, so the instance built after this one is not
        // marked as preloaded.
        this.preloaded = sReusable;
        sReusable = false;
        if (Nebula.DEBUG) {
            // This is a static call, so in debug builds it turns on contents debugging for every
            // SDK view, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebViewManager2.getInstance().updateWebViewState(webView, "create");
    }


    /**
     * SDK view subclass that sends core scroll, overscroll, JS API and detach callbacks to the
     * enclosing MYWebView's listeners and flags.
     */
    public class CoreWebView extends WebView {
        public CoreWebView(Context context, WebViewConfig webViewConfig) {
            super(context, null, 0, null, false, webViewConfig);
            setTag("H5WebView");
        }

        @Override
        public void coreOnScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
            if (MYWebView.getScrollCallback(MYWebView.this) != null) {
                MYWebView.getScrollCallback(MYWebView.this).onScroll(horiz - oldHoriz, vert - oldVert);
            } else {
                onScrollChanged(horiz, vert, oldHoriz, oldVert);
            }
        }

        @Override
        public void coreOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            if (!isOverScrollEnabled(MYWebView.this)) {
                return;
            }
            if (deltaY < 0 && scrollY == 0 && MYWebView.getWebViewListener(MYWebView.this) != null) {
                MYWebView.getWebViewListener(MYWebView.this).overScrollBy(deltaX, deltaY, scrollX, scrollY);
            }
        }


        @Override
        public boolean handleJavaJsApi(String s, String s1) {
            if (MYWebView.getChromeClient(MYWebView.this) != null) {
                MYWebView.getChromeClient(MYWebView.this).getChromeClient();
            }
            return false;
        }

        @Override
        public void onDetachedFromWindow()
        {
            // The superclass runs first, and only then is the listener told about the detach.
            super.onDetachedFromWindow();
            if (MYWebView.getWebViewListener(MYWebView.this) != null) {
                MYWebView.getWebViewListener(MYWebView.this).onDetachedFromWindow();
            }
        }
    }
}
