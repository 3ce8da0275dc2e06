/*
 * Stand-in for the MYWeb kernel's per-web-view config (render mode and the like); the stand-in WebView has no
 * choices to make.
 */
package com.alipay.mywebview.sdk;

public class WebViewConfig {
}
