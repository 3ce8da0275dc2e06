/*
 * Bridges the SDK's WebChromeClient callbacks to an APWebChromeClient. Callbacks that forward a
 * web view substitute the APWebView given at construction for the SDK's WebView. SDK result and
 * callback objects are wrapped in adapters so the client's replies reach them. onConsoleMessage
 * first consumes a few fixed worker and render messages, logging worker creation, and converts the
 * rest to android.webkit.ConsoleMessage. Some callbacks skip the call when no client is set;
 * others call chromeClient directly and need it non-null.
 */
package app.webview.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;

import com.alipay.mobile.nebula.log.H5LogData;
import com.alipay.mobile.nebula.log.H5LogUtil;
import com.alipay.mobile.nebula.webview.APJsPromptResult;
import com.alipay.mobile.nebula.webview.APJsResult;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mywebview.sdk.ConsoleMessage;
import com.alipay.mywebview.sdk.JsPromptResult;
import com.alipay.mywebview.sdk.JsResult;
import com.alipay.mywebview.sdk.PermissionRequest;
import com.alipay.mywebview.sdk.ValueCallback;
import com.alipay.mywebview.sdk.WebChromeClient;
import com.alipay.mywebview.sdk.WebView;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;

public class WebChromeClientAdapter extends WebChromeClient {

    /**
     * A message with this exact text skips the interception checks in onConsoleMessage and goes
     * straight to the client.
     */
    public static final String BRIDGE_READY_MESSAGE = "AlipayJSBridgeReady";

    /**
     * These exact console texts are consumed by onConsoleMessage: the two worker-creation results
     * are logged, the first-message markers are dropped, and none of them reaches the client.
     */
    public static final String WORKER_CREATED_TRUE_MESSAGE = "MYWorker created true";
    public static final String WORKER_CREATED_FALSE_MESSAGE = "MYWorker created false";
    public static final String FIRST_MSG_FROM_WORKER = "FirstMsgFromWorker";
    public static final String FIRST_MSG_BY_RENDER = "FirstMsgByRender";

    /**
     * This is handed to the client in place of the SDK WebView argument, so the client sees only
     * the AP-side view.
     */
    public APWebView webView;
    /**
     * May be null. The guarded callbacks then fall back to a default (the SDK poster, a null view,
     * false, or no action), while getVisitedHistory, onCreateWindow and the onJs methods
     * dereference it directly.
     */
    public APWebChromeClient chromeClient;

    public WebChromeClientAdapter(APWebView webView, APWebChromeClient client) {
        this.webView = webView;
        this.chromeClient = client;
    }

    public APWebChromeClient getChromeClient() {
        return chromeClient;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap bitmap = null;
        if (chromeClient != null) {
            bitmap = chromeClient.getDefaultVideoPoster();
        }
        // Falls back to the SDK's default poster when there is no client or the client returns
        // null.
        return (bitmap==null) ? super.getDefaultVideoPoster() : bitmap;
    }

