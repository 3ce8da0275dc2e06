// Stand-in for the mPaaS transport core's readable request type (TransportRequest): URL (and, after a CDN rewrite,
// the origin and CDN URLs), method, headers, named extras and whether the gateway wants it signed.
package com.alipay.mobile.common.transport.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransportRequest {
    public String url;
    public String method = "GET";
    public boolean signed;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, String> extras = new HashMap<>();
    public String originUrl;
    public String cdnUrl;

    public TransportRequest(String url) {
        this.url = url;
    }

    public String getUrlString() { return url; }

    public URL getUrl() { return toUrl(url); }

    public String getOriginUrlString() { return originUrl; }

    public URL getCdnUrl() { return toUrl(cdnUrl); }

    public String getMethod() { return method; }

    public void setHeader(String name, String value) { headers.put(name, value); }

    public String getHeaderValue(String name) { return headers.get(name); }

    public boolean hasHeader(String name) { return headers.containsKey(name); }

    public ArrayList<Header> getHeaders() {
        ArrayList<Header> list = new ArrayList<>();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            list.add(new BasicHeader(e.getKey(), e.getValue()));
        }
        return list;
    }

    public String getExtra(String key) { return extras.get(key); }

    public void putExtra(String key, String value) { extras.put(key, value); }

    public boolean needsSignature() { return signed; }

    private static URL toUrl(String s) {
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
