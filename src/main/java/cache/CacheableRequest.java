package cache;

import com.alipay.mobile.common.transport.http.TransportRequest;

/** A request whose response may be read from and written to the cache. */
public class CacheableRequest extends TransportRequest {
    private boolean cacheAllowed = true;
    private boolean cacheRead = true;
    private boolean cacheWrite = true;

    public CacheableRequest(String url) {
        super(url);
    }

    public boolean isCacheAllowed() {
        return cacheAllowed;
    }

    public void setCacheRead(boolean read) {
        cacheRead = read;
    }

    public void setCacheWrite(boolean write) {
        cacheWrite = write;
    }
}
