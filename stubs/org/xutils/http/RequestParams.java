/*
 * Stand-in for xUtils3's RequestParams (xUtils is an AAR not served as a jar): the URL, method, query and body
 * parameters, a raw body, headers, proxy and SSL socket factory of one request, as org.xutils.x sends it.
 */
package org.xutils.http;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class RequestParams {
    private final String uri;
    private HttpMethod method;
    final List<String[]> queryParams = new ArrayList<>();
    final List<String[]> bodyParams = new ArrayList<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    String bodyContent;
    Proxy proxy;
    SSLSocketFactory sslSocketFactory;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void addQueryStringParameter(String name, Object value) {
        queryParams.add(new String[]{name, value == null ? null : value.toString()});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void setBodyContent(String content) {
        bodyContent = content;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setSslSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }
}
