/*
 * Adapts the platform WebView CookieManager to the IAlipayNetCookieManager interface. Every
 * instance method fetches the shared manager lazily through getCookieManager and forwards its call
 * unchanged. If fetching the platform manager throws, the failure is logged and passed to
 * reportError, which reports at most once per three minutes, and the h_2 fallback is returned for
 * that call instead.
 */
package cookie;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.alipay.mobile.common.transport.http.h_2;
import com.alipay.mobile.common.transport.http.cookie.IAlipayNetCookieManager;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;

import java.util.concurrent.TimeUnit;

import netmonitor.LogEvent;
import netmonitor.LogReporter;

public class AndroidCookieManager implements IAlipayNetCookieManager {

    /**
     * Time in milliseconds of the last reported failure. It starts at 0, so the first failure
     * always gets past the throttle check.
     */
    public static long  lastPerfLogTime;

    /**
     * Cached platform manager shared by all instances. It stays null after a failed fetch, so each
     * later call tries CookieManager.getInstance again.
     */
    public static CookieManager webCookieManager;

    public static CookieManager getCookieManager() {
        // Fast path without the lock once the manager is cached. The null check is repeated inside
        // the lock so a thread that waited does not fetch a second time.
        if(null != webCookieManager) {
            return webCookieManager;
        }

        synchronized (AndroidCookieManager.class) {
            if(null == webCookieManager) {
                try {
                    webCookieManager = CookieManager.getInstance();
                }
                catch (Throwable exception) {
                    b0_2.e("ANetDefaultCookieManager", "getCookieManager fail. will use EmptyAndroidCookieManager. exception msg: " + exception.toString());
                    reportError(exception);
                    // The fallback is not cached, so it serves only this call.
                    return h_2.getInstance();
                }
            }
        }

        return webCookieManager;
    }


    public static void reportError(Throwable exception) {
        try {
            long currentTime = System.currentTimeMillis();
            // Three-minute throttle: after a report at time T, a failure at T+120000 ms is
            // dropped, while one at T+180000 ms is reported and restarts the window.
            boolean limitInSameDay = (currentTime - lastPerfLogTime) < TimeUnit.MINUTES.toMillis(3);
            if(limitInSameDay) {
                return;
            }
            lastPerfLogTime = currentTime;

            LogEvent perfLog = new LogEvent();
            perfLog.setType("MISC");
            perfLog.setSubType("WebView_error");
            perfLog.loggerLevel = 1;
            Throwable rootCause = d0_2.t(exception);
            perfLog.getExtParams().put("cause", rootCause.toString());
            LogReporter.report(perfLog);
            b0_2.b("ANetDefaultCookieManager", "perfLog:" + perfLog.toString());
        } catch (Throwable throwable) {
            b0_2.e("ANetDefaultCookieManager", "tryPerfLog ex= " + throwable.toString());
        }
    }

    public AndroidCookieManager(){}

    @Override
    public void flush() {
        getCookieManager().flush();
    }

    @Override
    public String getCookie(String url) {
        return getCookieManager().getCookie(url);
    }

    @Override
    public boolean hasCookies() {
        return getCookieManager().hasCookies();
    }

    @Override
    public void removeAllCookie() {
        getCookieManager().removeAllCookie();
    }

    @Override
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        getCookieManager().removeAllCookies(callback);
    }

    @Override
    public void setAcceptCookie(boolean accept) {
        getCookieManager().setAcceptCookie(accept);
    }

    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        getCookieManager().setCookie(url, value, callback);
    }

    @Override
    public void setCookie(String url, String value) {
        getCookieManager().setCookie(url, value);
    }
}
