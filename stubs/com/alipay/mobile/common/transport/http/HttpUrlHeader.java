// Stand-in for the mPaaS transport core's response headers (HttpUrlHeader): header lines by name, and all of them
// as a map of name to values.
package com.alipay.mobile.common.transport.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    public Map<String, List<String>> toMultimap() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (Header h : headers) {
            List<String> values = map.get(h.getName());
            if (values == null) {
                values = new ArrayList<>();
                map.put(h.getName(), values);
            }
            values.add(h.getValue());
        }
        return map;
    }
}
