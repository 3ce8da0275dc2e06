/*
 * Carries an Apache HttpClient request over the ApHttpClientManager transport and turns the
 * HttpResponse2 it returns back into a BasicHttpResponse. execute reads the NetContext and the
 * originating DtnRequest from the HttpContext attributes "NET_CONTEXT" and "originRequest", so
 * both must be set before it is called. From those it builds an ApHttpRequest: ext params, RpcId
 * ext info, positive timeouts, request id, method, then headers and body copied from the Apache
 * request. It also swaps the DtnRequest's cancel interceptor for a CancelWrapper that reaches the
 * new request. One lazily created instance is shared through getInstance.
 */
package app.rpc.http;

import com.alipay.mobile.common.transport.http.ZCancelInterceptor;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.f1_2;
import com.alipay.mobile.common.transport.utils.i;
import com.alipay.mobile.common.transport.utils.v_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import ap.http.client.ApHttpClientManager;
import ap.http.client.ApHttpRequest;
import net.NetContext;
import response.HttpResponse2;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class DtnRpcClient {
    public static String TAG = "RpcDtnClient";
    public static DtnRpcClient instance;

    /**
     * Returns null both for request types that cannot carry a body and for ones whose entity is
     * unset; copyBody treats either case as "no body".
     */
    public static HttpEntity getRequestEntity(HttpRequest httpRequest) {
        if (!(httpRequest instanceof HttpEntityEnclosingRequest)) {
            return null;
        }
        HttpEntity entity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();
        if (entity == null) {
            return null;
        }
        return entity;
    }

    /**
     * Header names are lowercased with Locale.US so that, for example, "Content-Type" becomes
     * "content-type" whatever the device locale. Headers whose name trips the f1_2.O check are
     * logged and skipped instead of copied.
     */
    public static void copyHeaders(HttpRequest httpRequest, ApHttpRequest apHttpRequest) {
        for (Header header : httpRequest.getAllHeaders()) {
            if (f1_2.O(header.getName())) {
                b0_2.l(TAG, "O, headerKey is null.");
            } else {
                apHttpRequest.addHeader(header.getName().toLowerCase(Locale.US), header.getValue());
            }
        }
    }

    /**
     * A ByteArrayEntity is read fully into memory. Any other entity is passed on as its live
     * content stream, so it must not already have been consumed. REQ_SIZE is stored as a string
     * and becomes "-1" when the entity reports an unknown length.
     */
    public static void copyBody(HttpRequest httpRequest, ApHttpRequest apHttpRequest, NetContext netContext) throws IOException {
        HttpEntity requestEntity = getRequestEntity(httpRequest);
        if (requestEntity == null) {
            return;
        }
        if (requestEntity instanceof ByteArrayEntity) {
            apHttpRequest.setBody(EntityUtils.toByteArray(requestEntity));
        } else {
            apHttpRequest.setBodyStream(requestEntity.getContent());
        }
        netContext.getDataContainer().putDataItem("REQ_SIZE", "" + requestEntity.getContentLength());
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The rebuilt response is always labelled HTTP/1.1 and keeps the status code and reason phrase
     * from the transport response.
     */
    public final BasicHttpResponse toHttpResponse(HttpResponse2 httpResponse2) throws IOException {
        int statusCode = httpResponse2.getStatusCode();
        BasicHttpResponse basicHttpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, statusCode, httpResponse2.getReasonPhrase());
        InputStream bodyStream = httpResponse2.getBodyStream();
        // A 304 without body carries only headers, so no entity is attached
        if (statusCode == 304 && bodyStream.available() == 0) {
            // Header copying stops at the first header with a null name, so any headers after it
            // are dropped.
            for (Header header : httpResponse2.getHeaders().getAllHeaders()) {
                if (header.getName() == null) {
                    return basicHttpResponse;
                }
                basicHttpResponse.addHeader(header);
            }
            return basicHttpResponse;
        }
        // The entity length comes from the content-length header. getIntHeader falls back to -1
        // when that value does not parse as an int, and InputStreamEntity treats -1 as an unknown
        // length.
        InputStreamEntity inputStreamEntity = new InputStreamEntity(bodyStream, getIntHeader(httpResponse2, "content-length", -1));
        for (Header header2 : httpResponse2.getHeaders().getAllHeaders()) {
            String name = header2.getName();
            if (name == null) {
                break;
            }
            basicHttpResponse.addHeader(header2);
            // Content-Type and Content-Encoding are set on the entity as well as on the response,
            // so code that reads only the entity still sees them.
            if (name.equalsIgnoreCase("Content-Type")) {
                inputStreamEntity.setContentType(header2);
            } else if (name.equalsIgnoreCase("Content-Encoding")) {
                inputStreamEntity.setContentEncoding(header2);
            } else {
                name.equalsIgnoreCase("Content-Length");
            }
        }
        basicHttpResponse.setEntity(inputStreamEntity);
        return basicHttpResponse;
    }

    /**
     * Creates the shared instance on first use. The second null check inside the lock stops a
     * thread that waited on the lock from replacing an instance that another thread has just
     * created.
     */
    public static DtnRpcClient getInstance() {
        DtnRpcClient dtnRpcClient = instance;
        if (dtnRpcClient != null) {
            return dtnRpcClient;
        }
        synchronized (DtnRpcClient.class) {
            if (instance == null) {
                instance = new DtnRpcClient();
            }
        }
        return instance;
    }

    /**
     * Cancels in a chain: the previous interceptor runs first, then a() on the wrapped request. A
     * failure in either step is logged and swallowed, so the second step still runs after the
     * first throws.
     */
    public static class CancelWrapper implements ZCancelInterceptor {
        public s_2 httpRequest;
        public ZCancelInterceptor parentInterceptor;

        public CancelWrapper(ZCancelInterceptor cancelInterceptor, s_2 httpUrlRequest) {
            this.parentInterceptor = cancelInterceptor;
            this.httpRequest = httpUrlRequest;
        }

        @Override
        public void cancel() {
            if (this.parentInterceptor != null) {
                try {
                    this.parentInterceptor.cancel();
                } catch (Throwable th) {
                    b0_2.f(DtnRpcClient.getTag(), "failed parentInterceptor. exception = " + th.toString(), th);
                }
            }
            if (this.httpRequest == null) {
                return;
            }
            try {
                this.httpRequest.a();
            } catch (Throwable th2) {
                b0_2.f(DtnRpcClient.getTag(), "failed httpUrlRequest cancel. exception = " + th2.toString(), th2);
            }
        }
    }

    /**
     * Both context attributes must be present and of these types, or the casts and the
     * data-container call fail before any request is sent.
     */
    public HttpResponse execute(HttpRequest httpRequest, HttpHost httpHost, HttpContext httpContext) throws Exception {
        NetContext netContext = (NetContext) httpContext.getAttribute("NET_CONTEXT");
        DtnRequest dtnRequest = (DtnRequest) httpContext.getAttribute("originRequest");
        i.f(netContext.getDataContainer(), "NETTUNNEL", "dtn");
        ApHttpRequest apHttpRequest = new ApHttpRequest(dtnRequest.a0());
        apHttpRequest.setRpcMode(true);
        apHttpRequest.putExtParam("bizId", "RPC");
        // Forwards the RpcId header, which RpcHttpWorker.x sets, as ext info. For example, an
        // RpcId of 17 becomes "rpcid=17".
        Header firstHeader = httpRequest.getFirstHeader("RpcId");
        if (firstHeader != null) {
            apHttpRequest.setExtInfo("rpcid=" + firstHeader.getValue());
        }
        // Only values above zero are applied; zero or negative values leave the ApHttpRequest's
        // own settings in place.
        if (dtnRequest.X() > 0) {
            apHttpRequest.setReadTimeout(dtnRequest.X());
        }
        if (dtnRequest.S() > 0) {
            apHttpRequest.setConnectTimeout(dtnRequest.S());
        }
        // The previous interceptor is kept inside the wrapper, so cancelling the DtnRequest still
        // reaches it as well as the new request.
        ZCancelInterceptor parentInterceptor = dtnRequest.o();
        dtnRequest.Q0(new CancelWrapper(parentInterceptor, apHttpRequest));
        apHttpRequest.setRequestId(dtnRequest.C);
        apHttpRequest.setMethod(dtnRequest.O());
        copyHeaders(httpRequest, apHttpRequest);
        copyBody(httpRequest, apHttpRequest, netContext);
        // The manager's result is cast to HttpResponse2 before conversion; this blocks until the
        // transport returns.
        BasicHttpResponse httpResponse = toHttpResponse((HttpResponse2) ApHttpClientManager.getInstance().execute(apHttpRequest));
        v_2.i(httpHost, httpRequest, httpResponse, httpContext);
        // The ApHttpRequest's statistics are passed back to the DtnRequest only after the response
        // has been converted.
        dtnRequest.K1(apHttpRequest.getStatistics());
        return httpResponse;
    }

    /**
     * Returns the fallback whenever the header value does not parse as an int. For example, "12"
     * gives 12, while "abc" gives the fallback.
     */
    public int getIntHeader(HttpResponse2 httpResponse2, String str, int i) {
        try {
            return Integer.parseInt(httpResponse2.getHeaders().getHead(str));
        } catch (NumberFormatException unused) {
            return i;
        }
    }
}
