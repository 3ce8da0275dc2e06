/*
 * Stand-in for the MYWeb kernel's core status: facts about the web view's child (render) processes.
 */
package com.alipay.mywebview.sdk;

import java.util.Map;

public class WebViewCoreStatus {
    public Map<String, String> childProcessInfo;
}
