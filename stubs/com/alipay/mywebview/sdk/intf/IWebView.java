/*
 * Stand-in for the MYWeb kernel's web view interface: its hit test result, shaped as android.webkit.WebView's.
 */
package com.alipay.mywebview.sdk.intf;

public interface IWebView {
    class HitTestResult {
        private final int type;
        private final String extra;

        public HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }
}
