/*
 * Stand-in for the MYWeb kernel's per-view configuration: the render view type and the app the view serves.
 */
package com.alipay.mywebview.sdk;

public class WebViewConfig {
    public int renderViewType;
    public String appId;
}
