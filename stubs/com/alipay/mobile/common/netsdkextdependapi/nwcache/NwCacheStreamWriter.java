// Stand-in for the mPaaS network-cache stream writer (NwCacheStreamWriter): takes the body as it streams; close(true)
// keeps it, close(false) drops it.
package com.alipay.mobile.common.netsdkextdependapi.nwcache;

public interface NwCacheStreamWriter {
    void writeContentSegment(byte[] b, int off, int len) throws NwCacheException;

    void close(boolean complete) throws NwCacheException;
}
