/*
 * Stand-in for the Nebula container's web view abstraction (APWebView, which the container implements over a
 * system or MYWeb kernel web view): the members its kernel adapter implements and the app calls. A view that
 * implements only the key, script and view members answers the others with UnsupportedOperationException.
 */
package com.alipay.mobile.nebula.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.nebula.view.IH5EmbedViewJSCallback;

import java.util.Map;

public interface APWebView {
    default void flingScroll(int vx, int vy) {
        throw new UnsupportedOperationException();
    }

    default void removeJavascriptInterface(String name) {
        throw new UnsupportedOperationException();
    }

    default void onPrepare() {
        throw new UnsupportedOperationException();
    }

    default APWebBackForwardList restoreBackForwardList(Bundle state) {
        throw new UnsupportedOperationException();
    }

    default SslCertificate getCertificate() {
        throw new UnsupportedOperationException();
    }

    default void clearMatches(String ns, String methodName, String interfaceName) {
        throw new UnsupportedOperationException();
    }

    default int getContentHeight() {
        throw new UnsupportedOperationException();
    }

    default APWebBackForwardList saveBackForwardList(Bundle state) {
        throw new UnsupportedOperationException();
    }

    default int getContentWidth() {
        throw new UnsupportedOperationException();
    }

    default void sendJavaEvent(String eventId) {
        throw new UnsupportedOperationException();
    }

    default String getContentsMimeType() {
        throw new UnsupportedOperationException();
    }

    default void setWebViewListener(APWebViewListener listener) {
        throw new UnsupportedOperationException();
    }

    default boolean drawPictureTo(Rect rect, Rect rect1, Bitmap bitmap, boolean filter, int flags) {
        throw new UnsupportedOperationException();
    }

    default void setDownloadListener(APDownloadListener listener) {
        throw new UnsupportedOperationException();
    }

    default Bitmap getFavicon() {
        throw new UnsupportedOperationException();
    }

    default void setHorizontalScrollBarEnabled(boolean enable) {
        throw new UnsupportedOperationException();
    }

    default H5Plugin getPlugin() {
        throw new UnsupportedOperationException();
    }

    default void setHorizontalScrollBarVisible(boolean b) {
        throw new UnsupportedOperationException();
    }

    default H5Plugin getHostPlugin() {
        throw new UnsupportedOperationException();
    }

    default void onDebugInfo(String tag, String key, String value, String extra) {
        throw new UnsupportedOperationException();
    }

    default APHitTestResult getHitTestResult() {
        throw new UnsupportedOperationException();
    }

    default void setInitialScale(int i) {
        throw new UnsupportedOperationException();
    }

    default String[] findHandlers(String name, String something) {
        throw new UnsupportedOperationException();
    }

    default String getLastCommittedUrl() {
        throw new UnsupportedOperationException();
    }

    default void setNetworkAvailable(boolean networkUp) {
        throw new UnsupportedOperationException();
    }

    default void setScrollCallback(H5ScrollChangedCallback h5ScrollChangedCallback) {
        throw new UnsupportedOperationException();
    }

    default String getOriginalUrl() {
        throw new UnsupportedOperationException();
    }

    default void setTextZoom(float textSizePercent) {
        throw new UnsupportedOperationException();
    }

    default int getProgress() {
        throw new UnsupportedOperationException();
    }

    default float getScale() {
        throw new UnsupportedOperationException();
    }

    default void setOverScrollEnabled(boolean e) {
        throw new UnsupportedOperationException();
    }

    default int getScrollY() {
        throw new UnsupportedOperationException();
    }

    default void setVerticalScrollBarEnabled(boolean b) {
        throw new UnsupportedOperationException();
    }

    default APWebSettings getWebSettings() {
        throw new UnsupportedOperationException();
    }

    default void setSaveFormData(boolean b) {
        throw new UnsupportedOperationException();
    }

    default void requestSelectedText(ValueCallback<String> callback) {
        throw new UnsupportedOperationException();
    }

    default void setWebChromeClient(APWebChromeClient client) {
        throw new UnsupportedOperationException();
    }

    default String getTitle() {
        throw new UnsupportedOperationException();
    }

