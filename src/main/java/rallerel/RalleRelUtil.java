/*
 * Static entry points that fetch the NwCacheManager from RalleRelManagerProvider and forward to
 * it, turning any Throwable into a logged warning.
 */
package rallerel;

import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheService;

import java.util.logging.Level;

import netsdkext.ReflectionUtil;

public class RalleRelUtil {

    /**
     * Returns null on any failure, the same value the default manager returns, so callers can't
     * tell the two apart.
     */
    public static NwCacheService getRalleRelService2() {
        try {
            return RalleRelManagerProvider.getInstance().getService().getRalleRelService();
        } catch (Throwable th) {
            ReflectionUtil.logger.log(Level.WARNING, "RalleRelUtil-" + ("[getRalleRelService] error: " + th.toString()));
            return null;
        }
    }

    /**
     * Any failure yields false, matching the default manager's answer.
     */
    public static boolean useRalleRel2(Object obj) {
        try {
            return RalleRelManagerProvider.getInstance().getService().useRalleRel(obj);
        } catch (Throwable th) {
            ReflectionUtil.logger.log(Level.WARNING, "RalleRelUtil-" + ("[useRalleRel] error: " + th.toString()));
            return false;
        }
    }
}
