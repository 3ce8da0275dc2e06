// Stand-in for the mPaaS transport core's HTTP worker (obfuscated members), a host: call() builds the request with
// HttpRequestFactory, sends it over the factory's Apache client and hands back the response. The steps a worker
// may change: x() protocol headers, r1() link type, S0()/T0()/w0() trace info, a0() the exchange itself, d1() the
// response, g1() monitor values, K0() self-encryption, G0() one retry after an I/O failure. The request gets the
// response (l1) and the call's monitor values as statistics (K1).
package com.alipay.mobile.common.transport.http;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.mobile.common.transport.monitor.TransportContext;
import com.alipay.mobile.common.transport.utils.HttpRequestFactory;
import com.alipay.mobile.common.transport.utils.i;
import com.alipay.mobile.common.transport.utils.w0_2;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.UUID;

import net.NetContext;
import response.HttpResponse2;
import rpc.RpcResponse;

public class u_2 {
    public final o_2 a;
    public final Context b;
    public final s_2 c;
    public final TransportContext o = new TransportContext();
    public final HttpContext httpContext = new BasicHttpContext();
    public Object F;
    public HttpResponse x;
    private HttpUriRequest uriRequest;

    public u_2(o_2 factory, s_2 request) {
        this.a = factory;
        this.b = factory.context;
        this.c = request;
        this.o.e = UUID.randomUUID().toString().replace("-", "");
    }

    public s_2 q0() { return c; }

    /** The API of an RPC (its operationType), or null. */
    public String p0() { return c.T("operationType"); }

    /** The call is an RPC. */
    public boolean H0() { return c.rpc || !TextUtils.isEmpty(p0()); }

    public boolean K0() { return false; }

    /** A call that fails on I/O is tried once more when its API is retryable. */
    public boolean G0() { return w0_2.g().h(p0(), c.C); }

    /** The Content-Type of the response, once there is one. */
    public Header s0() { return x == null ? null : x.getFirstHeader("Content-Type"); }

    public String w0() { return "-"; }

    public void S0() { T0(w0()); }

    public void T0(String traceInfo) { i.g(o.c(), "TRACE_INFO", traceInfo); }

    public void x() {}

    public void r1() {}

    public void d1(s_2 request, HttpResponse response) {}

    public void g1() {}

    /** The Apache request for this call, built once from the request. */
    public HttpUriRequest u0() {
        if (uriRequest != null) {
            return uriRequest;
        }
        HttpEntity entity = c.body != null ? new ByteArrayEntity(c.body)
                : c.bodyStream != null ? new InputStreamEntity(c.bodyStream, -1) : null;
        HttpUriRequest r = HttpRequestFactory.createRequest(entity, c.O(), URI.create(c.a0()));
        for (Header h : c.x()) {
            r.addHeader(h);
        }
        if (c.X() > 0) {
            HttpConnectionParams.setSoTimeout(r.getParams(), c.X());
        }
        if (c.S() > 0) {
            HttpConnectionParams.setConnectionTimeout(r.getParams(), c.S());
        }
        c.sentRequest = r;
        uriRequest = r;
        return r;
    }

    /** The exchange: the factory's client sends the request. */
    public HttpResponse a0(HttpHost host, HttpRequest request, HttpContext context) throws Exception {
        return a.k().execute(host, request, context);
    }

    public RpcResponse call() throws Exception {
        if (c.d()) {
            throw new HttpException(5, "request canceled");
        }
        HttpUriRequest request = u0();
        x();
        r1();
        S0();
        httpContext.setAttribute("originRequest", c);
        httpContext.setAttribute("NET_CONTEXT", new NetContext(o.c()));
        HttpHost host = URIUtils.extractHost(request.getURI());
        HttpResponse response = null;
        int attempts = G0() ? 2 : 1;
        for (int n = 1; response == null; n++) {
            try {
                response = a0(host, request, httpContext);
            } catch (HttpException e) {
                throw e;
            } catch (IOException e) {
                if (n >= attempts) {
                    i.g(o.c(), "ERROR", e.toString());
                    throw new HttpException(6, e.toString(), e);
                }
            }
        }
        x = response;
        i.g(o.c(), "HRC", String.valueOf(response.getStatusLine().getStatusCode()));
        d1(c, response);
        t_2 result = toResponse(response);
        c.l1(response);
        g1();
        c.K1(o.c().snapshot());
        return result;
    }

    public static t_2 toResponse(HttpResponse response) throws IOException {
        HttpUrlHeader header = new HttpUrlHeader();
        for (Header h : response.getAllHeaders()) {
            header.addHead(h.getName(), h.getValue());
        }
        InputStream body = response.getEntity() == null ? new ByteArrayInputStream(new byte[0]) : response.getEntity().getContent();
        return new HttpResponse2(header, response.getStatusLine().getStatusCode(),
                response.getStatusLine().getReasonPhrase(), body);
    }
}
