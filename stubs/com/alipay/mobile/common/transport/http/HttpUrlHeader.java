// Stand-in for the mPaaS transport core's response headers (HttpUrlHeader): header lines by name.
package com.alipay.mobile.common.transport.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

public class HttpUrlHeader {
    private final List<Header> headers = new ArrayList<>();

    public void addHead(String name, String value) { headers.add(new BasicHeader(name, value)); }

    /** The first value of that name (any case), or null. */
    public String getHead(String name) {
        for (Header h : headers) {
            if (h.getName() != null && h.getName().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    public Header[] getAllHeaders() { return headers.toArray(new Header[0]); }
}
