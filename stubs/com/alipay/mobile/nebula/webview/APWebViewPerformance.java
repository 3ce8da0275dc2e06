/*
 * Stand-in for the Nebula container's web view performance marker (a kernel adapter that reports performance):
 * the app calls none of its members.
 */
package com.alipay.mobile.nebula.webview;

public interface APWebViewPerformance {
}
