/*
 * Holds one lazily created provider of NwCacheManager built on ServiceHolder. createService loads
 * the class named by ImplClassNames.NW_CACHE_MANAGER_IMPL by reflection. createDefaultService
 * returns RalleRelManagerImpl2, which offers no cache service and answers false.
 */
package rallerel;

import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheManager;

import netsdkext.ImplClassNames;
import netsdkext.ReflectionUtil;
import netsdkext.ServiceHolder;

public class RalleRelManagerProvider extends ServiceHolder<NwCacheManager> {
    public static RalleRelManagerProvider instance;

    /**
     * Double-checked locking: the outer check skips the lock once instance is set, and the inner
     * check under the lock stops two racing threads from each creating a provider.
     */
    public static final RalleRelManagerProvider getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (RalleRelManagerProvider.class) {
            if (instance == null) {
                instance = new RalleRelManagerProvider();
                return instance;
            }
            return instance;
        }
    }

    @Override
    public NwCacheManager createDefaultService() {
        return new RalleRelManagerImpl2();
    }

    @Override
    public NwCacheManager createService() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return ReflectionUtil.createInstance(ImplClassNames.NW_CACHE_MANAGER_IMPL, NwCacheManager.class);
    }
}
