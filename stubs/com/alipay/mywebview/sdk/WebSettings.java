/*
 * Stand-in for the MYWeb kernel's WebSettings: the settings of the system web view that backs the stand-in
 * WebView, each setter and getter handed on to it. The default user agent is the system web view's.
 */
package com.alipay.mywebview.sdk;

import android.content.Context;

public class WebSettings {
    public enum LayoutAlgorithm {
        NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING
    }

    private final android.webkit.WebSettings settings;

    public WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public static String getDefaultUserAgent(Context context) {
        return android.webkit.WebSettings.getDefaultUserAgent(context);
    }

    public boolean getAllowContentAccess() {
        return settings.getAllowContentAccess();
    }

    public boolean getAllowFileAccess() {
        return settings.getAllowFileAccess();
    }

    public boolean getAllowFileAccessFromFileURLs() {
        return settings.getAllowFileAccessFromFileURLs();
    }

    public boolean getAllowUniversalAccessFromFileURLs() {
        return settings.getAllowUniversalAccessFromFileURLs();
    }

    public boolean getBlockNetworkImage() {
        return settings.getBlockNetworkImage();
    }

    public boolean getBuiltInZoomControls() {
        return settings.getBuiltInZoomControls();
    }

    public int getCacheMode() {
        return settings.getCacheMode();
    }

    public String getCursiveFontFamily() {
        return settings.getCursiveFontFamily();
    }

    public boolean getDatabaseEnabled() {
        return settings.getDatabaseEnabled();
    }

    public int getDefaultFixedFontSize() {
        return settings.getDefaultFixedFontSize();
    }

    public int getDefaultFontSize() {
        return settings.getDefaultFontSize();
    }

    public String getDefaultTextEncodingName() {
        return settings.getDefaultTextEncodingName();
    }

    public boolean getDisplayZoomControls() {
        return settings.getDisplayZoomControls();
    }

    public boolean getDomStorageEnabled() {
        return settings.getDomStorageEnabled();
    }

    public String getFantasyFontFamily() {
        return settings.getFantasyFontFamily();
    }

    public String getFixedFontFamily() {
        return settings.getFixedFontFamily();
    }

    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return settings.getJavaScriptCanOpenWindowsAutomatically();
    }

    public boolean getJavaScriptEnabled() {
        return settings.getJavaScriptEnabled();
    }

    public LayoutAlgorithm getLayoutAlgorithm() {
        return LayoutAlgorithm.valueOf(settings.getLayoutAlgorithm().name());
    }

    public boolean getLoadWithOverviewMode() {
        return settings.getLoadWithOverviewMode();
    }

    public boolean getLoadsImagesAutomatically() {
        return settings.getLoadsImagesAutomatically();
    }

    public boolean getMediaPlaybackRequiresUserGesture() {
        return settings.getMediaPlaybackRequiresUserGesture();
    }

    public int getMinimumFontSize() {
        return settings.getMinimumFontSize();
    }

    public int getMinimumLogicalFontSize() {
        return settings.getMinimumLogicalFontSize();
    }

    public String getSansSerifFontFamily() {
        return settings.getSansSerifFontFamily();
    }

    public boolean getSaveFormData() {
        return settings.getSaveFormData();
    }

    public boolean getSavePassword() {
        return settings.getSavePassword();
    }

    public String getSerifFontFamily() {
        return settings.getSerifFontFamily();
    }

    public String getStandardFontFamily() {
        return settings.getStandardFontFamily();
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

    public void setAllowContentAccess(boolean value) {
        settings.setAllowContentAccess(value);
    }

    public void setAllowFileAccess(boolean value) {
        settings.setAllowFileAccess(value);
    }

    public void setAllowFileAccessFromFileURLs(boolean value) {
        settings.setAllowFileAccessFromFileURLs(value);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean value) {
        settings.setAllowUniversalAccessFromFileURLs(value);
    }

    public void setAppCacheEnabled(boolean value) {
        settings.setAppCacheEnabled(value);
    }

    public void setAppCachePath(String value) {
        settings.setAppCachePath(value);
    }

    public void setBlockNetworkImage(boolean value) {
        settings.setBlockNetworkImage(value);
    }

    public void setBuiltInZoomControls(boolean value) {
        settings.setBuiltInZoomControls(value);
    }

    public void setCacheMode(int value) {
        settings.setCacheMode(value);
    }

    public void setCursiveFontFamily(String value) {
        settings.setCursiveFontFamily(value);
    }

    public void setDatabaseEnabled(boolean value) {
        settings.setDatabaseEnabled(value);
    }

    public void setDatabasePath(String value) {
        settings.setDatabasePath(value);
    }

    public void setDefaultFixedFontSize(int value) {
        settings.setDefaultFixedFontSize(value);
    }

    public void setDefaultFontSize(int value) {
        settings.setDefaultFontSize(value);
    }

    public void setDefaultTextEncodingName(String value) {
        settings.setDefaultTextEncodingName(value);
    }

    public void setDisplayZoomControls(boolean value) {
        settings.setDisplayZoomControls(value);
    }

    public void setDomStorageEnabled(boolean value) {
        settings.setDomStorageEnabled(value);
    }

    public void setFantasyFontFamily(String value) {
        settings.setFantasyFontFamily(value);
    }

    public void setFixedFontFamily(String value) {
        settings.setFixedFontFamily(value);
    }

    public void setGeolocationDatabasePath(String value) {
        settings.setGeolocationDatabasePath(value);
    }

    public void setGeolocationEnabled(boolean value) {
        settings.setGeolocationEnabled(value);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean value) {
        settings.setJavaScriptCanOpenWindowsAutomatically(value);
    }

    public void setJavaScriptEnabled(boolean value) {
        settings.setJavaScriptEnabled(value);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public void setLoadWithOverviewMode(boolean value) {
        settings.setLoadWithOverviewMode(value);
    }

    public void setLoadsImagesAutomatically(boolean value) {
        settings.setLoadsImagesAutomatically(value);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean value) {
        settings.setMediaPlaybackRequiresUserGesture(value);
    }

    public void setMinimumFontSize(int value) {
        settings.setMinimumFontSize(value);
    }

    public void setMinimumLogicalFontSize(int value) {
        settings.setMinimumLogicalFontSize(value);
    }

    public void setMixedContentMode(int value) {
        settings.setMixedContentMode(value);
    }

    public void setNeedInitialFocus(boolean value) {
        settings.setNeedInitialFocus(value);
    }

    public void setSansSerifFontFamily(String value) {
        settings.setSansSerifFontFamily(value);
    }

    public void setSaveFormData(boolean value) {
        settings.setSaveFormData(value);
    }

    public void setSavePassword(boolean value) {
        settings.setSavePassword(value);
    }

    public void setSerifFontFamily(String value) {
        settings.setSerifFontFamily(value);
    }

    public void setStandardFontFamily(String value) {
        settings.setStandardFontFamily(value);
    }

    public void setSupportMultipleWindows(boolean value) {
        settings.setSupportMultipleWindows(value);
    }

    public void setSupportZoom(boolean value) {
        settings.setSupportZoom(value);
    }

    public void setTextZoom(int value) {
        settings.setTextZoom(value);
    }

    public void setUseWideViewPort(boolean value) {
        settings.setUseWideViewPort(value);
    }

    public void setUserAgentString(String value) {
        settings.setUserAgentString(value);
    }

    public boolean supportMultipleWindows() {
        return settings.supportMultipleWindows();
    }

    public boolean supportZoom() {
        return settings.supportZoom();
    }
}
