/*
 * Supplies the active NetTelephonyManager, preferring one set through setManager and otherwise a
 * lazily created, cached default.
 */
package telephony;

import com.alipay.mobile.common.transport.sys.telephone.NetTelephonyManager;

/**
 * Keeps the NetTelephonyManager implementation in use.
 */
public class TelephonyManagerHolder {
    public static NetTelephonyManager fallbackManager;

    public static NetTelephonyManager manager;

    /**
     * Passing null to setManager makes this fall back to the cached default again.
     */
    public static final NetTelephonyManager getManager() {
        if (null != manager) {
            return manager;
        }
        return fallbackManager != null ? fallbackManager : (fallbackManager = new DefaultTelephonyManager());
    }

    public static final void setManager(NetTelephonyManager manager) {
        TelephonyManagerHolder.manager = manager;
    }
}
