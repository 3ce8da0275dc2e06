/*
 * Stand-in for the MYWeb kernel's version constants. The kernel is not here (the stand-in WebView is the system
 * one), so its product version is 0.0.0 and its libraries carry no version in their names.
 */
package com.alipay.mywebview.sdk.setup;

public class SdkVersionConstants {
    public static final String PRODUCT_VERSION = "0.0.0";
    public static final String VERSIONED_ALIPAY_WEBVIEW_SO_NAME = "alipaywebview";
    public static final String VERSIONED_JSI_SO_NAME = "jsi";
}
