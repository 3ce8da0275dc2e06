// Stand-in for the mPaaS network-cache entry (NwCacheEntry): its state, the stored headers and body, and the
// validators.
package com.alipay.mobile.common.netsdkextdependapi.nwcache;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

public class NwCacheEntry {
    public enum NwCacheState { NOTFOUND, VALID, EXPIRED, INCONSISTENT_SIZE }

    private final NwCacheState state;
    private final Collection<Header> headers;
    private final byte[] body;
    private final InputStream content;

    public NwCacheEntry(NwCacheState state, Collection<Header> headers, byte[] body) {
        this.state = state;
        this.headers = headers == null ? Collections.<Header>emptyList() : headers;
        this.body = body == null ? new byte[0] : body;
        this.content = new ByteArrayInputStream(this.body);
    }

    public NwCacheState getState() { return state; }

    public Collection<Header> getHeaders() { return headers; }

    public int getContentLength() { return body.length; }

    public InputStream getContentInputStream() { return content; }

    public String getEtag() { return header("ETag"); }

    public String getLastModified() { return header("Last-Modified"); }

    private String header(String name) {
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return null;
    }
}
