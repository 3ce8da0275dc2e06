/*
 * Implements APWebSettings over the SDK WebSettings taken once from the given WebView in the
 * constructor. Most methods forward to the same-named SDK setting unchanged. Layout algorithm
 * values are converted between the two enums by constant name. Text size, plugin state, zoom
 * density, render priority, default zoom flag, app cache path and user agent with context do
 * nothing or return null. getNativeSettings hands out the underlying SDK object.
 */
package app.webview.wrap;

import android.annotation.TargetApi;
import android.content.Context;

import com.alipay.mobile.nebula.webview.APWebSettings;
import com.alipay.mywebview.sdk.WebSettings;
import com.alipay.mywebview.sdk.WebView;

public final class SettingsWrapper implements APWebSettings {

    public WebView webView;
    /**
     * Shared by every method, none of which checks it for null.
     */
    public WebSettings settings;

    public SettingsWrapper(WebView webView) {
        this.webView = webView;
        // A null webView makes the constructor throw NullPointerException; if getSettings()
        // returned null, every forwarding method would throw instead.
        this.settings = webView.getSettings();
    }

    public int getMinimumFontSize() {
        return settings.getMinimumFontSize();
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public int getMinimumLogicalFontSize() {
        return settings.getMinimumLogicalFontSize();
    }

    /**
     * Ignored; setTextZoom is the call that changes text scale through this wrapper.
     */
    public void setTextSize(TextSize fontSize) {
    }

    /**
     * Always null, also after setPluginState, which stores nothing.
     */
    public PluginState getPluginState() {
        return null;
    }

    public void setTextZoom(int textZoom) {
        settings.setTextZoom(textZoom);
    }

    public String getSansSerifFontFamily() {
        return settings.getSansSerifFontFamily();
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public boolean getSaveFormData() {
        return settings.getSaveFormData();
    }

    public void setUserAgentString(String userAgentString) {
        settings.setUserAgentString(userAgentString);
    }

    public boolean getSavePassword() {
        return settings.getSavePassword();
    }

    public boolean supportsMultipleWindows() {
        // The interface's supportsMultipleWindows maps to the SDK's supportMultipleWindows, and
        // supportsZoom to supportZoom.
        return settings.supportMultipleWindows();
    }

    public boolean supportsZoom() {
        return settings.supportZoom();
    }

    public String getSerifFontFamily() {
        return settings.getSerifFontFamily();
    }

    public String getStandardFontFamily() {
        return settings.getStandardFontFamily();
    }

    /**
     * Always null since setTextSize keeps nothing; callers reading text scale use getTextZoom.
     */
    public TextSize getTextSize() {
        return null;
    }

    public int getTextZoom() {
        return settings.getTextZoom();
    }

    public boolean getUseWideViewPort() {
        return settings.getUseWideViewPort();
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setAllowContentAccess(boolean allow) {
        settings.setAllowContentAccess(allow);
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        settings.setAllowFileAccessFromFileURLs(flag);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        settings.setAllowUniversalAccessFromFileURLs(flag);
    }

    public void setAppCacheEnabled(boolean flag) {
        // Forwarded, but getAppCachePath returns null, so the path set by setAppCachePath cannot
        // be read back through this wrapper.
        settings.setAppCacheEnabled(flag);
    }

    public void setAppCachePath(String appCachePath) {
        settings.setAppCachePath(appCachePath);
    }

    public void setBlockNetworkImage(boolean flag) {
        settings.setBlockNetworkImage(flag);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public void setCacheMode(int mode) {
        // The mode is passed on unchecked; any range rule is the SDK's.
        settings.setCacheMode(mode);
    }

    public void setCursiveFontFamily(String font) {
        settings.setCursiveFontFamily(font);
    }

    public void setDatabaseEnabled(boolean flag) {
        settings.setDatabaseEnabled(flag);
    }

    public void setDatabasePath(String databasePath) {
        settings.setDatabasePath(databasePath);
    }

    public void setDefaultFixedFontSize(int size) {
        settings.setDefaultFixedFontSize(size);
    }

    public void setDefaultFontSize(int size) {
        settings.setDefaultFontSize(size);
    }

    public boolean getAllowContentAccess() {
        return settings.getAllowContentAccess();
    }

    public void setDefaultTextEncodingName(String encoding) {
        settings.setDefaultTextEncodingName(encoding);
    }

    public boolean getAllowFileAccess() {
        return settings.getAllowFileAccess();
    }

    public void setDisplayZoomControls(boolean enabled) {
        settings.setDisplayZoomControls(enabled);
    }

    public boolean getAllowFileAccessFromFileURLs() {
        return settings.getAllowFileAccessFromFileURLs();
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    public boolean getAllowUniversalAccessFromFileURLs() {
        return settings.getAllowUniversalAccessFromFileURLs();
    }

    /**
     * Does nothing; the flag is not stored or forwarded.
     */
    public void setDefaultZoomFlag(boolean zoomFlag) {
    }

    public boolean getBlockNetworkImage() {
        return settings.getBlockNetworkImage();
    }

    public void setFantasyFontFamily(String font) {
        settings.setFantasyFontFamily(font);
    }

    public boolean getBuiltInZoomControls() {
        return settings.getBuiltInZoomControls();
    }

    public void setFixedFontFamily(String font) {
        settings.setFixedFontFamily(font);
    }

    public int getCacheMode() {
        return settings.getCacheMode();
    }

    public void setGeolocationDatabasePath(String databasePath) {
        settings.setGeolocationDatabasePath(databasePath);
    }

    public String getCursiveFontFamily() {
        return settings.getCursiveFontFamily();
    }

    public void setGeolocationEnabled(boolean enabled) {
        settings.setGeolocationEnabled(enabled);
    }

    public boolean getDatabaseEnabled() {
        return settings.getDatabaseEnabled();
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        settings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    /**
     * Returns null regardless of any earlier setAppCachePath call.
     */
    public String getAppCachePath() {
        return null;
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public int getDefaultFixedFontSize() {
        return settings.getDefaultFixedFontSize();
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        // Mapped by constant name, for example NORMAL to the SDK's NORMAL. A name the SDK enum
        // lacks makes valueOf throw IllegalArgumentException, and a null argument throws
        // NullPointerException.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }

    public int getDefaultFontSize() {
        return settings.getDefaultFontSize();
    }

    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    public String getDefaultTextEncodingName() {
        return settings.getDefaultTextEncodingName();
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        settings.setLoadsImagesAutomatically(flag);
    }

    /**
     * Returns null for any context; getUserAgentString gives the agent the SDK settings hold.
     */
    public String getUserAgent(Context context) {
        return null;
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        settings.setMediaPlaybackRequiresUserGesture(require);
    }

    /**
     * Always null; no zoom density is read from the SDK.
     */
    public ZoomDensity getZoomDensity() {
        return null;
    }

    public void setMinimumFontSize(int size) {
        settings.setMinimumFontSize(size);
    }

    public boolean getDisplayZoomControls() {
        return settings.getDisplayZoomControls();
    }

    public void setMinimumLogicalFontSize(int size) {
        settings.setMinimumLogicalFontSize(size);
    }

    public boolean getDomStorageEnabled() {
        return settings.getDomStorageEnabled();
    }

    /**
     * TargetApi only tells lint the intended API level; no runtime version check is made here, so
     * the call goes to the SDK on every device.
     */
    @TargetApi(21)
    public void setMixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
    }

    public String getFantasyFontFamily() {
        return settings.getFantasyFontFamily();
    }

    public void setNeedInitialFocus(boolean flag) {
        settings.setNeedInitialFocus(flag);
    }

    public String getFixedFontFamily() {
        return settings.getFixedFontFamily();
    }

    /**
     * Does nothing; the priority is not stored or forwarded.
     */
    public void setRenderPriority(int priority) {
    }

    /**
     * Returns the same SDK object the other methods use, so changes made through it show up in
     * this wrapper's getters.
     */
    public Object getNativeSettings() {
        return settings;
    }

    /**
     * Ignored; getPluginState stays null.
     */
    public void setPluginState(PluginState state) {
    }

    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return settings.getJavaScriptCanOpenWindowsAutomatically();
    }

    public void setSansSerifFontFamily(String font) {
        settings.setSansSerifFontFamily(font);
    }

    public boolean getJavaScriptEnabled() {
        return settings.getJavaScriptEnabled();
    }

    public void setSaveFormData(boolean save) {
        settings.setSaveFormData(save);
    }

    public LayoutAlgorithm getLayoutAlgorithm() {
        // Reverse name mapping from the SDK constant to the interface's LayoutAlgorithm; it fails
        // the same ways as setLayoutAlgorithm, and a null from the SDK getter throws
        // NullPointerException.
        return LayoutAlgorithm.valueOf(settings.getLayoutAlgorithm().name());
    }

    public void setSavePassword(boolean save) {
        settings.setSavePassword(save);
    }

    public boolean getLoadWithOverviewMode() {
        return settings.getLoadWithOverviewMode();
    }

    public void setSerifFontFamily(String font) {
        settings.setSerifFontFamily(font);
    }

    public boolean getLoadsImagesAutomatically() {
        return settings.getLoadsImagesAutomatically();
    }

    public void setStandardFontFamily(String font) {
        settings.setStandardFontFamily(font);
    }

    public boolean getMediaPlaybackRequiresUserGesture() {
        return settings.getMediaPlaybackRequiresUserGesture();
    }

    public void setSupportMultipleWindows(boolean support) {
        settings.setSupportMultipleWindows(support);
    }

}
