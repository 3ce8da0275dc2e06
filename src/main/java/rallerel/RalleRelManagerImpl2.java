package rallerel;

import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheManager;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheService;

/**
 * Default that turns network caching off: there is no cache service and useRalleRel is always
 * false.
 */
public class RalleRelManagerImpl2 implements NwCacheManager {

    @Override
    public NwCacheService getRalleRelService() {
        return null;
    }

    @Override
    public boolean useRalleRel(Object obj) {
        return false;
    }
}
