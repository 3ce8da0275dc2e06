/*
 * Serves resource requests made by service workers. Each request is wrapped and handed to the
 * controller provider. A non-null platform response is copied into the SDK's response type,
 * carrying over only its MIME type, encoding and data. Requests whose origin matches the bridge
 * origin get an Access-Control-Allow-Origin header built from the page's referer, and the noCache
 * flag adds a Cache-Control header. Null is returned when the request has no URL or the provider
 * returns null.
 */
package h5.serviceworker;

import android.net.Uri;

import app.webview.wrap.ResourceRequestWrapper;

import com.alipay.mobile.nebula.provider.H5ServiceWorkerControllerProvider;
import com.alipay.mobile.nebula.util.H5UrlHelper;
import com.alipay.mywebview.sdk.ServiceWorkerClient;
import com.alipay.mywebview.sdk.WebResourceRequest;
import com.alipay.mywebview.sdk.WebResourceResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class H5ServiceWorkerClient extends ServiceWorkerClient {
    public H5ServiceWorkerControllerProvider controllerProvider;
    public boolean noCache;
    public static final String TAG = "H5UcService::H5ServiceWorkerClient";

    public H5ServiceWorkerClient(H5ServiceWorkerControllerProvider controllerProvider, boolean noCache) {
        this.controllerProvider = controllerProvider;
        this.noCache = noCache;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest webResourceRequest) {
        ResourceRequestWrapper requestWrapper = new ResourceRequestWrapper(webResourceRequest);
        // The provider runs before the URL check, so it is consulted even for requests that end up
        // returning null.
        android.webkit.WebResourceResponse originResponse = controllerProvider.shouldInterceptRequest4ServiceWorker(requestWrapper);
        Uri requestUri = webResourceRequest.getUrl();
        String origin = null;
        if (requestUri != null){
            // Only scheme and host are joined, so any port is dropped: a request to the bridge
            // host on any port still matches the comparison below.
            origin = requestUri.getScheme() + "://" + requestUri.getHost();
        } else {
            return null;
        }
        //针对发往kylinBridge请求的跨域处理
        if (originResponse == null) {
            return null;
        }
        WebResourceResponse result = new WebResourceResponse(originResponse.getMimeType(), originResponse.getEncoding(), originResponse.getData());
        Map<String, String> headerMap = new HashMap<>();
        if ("https://kylinBridge.example".equalsIgnoreCase(origin)) {
            String parentPageUrl = "*";
            Map<String, String> requestHeader = webResourceRequest.getRequestHeaders();
            if (requestHeader == null) {
                headerMap.put("Access-Control-Allow-Origin", parentPageUrl);
            } else {
                // header names are matched case-insensitively
                String refererKey = null;
                Iterator<String> keyIterator = requestHeader.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if ("referer".equalsIgnoreCase(key)) {
                        refererKey = key;
                        break;
                    }
                }
                if (refererKey != null) {
                    Uri refererUrl = H5UrlHelper.parseUrl(requestHeader.get(refererKey));
                    if (refererUrl != null) {
                        parentPageUrl = refererUrl.getScheme() + "://" + refererUrl.getEncodedAuthority();
                    }
                }
                headerMap.put("Access-Control-Allow-Origin", parentPageUrl);
            }
        }
        if (noCache) {
            headerMap.put("Cache-Control", "no-cache");
        }
        // Headers are set only when at least one was added; otherwise the response's headers are
        // left as they are.
        if (!headerMap.isEmpty()) {
            result.setResponseHeaders(headerMap);
        }
        return result;
    }
}