    default void setWebContentsDebuggingEnabled(boolean b) {
        throw new UnsupportedOperationException();
    }

    default WebViewType getWebViewType() {
        throw new UnsupportedOperationException();
    }

    default void setWebViewClient(APWebViewClient client) {
        throw new UnsupportedOperationException();
    }

    default String getUrl() {
        throw new UnsupportedOperationException();
    }

    default void stopLoading() {
        throw new UnsupportedOperationException();
    }

    default String getProductVersionTag() {
        throw new UnsupportedOperationException();
    }

    default boolean zoomIn() {
        throw new UnsupportedOperationException();
    }

    View getView();

    default boolean zoomOut() {
        throw new UnsupportedOperationException();
    }

    default APWebChromeClient getWebChromeClient() {
        throw new UnsupportedOperationException();
    }

    default APWebViewClient getWebViewClient() {
        throw new UnsupportedOperationException();
    }

    default void goBack() {
        throw new UnsupportedOperationException();
    }

    default void goBackOrForward(int steps) {
        throw new UnsupportedOperationException();
    }

    default void goForward() {
        throw new UnsupportedOperationException();
    }

    default void invokeZoomPicker() {
        throw new UnsupportedOperationException();
    }

    default boolean isPreloaded() {
        throw new UnsupportedOperationException();
    }

    default boolean isPaused() {
        throw new UnsupportedOperationException();
    }

    default void loadData(String data, String mimeType, String encoding) {
        throw new UnsupportedOperationException();
    }

    default void addJavascriptInterface(Object interfaceObj, String name) {
        throw new UnsupportedOperationException();
    }

    default void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        throw new UnsupportedOperationException();
    }

    default boolean canGoBack() {
        throw new UnsupportedOperationException();
    }

    default void loadUrl(String url) {
        throw new UnsupportedOperationException();
    }

    default boolean canGoBackOrForward(int steps) {
        throw new UnsupportedOperationException();
    }

    default void loadUrlWithHeaders(String url, Map<String, String> headers) {
        throw new UnsupportedOperationException();
    }

    default boolean canGoForward() {
        throw new UnsupportedOperationException();
    }

    default void onPause() {
        throw new UnsupportedOperationException();
    }

    default Picture capturePicture() {
        throw new UnsupportedOperationException();
    }

    default void onResume() {
        throw new UnsupportedOperationException();
    }

    default void clearCache(boolean disk) {
        throw new UnsupportedOperationException();
    }

    default void clearFormData() {
        throw new UnsupportedOperationException();
    }

    default boolean isFullScreen() {
        throw new UnsupportedOperationException();
    }

    default void clearHistory() {
        throw new UnsupportedOperationException();
    }

    default boolean isTransparent() {
        throw new UnsupportedOperationException();
    }

    default void clearSslPreferences() {
        throw new UnsupportedOperationException();
    }

    default boolean pageDown(boolean bottom) {
        throw new UnsupportedOperationException();
    }

    default APWebBackForwardList copyBackForwardList() {
        throw new UnsupportedOperationException();
    }

    default boolean pageUp(boolean top) {
        throw new UnsupportedOperationException();
    }

    default APWebMessagePort[] createWebMessagePorts() {
        throw new UnsupportedOperationException();
    }

    default void postUrl(String url, byte[] data) {
        throw new UnsupportedOperationException();
    }

    default void destroy() {
        throw new UnsupportedOperationException();
    }

    default void postWebMessage(APWebMessage message, Uri targetOrigin) {
        throw new UnsupportedOperationException();
    }

    default void disableBackNavigation() {
        throw new UnsupportedOperationException();
    }

    default void disableOverScroll() {
        throw new UnsupportedOperationException();
    }

    default void onPageFinished() {
        throw new UnsupportedOperationException();
    }

    boolean dispatchKeyEvent(KeyEvent event);

    default void rebindContext(Context context) {
        throw new UnsupportedOperationException();
    }

    void evaluateJavascript(String js, ValueCallback<String> callback);

    default void callEmbedView(String s, IH5EmbedViewJSCallback callback) {
        throw new UnsupportedOperationException();
    }

    default void reload() {
        throw new UnsupportedOperationException();
    }
}
