/*
 * Implements IAlipayCookieManager by forwarding each call unchanged to the platform CookieManager
 * singleton. Every method fetches that singleton afresh with CookieManager.getInstance() instead
 * of caching it, so the adapter itself holds no state.
 */
package web.cookie;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alipay.mobile.cookie.IAlipayCookieManager;

public class CookieManagerAdapter implements IAlipayCookieManager {

    @Override
    public void flush(){
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.flush();
    }

    @Override
    public String getCookie(String url){
        CookieManager cookieMgr = CookieManager.getInstance();
        return cookieMgr.getCookie(url);
    }

    @Override
    public void removeAllCookie(){
        CookieManager cookieMgr = CookieManager.getInstance();
        // This is the older form with no callback. removeAllCookies below is the callback form:
        // its callback may be null and receives whether any cookies were removed.
        cookieMgr.removeAllCookie();
    }

    @Override
    public void removeAllCookies(ValueCallback<Boolean> callback){
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.removeAllCookies(callback);
    }

    @Override
    public void setAcceptCookie(boolean flag){
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.setAcceptCookie(flag);
    }

    @Override
    public void setAcceptThirdPartyCookies(WebView webView, boolean flag){
        CookieManager cookieMgr = CookieManager.getInstance();
        // Unlike setAcceptCookie, which applies to the whole app, this setting is made per
        // WebView, so the given view must exist.
        cookieMgr.setAcceptThirdPartyCookies(webView, flag);
    }

    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback){
        CookieManager cookieMgr = CookieManager.getInstance();
        // This form reports the outcome through the callback, which may be null; the two-argument
        // overload below gives no result.
        cookieMgr.setCookie(url, value, callback);
    }

    @Override
    public void setCookie(String url, String value) {
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.setCookie(url, value);
    }

}
