/*
 * NwCacheManager implementation that forwards both calls unchanged to the NwCacheManagerImpl
 * singleton, looking it up on every call instead of keeping a reference.
 */
package app.rallerel;

import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheManager;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheService;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.network.ccdn.api.nwcache.NwCacheManagerImpl;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend",
        ExportJarName = "unknown",
        Level = "product",
        Product = ":android-phone-mobilesdk-netsdkextdepend")
public class RalleRelBridge implements NwCacheManager {

    @Override
    public NwCacheService getRalleRelService() {
        return NwCacheManagerImpl.getInstance().getRalleRelService();
    }

    @Override
    public boolean useRalleRel(Object hcExtra) {
        // hcExtra is passed through as is; this class adds no checks or defaults of its own.
        return NwCacheManagerImpl.getInstance().useRalleRel(hcExtra);
    }
}
