/*
 * Stand-in for Mriver's web view abstraction (what MYWebViewInit.createWebView hands a mini app page).
 */
package com.mpaas.mriver.nebula.api.webview;

public interface APWebView {
}
