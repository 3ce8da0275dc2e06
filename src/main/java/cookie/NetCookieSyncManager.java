/*
 * Holds one static cookie sync delegate, which is a SystemCookieSyncManager set when the singleton
 * is first built. For that default delegate, initWithContext or initWithoutContext must run before
 * syncCookies so the delegate has a platform sync manager to call. setCustomCookieSyncManager
 * replaces the delegate for all callers.
 */
package cookie;

import android.content.Context;

import com.alipay.mobile.common.transport.http.cookie.IAlipayNetCookieSyncManager;
import com.alipay.mobile.common.transport.utils.b0_2;

public class NetCookieSyncManager {

    public static NetCookieSyncManager instance = null;

    public static IAlipayNetCookieSyncManager syncManager = null;

    /**
     * Building an instance overwrites the static delegate, including any custom one set earlier.
     */
    public NetCookieSyncManager() {
        syncManager = new SystemCookieSyncManager();
    }

    public static void createInstance(Context context) {
        syncManager.createInstance(context);
    }

    public static NetCookieSyncManager getInstance() {
        if (null != instance) {
            return instance;
        }

        synchronized (NetCookieSyncManager.class) {
            if (instance == null) {
                instance = new NetCookieSyncManager();
            }
        }
        return instance;
    }

    public static NetCookieSyncManager initWithContext(Context context) {
        // Building the singleton is what creates the default delegate. Without that step, the next
        // call would dereference a null syncManager.
        if (syncManager == null) {
            getInstance();
        }

        createInstance(context);
        return getInstance();
    }

    public static NetCookieSyncManager initWithoutContext() {
        if (syncManager == null) {
            getInstance();
        }

        syncManager.getInstance();
        return getInstance();
    }

    public void syncCookies() {
        syncManager.sync();
    }

    public synchronized void setCustomCookieSyncManager(IAlipayNetCookieSyncManager customCookieSyncManager) {
        if(customCookieSyncManager != null) {
            syncManager = customCookieSyncManager;
            b0_2.h("ANetCookieSyncManager", "setCustomCookieSyncManager");
        }
    }
}
