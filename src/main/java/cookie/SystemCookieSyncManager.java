/*
 * Wraps the platform CookieSyncManager: createInstance or getInstance stores the platform manager
 * in a field and sync forwards to it, so sync works only after one of them has run.
 */
package cookie;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.alipay.mobile.common.transport.http.cookie.IAlipayNetCookieSyncManager;

public class SystemCookieSyncManager implements IAlipayNetCookieSyncManager {

    public CookieSyncManager syncManager;
    @Override
    public void sync() {
        syncManager.sync();
    }

    @Override
    public void createInstance(Context context) {
        syncManager = CookieSyncManager.createInstance(context);
    }

    @Override
    public void getInstance() {
        syncManager = CookieSyncManager.getInstance();
    }
}
