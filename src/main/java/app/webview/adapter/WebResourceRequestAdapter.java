/*
 * Exposes an SDK WebResourceRequest as an APWebResourceRequest by forwarding each query to the
 * wrapped request. Every getter tolerates a null request: it answers null for method, headers and
 * URL, and false for hasGesture and isForMainFrame. An adapter built around null can therefore
 * still be queried.
 */
package app.webview.adapter;

import android.net.Uri;

import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mywebview.sdk.WebResourceRequest;

import java.util.Map;

public class WebResourceRequestAdapter implements  APWebResourceRequest {

    public WebResourceRequest request;

    public WebResourceRequestAdapter(WebResourceRequest request) {
        this.request = request;
    }

    @Override
    public String getMethod() {
        if (this.request != null) {
            return this.request.getMethod();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        if (this.request != null) {
            // The header map is returned as the request provides it, without wrapping.
            return this.request.getRequestHeaders();
        } else {
            return null;
        }
    }

    @Override
    public Uri getUrl() {
        if (this.request != null) {
            return this.request.getUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasGesture() {
        if (this.request != null) {
            return this.request.hasGesture();
        } else {
            return false;
        }
    }

    @Override
    public boolean isForMainFrame() {
        if (this.request != null) {
            return this.request.isForMainFrame();
        } else {
            return false;
        }
    }

}
