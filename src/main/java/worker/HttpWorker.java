/*
 * Runs one request as a u_2 call. call() puts a NetContext in httpContext, gets the response
 * through fetchResponse, and passes it to handleResponseHeaders and handleResponse, then times the
 * call. handleResponse opens the body, wraps it in a ResponseInputStream tied to this worker,
 * builds an HttpResponse2 with createResponse and passes it to processResponse. processResponse
 * gives the request lastResponse and marks the worker finished. Steps share state through fields:
 * lastResponse and x are set before the later steps run, and requestContext.monitorData is where
 * headers, errors and body size are written.
 */
package worker;

import android.os.SystemClock;

import com.alipay.mobile.common.transport.http.HttpException;
import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.http.t_2;
import com.alipay.mobile.common.transport.http.u_2;
import com.alipay.mobile.common.transport.utils.i;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import context.RequestContext;
import response.HttpResponse2;
import rpc.RpcResponse;

/**
 * A transport worker in steps a subclass may change: fetch the response (fetchResponse), take its headers
 * (handleResponseHeaders), turn it into the call's response (handleResponse, createResponse, wrapResponseStream),
 * hand that on (processResponse), and report (reportCacheState); a failure goes to handleException.
 */
public class HttpWorker extends u_2 {
    public final o_2 config;
    public final s_2 request;
    /**
     * Built from o.c(). Its monitorData is written by handleResponseHeaders, handleException and
     * the body stream, and read by reportCacheState.
     */
    public final RequestContext requestContext = new RequestContext(o.c());
    public HttpResponse lastResponse;
    /**
     * Milliseconds of elapsedRealtime from the start of call() until handleResponse returns; stays
     * 0 when the call throws.
     */
    public long costTime;
    public boolean finished;

    public HttpWorker(o_2 config, s_2 request) {
        super(config, request);
        this.config = config;
        this.request = request;
    }

    public s_2 getRequest() {
        return request;
    }

    public HttpUriRequest getHttpUriRequest() {
        return u0();
    }

    @Override
    public RpcResponse call() throws Exception {
        long start = SystemClock.elapsedRealtime();
        try {
            // Put in httpContext before the fetch, so it is already there under NET_CONTEXT when
            // a0 receives the context.
            httpContext.setAttribute("NET_CONTEXT", new net.NetContext(o.c()));
            HttpResponse response = fetchResponse();
            lastResponse = response;
            x = response;
            handleResponseHeaders(response);
            int status = response.getStatusLine().getStatusCode();
            // A null resData is passed because the body is read from the entity in handleResponse,
            // not handed in as text.
            RpcResponse result = handleResponse(request, response, status, null);
            costTime = SystemClock.elapsedRealtime() - start;
            reportCacheState();
            return result;
        } catch (Exception e) {
            // Only an HttpException reaches handleException; every exception, of any type, is
            // rethrown unchanged.
            if (e instanceof HttpException) {
                handleException((HttpException) e);
            }
            throw e;
        }
    }

    /** The response from the network. */
    public HttpResponse fetchResponse() {
        HttpUriRequest uriRequest = getHttpUriRequest();
        HttpHost host = URIUtils.extractHost(uriRequest.getURI());
        try {
            return a0(host, uriRequest, httpContext);
        } catch (Exception e) {
            // Any failure that is not already an HttpException is wrapped with code 6. sneakyThrow
            // rethrows the checked exception without this method declaring it.
            throw HttpWorker.<RuntimeException>sneakyThrow(
                    e instanceof HttpException ? e : new HttpException(6, e.toString(), e));
        }
    }

    public void handleResponseHeaders(HttpResponse response) {
        i.d(requestContext.monitorData, "HRC", String.valueOf(response.getStatusLine().getStatusCode()));
    }

    public RpcResponse handleResponse(s_2 request, HttpResponse response, int httpStatus, String resData) {
        InputStream content;
        try {
            // A response without an entity gets an empty stream, so there is always a body to
            // wrap.
            content = response.getEntity() == null ? new ByteArrayInputStream(new byte[0]) : response.getEntity().getContent();
        } catch (IOException e) {
            throw HttpWorker.<RuntimeException>sneakyThrow(e);
        }
        // wrapResponseStream runs first, so the body inside the response is the counting stream,
        // not the raw entity content.
        t_2 result = createResponse(response, httpStatus, response.getStatusLine().getReasonPhrase(),
                wrapResponseStream(content, response));
        processResponse((HttpResponse2) result);
        return result;
    }

    public ResponseInputStream wrapResponseStream(InputStream in, HttpResponse response) {
        return new ResponseInputStream(in, requestContext, config, this);
    }

    public t_2 createResponse(HttpResponse response, int httpStatus, String reason, ResponseInputStream body) {
        com.alipay.mobile.common.transport.http.HttpUrlHeader header = new com.alipay.mobile.common.transport.http.HttpUrlHeader();
        for (org.apache.http.Header h : response.getAllHeaders()) {
            header.addHead(h.getName(), h.getValue());
        }
        return new HttpResponse2(header, httpStatus, reason, body);
    }

    /** Hands the response to the request and ends the call. */
    public void processResponse(HttpResponse2 response) {
        request.l1(lastResponse);
        finishRequest();
    }

    /** Without a cache there is nothing to revalidate: the first response stands. */
    public t_2 revalidateCache(HttpResponse response, int httpStatus, String resData, t_2 firstRes) {
        return firstRes;
    }

    public void finishRequest() {
        finished = true;
        request.K1(o.c().snapshot());
    }

    public void handleException(HttpException exception) {
        i.d(requestContext.monitorData, "ERROR", exception.getMessage());
    }

    /** The cache state recorded for the call, if any. */
    public String reportCacheState() {
        return i.b(requestContext.monitorData, "cachestate");
    }

    /**
     * Throws t as an unchecked T. The declared RuntimeException return lets callers write throw
     * sneakyThrow(e), so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
