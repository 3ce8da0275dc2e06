/*
 * Presents an SDK WebResourceRequest as an APWebResourceRequest by forwarding each getter. A null
 * wrapped request is tolerated: object getters return null and the two boolean queries return
 * false.
 */
package app.webview.wrap;

import android.net.Uri;

import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mywebview.sdk.WebResourceRequest;

import java.util.Map;

public class ResourceRequestWrapper implements APWebResourceRequest {

    public WebResourceRequest request;

    public ResourceRequestWrapper(WebResourceRequest request) {
        this.request = request;
    }

    @Override
    public String getMethod() {
        return null != request ? request.getMethod() : null;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return null != request ? request.getRequestHeaders() : null;
    }

    @Override
    public Uri getUrl() {
        return null != request ? request.getUrl() : null;
    }

    @Override
    public boolean hasGesture() {
        // With no request, a gesture and a main-frame load both read as false, never as true.
        return null != request ? request.hasGesture() : false;
    }

    @Override
    public boolean isForMainFrame() {
        return null != request ? request.isForMainFrame() : false;
    }

}
