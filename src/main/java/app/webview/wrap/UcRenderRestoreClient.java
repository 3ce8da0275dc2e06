package app.webview.wrap;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.log.H5LogData;
import com.alipay.mobile.nebula.log.H5LogUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5ResourceCORSUtil;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;
import com.alipay.mywebview.sdk.ClientCertRequest;
import com.alipay.mywebview.sdk.HttpAuthHandler;
import com.alipay.mywebview.sdk.RenderProcessGoneDetail;
import com.alipay.mywebview.sdk.SafeBrowsingResponse;
import com.alipay.mywebview.sdk.SslErrorHandler;
import com.alipay.mywebview.sdk.WebResourceRequest;
import com.alipay.mywebview.sdk.WebResourceResponse;
import com.alipay.mywebview.sdk.WebView;
import com.alipay.mywebview.sdk.WebViewClient;
import app.webview.adapter.HttpAuthHandlerAdapter;
import app.webview.adapter.SslErrorAdapter;
import app.webview.adapter.SslErrorHandlerAdapter;
import util.AppStateUtil;
import config.ConfigReader;
import webview.RenderProcessMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges mywebview SDK callbacks to an APWebViewClient. Each forward passes the wrapping
 * APWebView field rather than the SDK view argument, and does nothing when the client is null.
 * After a render process crash it may schedule a reload, up to a configured count.
 */
public class UcRenderRestoreClient extends WebViewClient {

    public static final String LOG_TAG = "H5UCWebViewClient";
    public long startTrafficFlow;
    /**
     * Counts crashes that passed the device and SDK checks in canRestoreRenderProcess. Nothing
     * here resets it, so the limit covers the whole life of this client.
     */
    public int renderRestoreCount = 0;
    public APWebView webView;
    public APWebViewClient webViewClient;

    public UcRenderRestoreClient(APWebView webView, APWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;
    }


