// Stand-in for the mPaaS network-cache manager interface (NwCacheManager): the cache service and the per-request
// gray switch.
package com.alipay.mobile.common.netsdkextdependapi.nwcache;

public interface NwCacheManager {
    NwCacheService getRalleRelService();

    boolean useRalleRel(Object extra);
}
