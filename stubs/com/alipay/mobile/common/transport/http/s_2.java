// Stand-in for the mPaaS transport core's HTTP request (HttpUrlRequest, obfuscated members): URL, method, headers,
// body, tags, timeouts, request id (C), cancel interceptor, statistics and, once sent, the Apache request built for
// it (C()) and the response handed back (l1). It is the transport request a Transport sends (transport.TransportRequest).
package com.alipay.mobile.common.transport.http;

import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import transport.TransportRequest;

public class s_2 extends TransportRequest {
    public String url;
    public String cdnUrl;
    public String method;
    public ArrayList<Header> headers = new ArrayList<>();
    public byte[] body;
    public InputStream bodyStream;
    public final Map<String, String> tags = new HashMap<>();
    public int readTimeout;
    public int connectTimeout;
    public String C = UUID.randomUUID().toString();
    public ZCancelInterceptor cancelInterceptor;
    public Map<String, String> statistics;
    public boolean rpc;
    public boolean selfEncrypt;
    public HttpRequest sentRequest;
    public HttpResponse response;

    public s_2(String url) {
        this.url = url;
    }

    /** The URL. */
    public String a0() { return url; }

    /** The CDN URL, when the request has one. */
    public String L() { return cdnUrl; }

    /** The method; GET without a body, else POST. */
    public String O() {
        if (!TextUtils.isEmpty(method)) {
            return method;
        }
        return body == null && bodyStream == null ? "GET" : "POST";
    }

    public ArrayList<Header> x() { return headers; }

    /** The tag of that name, or null. */
    public String T(String name) { return tags.get(name); }

    public int X() { return readTimeout; }

    public int S() { return connectTimeout; }

    public ZCancelInterceptor o() { return cancelInterceptor; }

    public void Q0(ZCancelInterceptor interceptor) { this.cancelInterceptor = interceptor; }

    public void K1(Map<String, String> statistics) { this.statistics = statistics; }

    /** Cancels the request: its interceptor first. */
    public void a() { cancel(); }

    @Override
    public void cancel() {
        super.cancel();
        if (cancelInterceptor != null) {
            cancelInterceptor.cancel();
        }
    }

    /** The request was cancelled. */
    public boolean d() { return isCanceled(); }

    /** The Apache request sent for it, once sent. */
    public HttpRequest C() { return sentRequest; }

    /** Takes the response. */
    public void l1(HttpResponse response) { this.response = response; }

    /** The request asks for self-encryption with its own keys (K, c0), on when m0. */
    public boolean e0() { return selfEncrypt; }

    public boolean m0() { return selfEncrypt; }

    public String K() { return T("encryptKeyVersion"); }

    public String c0() { return T("encryptPublicKey"); }

    /** The request turns self-encryption off (n0) or on (o0) against the global default. */
    public boolean n0() { return "false".equals(T("selfEncrypt")); }

    public boolean o0() { return "true".equals(T("selfEncrypt")); }

    /** The request is a test (mock) call. */
    public boolean r0() { return "true".equals(T("mock")); }

    /** The request is a background RPC. */
    public boolean i0() { return "true".equals(T("bgRpc")); }
}
