/*
 * Provides one process-wide cookie facade that forwards every cookie call to a replaceable
 * IAlipayNetCookieManager, by default an AndroidCookieManager. Callers reach it through
 * getInstance and may swap the delegate with setCustomCookieManager. Calls made after the swap go
 * to the new delegate.
 */
package cookie;

import android.webkit.ValueCallback;

import com.alipay.mobile.common.transport.http.cookie.IAlipayNetCookieManager;
import com.alipay.mobile.common.transport.utils.b0_2;

public class NetCookieManager {

    /**
     * Volatile so the unlocked read in getInstance sees a fully built instance. Creation is
     * guarded by the class lock with a second null check.
     */
    public static volatile NetCookieManager instance = null;
    public IAlipayNetCookieManager manager = null;

    public NetCookieManager() {
        this.manager = new AndroidCookieManager();
    }

    public static NetCookieManager getInstance() {
        if (null != instance){
            return instance;
        }

        synchronized (NetCookieManager.class) {
            if (instance == null) {
                instance = new NetCookieManager();
            }
        }
        return instance;
    }

    public void flush() {
        this.manager.flush();
    }

    public String getCookie(String url) {
        return this.manager.getCookie(url);
    }

    public boolean hasCookies() {
        return this.manager.hasCookies();
    }

    public void removeAllCookie() {
        this.manager.removeAllCookie();
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        this.manager.removeAllCookies(callback);
    }

    public void setAcceptCookie(boolean accept) {
        this.manager.setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        this.manager.setCookie(url, value);
    }

    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        this.manager.setCookie(url, value, callback);
    }

    /**
     * A null argument is ignored and the current delegate is kept. This method locks on the
     * instance, but the forwarding methods read the field without locking.
     */
    public synchronized void setCustomCookieManager(IAlipayNetCookieManager customCookieManager) {
        if(customCookieManager != null) {
            this.manager = customCookieManager;
            b0_2.h("ANetCookieManager", "setCustomCookieManager");
        }
    }
}
