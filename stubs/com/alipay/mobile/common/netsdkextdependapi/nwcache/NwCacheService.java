// Stand-in for the mPaaS network-cache service interface (NwCacheService): look up an entry for a request, store a
// response while it streams, refresh a stored entry from a 304.
package com.alipay.mobile.common.netsdkextdependapi.nwcache;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import java.util.Map;

public interface NwCacheService {
    NwCacheEntry getEntry(HttpRequest request, Map<String, String> params) throws NwCacheException;

    NwCacheStreamWriter putByStream(HttpRequest request, HttpResponse response) throws NwCacheException;

    void putOrUpdate(HttpRequest request, HttpResponse response) throws NwCacheException;
}
