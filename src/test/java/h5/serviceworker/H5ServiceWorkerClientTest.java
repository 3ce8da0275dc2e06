/*
 * A Robolectric test of H5ServiceWorkerClient built over a lambda that answers an empty JavaScript
 * response for paths ending in .js and null otherwise. The bridge script gets an
 * Access-Control-Allow-Origin header taken from the Referer, plus no-cache. A .js file on another
 * host gets no allow-origin header. A non-.js request passes through as null.
 */
package h5.serviceworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.alipay.mywebview.sdk.WebResourceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class H5ServiceWorkerClientTest {

    /**
     * A minimal GET request that is not for the main frame and has no gesture; headers may be
     * null, as the later calls pass.
     */
    private static WebResourceRequest request(final String url, final Map<String, String> headers) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }

    @Test
    public void bridgeResponsesAllowTheRefererOriginAndNoCacheIsAdded() {
        // The lambda stands for the inner loader: it answers only paths ending in .js, so logo.png
        // gets null.
        H5ServiceWorkerClient client = new H5ServiceWorkerClient(
                request -> request.getUrl().getPath().endsWith(".js")
                        ? new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream(new byte[0]))
                        : null, true);

        Map<String, String> headers = client.shouldInterceptRequest(request("https://kylinBridge.example/bridge.js",
                Collections.singletonMap("Referer", "https://m.example.com:8443/pages/index.html"))).getResponseHeaders();
        assertEquals("https://m.example.com:8443", headers.get("Access-Control-Allow-Origin"));
        assertEquals("no-cache", headers.get("Cache-Control"));

        // No Referer and a different host: the response still comes back, but without an
        // allow-origin header.
        headers = client.shouldInterceptRequest(request("https://cdn.example.com/app.js", null)).getResponseHeaders();
        assertNull(headers.get("Access-Control-Allow-Origin"));
        assertNull(client.shouldInterceptRequest(request("https://cdn.example.com/logo.png", null)));
    }
}
