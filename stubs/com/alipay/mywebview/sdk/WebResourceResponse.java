/*
 * Stand-in for the MYWeb kernel's resource response: the system one.
 */
package com.alipay.mywebview.sdk;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
