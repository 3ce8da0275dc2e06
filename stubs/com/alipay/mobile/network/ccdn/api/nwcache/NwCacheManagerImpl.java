// Stand-in for the mPaaS CCDN network cache (com.alipay.mobile.network.ccdn.api.nwcache.NwCacheManagerImpl), a
// host service: an in-memory HTTP cache keyed by the request URI. An entry is fresh for Cache-Control max-age
// seconds (else until Expires, else not at all) and then EXPIRED until a 304 refreshes it; no-store responses are
// refused. The gray switch lets every request use it.
package com.alipay.mobile.network.ccdn.api.nwcache;

import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheEntry;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheException;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheManager;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheService;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheStreamWriter;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NwCacheManagerImpl implements NwCacheManager {
    /** Error code for a response the cache must not keep. */
    public static final int NOT_CACHEABLE = 2001;

    private static final NwCacheManagerImpl INSTANCE = new NwCacheManagerImpl();

    private final MemoryCache cache = new MemoryCache();

    public static NwCacheManagerImpl getInstance() { return INSTANCE; }

    @Override
    public NwCacheService getRalleRelService() { return cache; }

    @Override
    public boolean useRalleRel(Object extra) { return true; }

    static final class Stored {
        final List<Header> headers;
        final byte[] body;
        final long storedAt;
        final long lifetimeMs;

        Stored(List<Header> headers, byte[] body, long storedAt, long lifetimeMs) {
            this.headers = headers;
            this.body = body;
            this.storedAt = storedAt;
            this.lifetimeMs = lifetimeMs;
        }
    }

    static final class MemoryCache implements NwCacheService {
        private final Map<String, Stored> entries = new ConcurrentHashMap<>();

        private static String key(HttpRequest request) { return request.getRequestLine().getUri(); }

        @Override
        public NwCacheEntry getEntry(HttpRequest request, Map<String, String> params) {
            Stored s = entries.get(key(request));
            if (s == null) {
                return new NwCacheEntry(NwCacheEntry.NwCacheState.NOTFOUND, null, null);
            }
            boolean fresh = System.currentTimeMillis() - s.storedAt < s.lifetimeMs;
            return new NwCacheEntry(fresh ? NwCacheEntry.NwCacheState.VALID : NwCacheEntry.NwCacheState.EXPIRED,
                    s.headers, s.body);
        }

        @Override
        public NwCacheStreamWriter putByStream(final HttpRequest request, final HttpResponse response) throws NwCacheException {
            final Header cc = response.getFirstHeader("Cache-Control");
            if (cc != null && cc.getValue().toLowerCase().contains("no-store")) {
                throw new NwCacheException(NOT_CACHEABLE, "no-store");
            }
            final List<Header> headers = new ArrayList<>(Arrays.asList(response.getAllHeaders()));
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            return new NwCacheStreamWriter() {
                @Override
                public void writeContentSegment(byte[] b, int off, int len) { body.write(b, off, len); }

                @Override
                public void close(boolean complete) {
                    if (complete) {
                        long now = System.currentTimeMillis();
                        entries.put(key(request), new Stored(headers, body.toByteArray(), now, lifetime(headers, now)));
                    }
                }
            };
        }

        @Override
        public void putOrUpdate(HttpRequest request, HttpResponse response) throws NwCacheException {
            Stored s = entries.get(key(request));
            if (s == null) {
                throw new NwCacheException(NOT_CACHEABLE, "nothing stored to update");
            }
            List<Header> headers = new ArrayList<>();
            for (Header h : s.headers) {
                if (!response.containsHeader(h.getName())) {
                    headers.add(h);
                }
            }
            headers.addAll(Arrays.asList(response.getAllHeaders()));
            long now = System.currentTimeMillis();
            entries.put(key(request), new Stored(headers, s.body, now, lifetime(headers, now)));
        }

        static long lifetime(List<Header> headers, long now) {
            for (Header h : headers) {
                if (h.getName().equalsIgnoreCase("Cache-Control")) {
                    for (String part : h.getValue().split(",")) {
                        String p = part.trim().toLowerCase();
                        if (p.equals("no-cache")) {
                            return 0;
                        }
                        if (p.startsWith("max-age=")) {
                            try {
                                return Long.parseLong(p.substring(8)) * 1000;
                            } catch (NumberFormatException e) {
                                return 0;
                            }
                        }
                    }
                }
            }
            for (Header h : headers) {
                if (h.getName().equalsIgnoreCase("Expires")) {
                    try {
                        return Math.max(0, DateUtils.parseDate(h.getValue()).getTime() - now);
                    } catch (Exception e) {
                        return 0;
                    }
                }
            }
            return 0;
        }
    }
}