    /**
     * Forwards the visited history update to the client.
     *
     * @param view       The WebView that is initiating the callback.
     * @param url        The url being visited.
     * @param isReload   {@code true} if this url is being reloaded.
     */
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (webViewClient != null) {
            webViewClient.doUpdateVisitedHistory(webView, url, isReload);
        }

    }

    /**
     * onPageFinished reports the difference between this value at finish and at page start.
     */
    public final long getTrafficFlow() {
        return 0;
    }

    /**
     * First visually non-empty draw occurred.
     */
    public void onFirstVisuallyNonEmptyDraw() {
        if (webViewClient != null) {
            webViewClient.onFirstVisuallyRender(webView);
        }
    }

    /**
     * Forwards the form resubmission request to the client.
     *
     * @param view       The WebView that is initiating the callback.
     * @param dontResend The message to send if the browser should not resend
     * @param resend     The message to send if the browser should resend data
     */
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (webViewClient != null) {
            webViewClient.onFormResubmission(webView, dontResend, resend);
        }
    }

    /**
     * Notify the host application that the WebView will load the resource
     * specified by the given url.
     *
     * @param view The WebView that is initiating the callback.
     * @param url  The url of the resource the WebView will load.
     */
    public void onLoadResource(WebView view, String url) {
        if (webViewClient != null) {
            webViewClient.onLoadResource(webView, url);
        }
    }

    /**
     * Notify the host application that a page has finished loading.
     *
     * @param view The WebView that is initiating the callback.
     * @param url  The url of the page.
     */
    public void onPageFinished(WebView view, String url) {
        if (webViewClient != null) {
            // startTrafficFlow is only set in onPageStarted, so a finish without a prior start
            // subtracts the initial 0.
            long totalTrafficFlow = getTrafficFlow() - startTrafficFlow;
            webViewClient.onPageFinished(webView, url, totalTrafficFlow);
        }
    }

    /**
     * Notify the host application that a page has started loading.
     *
     * @param view    The WebView that is initiating the callback.
     * @param url     The url to be loaded.
     * @param favicon The favicon for this page.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (webViewClient != null) {
            // The baseline is taken before anyone is notified, so the finish delta covers the
            // whole load.
            startTrafficFlow = getTrafficFlow();
            // The UcWebView hears about the start before the client does.
            if(webView != null && webView instanceof UcWebView){
                ((UcWebView)webView).onPageStart();
            }
            webViewClient.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    /**
     * Forwards the dispatched resource response info to the client.
     * @param map
     */
    @Override
    public void onReceivedDispatchResponse(HashMap<String, String> map){
        if(webViewClient != null){
            webViewClient.onResourceResponse(webView, map);
        }
    }

    /**
     * Report an error to the host application.
     *
     * @param view        The WebView that is initiating the callback.
     * @param errorCode   The error code.
     * @param description A String describing the error.
     * @param failingUrl  The url that failed to load.
     */
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        if (webViewClient != null) {
            webViewClient.onReceivedError(webView, errorCode, description, failingUrl);
        }

    }

    /**
     * Notify the host application that the WebView received an HTTP authentication request.
     *
     * @param view     The WebView that is initiating the callback.
     * @param handler  A HttpAuthHandler used to set the WebView's response.
     * @param host     The host requiring authentication.
     * @param realm    The realm for which authentication is required.
     */
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (webViewClient != null) {
            webViewClient.onReceivedHttpAuthRequest(webView, new HttpAuthHandlerAdapter(handler), host, realm);
        }
    }

    /**
     * Lets the client decide whether the given url is handled by itself.
     *
     * @param view The WebView that is initiating the callback.
     * @param request The url to be loaded.
     * @return True if the client handles the url itself, otherwise false.
     */
    public boolean shouldOverrideUrlLoading(WebView view,
                                            WebResourceRequest request) {
        // Only the URL string reaches the client; the method and headers of the request are not
        // forwarded.
        String url = request.getUrl().toString();
        if (webViewClient != null) {
            return webViewClient.shouldOverrideUrlLoading(webView, url);
        }
        return false;
    }

    /**
     * Notify the host application that an SSL error occurred while loading a resource.
     *
     * @param view    The WebView that is initiating the callback.
     * @param handler An SslErrorHandler object that will handle the user's response.
     * @param auth    The SSL error object.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError auth) {
        if (webViewClient != null) {
            // The SDK handler and error are wrapped before forwarding, so the client never
            // receives the SDK objects themselves.
            webViewClient.onReceivedSslError(webView, new SslErrorHandlerAdapter(handler), new SslErrorAdapter(0, null, auth));
        }
    }

    /**
     * Logs the render process crash and reloads the WebView when a restore is allowed.
     *
     * @param view   The WebView that is initiating the callback.
     * @param detail the reason why it exited and the priority of the renderer process
     * @return True if a reload was scheduled, otherwise false.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        H5Log.d(LOG_TAG, "onRenderProcessGone");
        // This must run before logging, because it increments renderRestoreCount and its result is
        // what gets recorded as canRestore.
        boolean canRestore = canRestoreRenderProcess();
        RenderProcessMonitor.changeRenderState(-1, -1, "inited", "");
        H5LogData logData = H5LogData.seedId("H5_UC_RENDER_PROCESS_RESTORE");
        if(webViewClient != null){
            logData.param1().add("url", webViewClient.getPageUrl());
        }
        logData.param3().add("canRestore", canRestore);
        // This uses the same MANUFACTURER#MODEL#SDK_INT format that deviceList entries are matched
        // against, so a logged value can be copied into that config.
        logData.param3().add("phoneInfo", Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.VERSION.SDK_INT);
        logData.param3().add("isFg", AppStateUtil.isForeground());
        if(webView != null && webView instanceof UcWebView){
            logData.param3().add("isStaticWebView", ((UcWebView)webView).isStaticWebView());
        }
        H5LogUtil.logNebulaTech(logData);
        if(canRestore && webView != null) {
            // The reload is posted to the main thread with a 100 ms delay instead of running
            // inside this callback.
            H5Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The public webView field is read again when the task runs, because it
                        // may have been replaced or cleared during the delay. Any throwable from
                        // reload is logged so it cannot escape on the main thread.
                        if(getWebView(UcRenderRestoreClient.this) != null) {
                            getWebView(UcRenderRestoreClient.this).reload();
                        }
                    } catch (Throwable e) {
                        H5Log.w(LOG_TAG, "mywebview reload failed!", e);
                    }
                }
            }, 100);
            return true;
        }
        return false;
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request , int threatType, SafeBrowsingResponse response) {
        super.onSafeBrowsingHit(view, request, threatType, response);
    }

    /**
     * Notify the host application that the scale applied to the WebView has changed.
     *
     * @param view the WebView which is initiating the callback
     * @param oldScale the old value of the scale factor
     * @param newScale the current value of the scale factor
     */
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (webViewClient != null) {
            webViewClient.onScaleChanged(webView, oldScale, newScale);
        }
    }

    public void onUnhandledInputEvent(WebView view, InputEvent event){
        super.onUnhandledInputEvent(view, event);
    }

    /**
     * Lets the client return a response for the request and adds the
     * cache and CORS headers to it. Returns null if the client has none.
     *
     * @param view The {@link WebView} that is requesting the resource.
     * @param request Object containing the details of the request.
     * @return A {@link WebResourceResponse} containing the response information or null if the WebView should load the resource itself.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view,WebResourceRequest request) {
        WebResourceResponse cachedResponse = null;
        // Null is returned, letting the engine load the resource itself, unless the view, the URL
        // and the client are all present and the client supplies a response.
        if (webViewClient != null && view != null && request.getUrl() != null){
            String url = request.getUrl().toString();
            android.webkit.WebResourceResponse resourceResponse = webViewClient.shouldInterceptRequest(webView, url);
            if (resourceResponse != null) {
                // Only the mime type, encoding and data stream are copied into the SDK response
                // type.
                cachedResponse = new WebResourceResponse(resourceResponse.getMimeType(), resourceResponse.getEncoding(), resourceResponse.getData());
                Map<String, String> headers = new HashMap<String, String>();
                // Original headers are kept only when the config flag is "YES", compared ignoring
                // case; otherwise the response starts with no headers.
                if ("YES".equalsIgnoreCase(ConfigReader.getConfig("h5_reuse_response_header")) && resourceResponse.getResponseHeaders() != null) {
                    headers.putAll(resourceResponse.getResponseHeaders());
                }
                // This is put after putAll, so it overrides any Cache-Control from the original
                // response.
                headers.put("Cache-Control", "no-cache");
                String originUrl = webViewClient.getPageUrl();
                // The three Access-Control-Allow-Origin rules run in this order, and each later
                // one applies only if no earlier one set the header, so the first match wins.
                if (originUrl != null && H5ResourceCORSUtil.needAddHeader(url)) {
                    String urlForCors = H5ResourceCORSUtil.getCORSUrl(originUrl);
                    if (urlForCors != null) {
                        headers.put("Access-Control-Allow-Origin", urlForCors);
                    }
                }

                // Unlike the first rule, the next two also require originUrl and the CORS value to
                // be non-empty.
                String cors = H5ResourceCORSUtil.getCORSUrl(originUrl);
                if (!headers.containsKey("Access-Control-Allow-Origin") && H5Utils.enableCheckCrossOrigin() && H5Utils.containNebulaAddcors(url)
                        && !TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(cors)) {
                    headers.put("Access-Control-Allow-Origin", cors);
                }

                if (!headers.containsKey("Access-Control-Allow-Origin") && H5Utils.addChooseImageCrossOrigin(url)
                        && !TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(cors)) {
                    headers.put("Access-Control-Allow-Origin", cors);
                }

                cachedResponse.setResponseHeaders(headers);
            }
        }
        return cachedResponse;
    }

    /**
     * As the host application if the browser should override the given key event.
     *
     * @param view The WebView that is initiating the callback.
     * @param event The key event.
     * @return true if the host application wants to override the key event; otherwise false.
     */
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returns false when there is no client.
        return webViewClient != null && webViewClient.shouldOverrideKeyEvent(webView, event);
    }

    /**
     * Report a key event to the host application. This event hasn't been
     * handled by the WebView.
     *
     * @param view  The WebView that is initiating the callback.
     * @param event The unhandled key event.
     */
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        // Unlike the other forwards, this one also requires webView to be non-null.
        if (webView != null && webViewClient != null) {
            webViewClient.onUnhandledKeyEvent(webView, event);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if(webViewClient != null){
            // A missing response is reported as status 0 and a missing request as an empty URL.
            int statusCode = errorResponse != null ? errorResponse.getStatusCode() : 0;
            String url = request != null ? request.getUrl().toString() : "";
            webViewClient.onReceivedHttpError(webView, statusCode, url);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account,
                                       String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    /**
     * Lets the delayed reload task read the field's current value through the outer instance.
     */
    public static APWebView getWebView(UcRenderRestoreClient restoreClient) {
        return restoreClient.webView;
    }

    /**
     * Checks run in order: global switch, device list, SDK list, then the crash count. A missing
     * key falls back to its default: false, no list, or 3 reloads.
     */
    public final boolean canRestoreRenderProcess() {
        JSONObject config = ConfigReader.getConfigJSON("h5_ucDisableRenderProcessReload");
        if (H5Utils.getBoolean(config, "all", false)) {
            H5Log.d(LOG_TAG, "disableRenderProcessReload all");
            return false;
        }

        boolean disable;
        // Entries must equal the MANUFACTURER#MODEL#SDK_INT string exactly, case included; a null
        // entry never matches.
        JSONArray jsonArray = H5Utils.getJSONArray(config, "deviceList", null);
        if (jsonArray != null && !jsonArray.isEmpty()) {
            String device = Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.VERSION.SDK_INT;
            for (int i = 0; i < jsonArray.size(); i++) {
                disable = TextUtils.equals(device, jsonArray.getString(i));
                if (disable) {
                    H5Log.d(LOG_TAG, "disableRenderProcessReload device " + device);
                    return false;
                }
            }
        }

        JSONArray sdkList = H5Utils.getJSONArray(config, "sdkIntList", null);
        if (sdkList != null && !sdkList.isEmpty()) {
            for (int i = 0; i < sdkList.size(); i++) {
                int sdkInt = Build.VERSION.SDK_INT;
                // This matches only the exact API level, not a range.
                disable = sdkInt == sdkList.getIntValue(i);
                if (disable) {
                    H5Log.d(LOG_TAG, "disableRenderProcessReload sdkint" + sdkInt);
                    return false;
                }
            }
        }

        // The counter advances only when no disable rule matched. With the default of 3, the first
        // three crashes restore and the fourth and every later one do not, since the count keeps
        // growing.
        int reloadTime = H5Utils.getInt(config, "reloadTime", 3);
        this.renderRestoreCount = this.renderRestoreCount + 1;
        if (this.renderRestoreCount > reloadTime) {
            H5Log.d(LOG_TAG, "render process crash many times, do not restore");
            return false;
        }

        return true;
    }
}