    @Override
    public View getVideoLoadingProgressView() {
        View view = null;
        if (chromeClient != null) {
            view = chromeClient.getVideoLoadingProgressView();
        }
        return view;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // Needs a non-null client. The SDK callback is wrapped so values given to the
        // android.webkit.ValueCallback reach it.
        chromeClient.getVisitedHistory(new ValueCallbackAdapter<String[]>(callback));
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (chromeClient != null) {
            chromeClient.onCloseWindow(webView);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        // intercept
        if (!BRIDGE_READY_MESSAGE.equals(consoleMessage.message())) {

            // myworker init false
            if (WORKER_CREATED_FALSE_MESSAGE.equals(consoleMessage.message())) {
                // Logs the worker init outcome as a tech event under this seed id, with the SDK
                // product version and a failed flag. The branch below logs a succeed flag instead.
                H5LogUtil.logNebulaTech(H5LogData.seedId("MYWEBVIEW_MYWORKER_INIT")
                                .param1().add("sdk_version", SdkVersionConstants.PRODUCT_VERSION).add("failed","true"));
                return true;
            }

            // myworker init true
            if (WORKER_CREATED_TRUE_MESSAGE.equals(consoleMessage.message())) {
                H5LogUtil.logNebulaTech(H5LogData.seedId("MYWEBVIEW_MYWORKER_INIT")
                        .param1().add("sdk_version", SdkVersionConstants.PRODUCT_VERSION).add("succeed","true"));
                return true;
            }

            // intercept msg "FirstMsgFromWorker"
            if (FIRST_MSG_FROM_WORKER.equals(consoleMessage.message())) {
                return true;
            }

            // intercept msg "FirstMsgByRender"
            if (FIRST_MSG_BY_RENDER.equals(consoleMessage.message())) {
                return true;
            }

        }

        // The level is converted by enum name, so the SDK and android.webkit MessageLevel must
        // share constant names, or valueOf throws IllegalArgumentException. With no client, the
        // method returns false.
        return chromeClient != null && chromeClient.onConsoleMessage(new android.webkit.ConsoleMessage(
                consoleMessage.message(),
                consoleMessage.sourceId(),
                consoleMessage.lineNumber(),
                android.webkit.ConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().name()))
        );
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // resultMsg is passed through unchanged, and the client must be non-null.
        return chromeClient.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (chromeClient != null) {
            chromeClient.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (chromeClient != null) {
            // The android.webkit geolocation callback is passed on as is, without an adapter.
            chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // JsResultAdapter lets the client's confirm or cancel complete the SDK dialog result; the
        // client's boolean answer is returned unchanged.
        return chromeClient.onJsAlert(webView, url, message, new JsResultAdapter(result));
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return chromeClient.onJsBeforeUnload(webView, url, message, new JsResultAdapter(result));
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return chromeClient.onJsConfirm(webView, url, message, new JsResultAdapter(result));
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Prompt replies go through JsPromptResultAdapter, so confirm(msg) returns the entered
        // text to the SDK.
        return chromeClient.onJsPrompt(webView, url, message, defaultValue, new JsPromptResultAdapter(result));
    }

    /**
     * Permission requests are neither granted nor denied here, and they are not forwarded to the
     * client.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (chromeClient != null) {
            chromeClient.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (chromeClient != null) {
            chromeClient.onReceivedIcon(webView, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (chromeClient != null) {
            chromeClient.onReceivedTitle(webView, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (chromeClient != null) {
            chromeClient.onReceivedTouchIconUrl(webView, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        if (chromeClient != null) {
            chromeClient.onRequestFocus(webView);
        }
    }

    @Override
    public void onShowCustomView(View view, final CustomViewCallback callback) {
        if (chromeClient != null) {
            // A null SDK callback stays null; otherwise the wrapper forwards onCustomViewHidden to
            // it.
            chromeClient.onShowCustomView(view, callback == null ? null : new APWebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            });
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if(chromeClient != null) {
            // This passes true plus the adapted params, whereas openFileChooser passes false with
            // no params. Returning true claims the chooser; without a client it returns false.
            chromeClient.openFileChooser(new ValueCallbackAdapter<Uri[]>(filePathCallback),
                true, new FileChooserParamsAdapter(fileChooserParams));
            return true;
        }
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        if (chromeClient != null) {
            chromeClient.openFileChooser(new ValueCallbackAdapter<Uri>(uploadFile), false);
        }
    }

    /**
     * Lets an SDK ValueCallback be passed where an android.webkit.ValueCallback is expected. Each
     * value is forwarded unchanged to the wrapped callback, which must be non-null.
     */
    public static class ValueCallbackAdapter<T> implements android.webkit.ValueCallback<T> {

        public final ValueCallback<T> callback;

        public ValueCallbackAdapter(ValueCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onReceiveValue(T value) {
            this.callback.onReceiveValue(value);
        }
    }

    /**
     * Relays the client's prompt answer to the SDK JsPromptResult: confirm(msg) supplies the text,
     * and cancel dismisses the prompt.
     */
    public static class JsPromptResultAdapter implements APJsPromptResult {

        public final JsPromptResult result;

        public JsPromptResultAdapter(JsPromptResult result) {
            this.result = result;
        }

        @Override
        public void cancel() {
            this.result.cancel();
        }

        @Override
        public void confirm(String msg) {
            this.result.confirm(msg);
        }
    }

    /**
     * Relays confirm or cancel from the client to the SDK JsResult behind alert, confirm and
     * beforeunload dialogs.
     */
    public static class JsResultAdapter implements APJsResult {

        public final JsResult result;
        public JsResultAdapter(JsResult result) {
            this.result = result;
        }

        @Override
        public void cancel() {
            this.result.cancel();
        }

        @Override
        public void confirm() {
            this.result.confirm();
        }
    }

}
