/*
 * Implements IAlipayCookieSyncManager over the platform CookieSyncManager, holding the instance in
 * a field. createInstance or getInstance must run first, because the other methods use that field.
 * The platform getInstance throws IllegalStateException if createInstance was never called.
 */
package web.cookie;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.alipay.mobile.cookie.IAlipayCookieSyncManager;

public class CookieSyncManagerAdapter implements IAlipayCookieSyncManager {

    public CookieSyncManager cookieSyncManager;

    @Override
    public void createInstance(Context context) {
       cookieSyncManager = CookieSyncManager.createInstance(context);
    }

    @Override
    public void getInstance() {
        cookieSyncManager = CookieSyncManager.getInstance();
    }

    @Override
    public void resetSync() {
        cookieSyncManager.resetSync();
    }

    @Override
    public void run() {
        cookieSyncManager.run();
    }

    @Override
    public void startSync() {
        cookieSyncManager.startSync();
    }

    @Override
    public void stopSync() {
        cookieSyncManager.stopSync();
    }

    @Override
    public void sync() {
        cookieSyncManager.sync();
    }
}
