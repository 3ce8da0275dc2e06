package web.cookie;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alipay.mobile.cookie.IAlipayCookieManager;

/**
 * Manages the cookies used by an application's {@link WebView} instances.
 */
public class CookieManagerProxy {
    /**
     * The holder class is initialized on first access, so the shared proxy is built once, and
     * lazily. The constructor is public, so a separately built proxy keeps its own manager and
     * does not see setCookieManager calls made on this one.
     */
    public static class InstanceHolder{
        public static final CookieManagerProxy instance=new CookieManagerProxy();

        public static CookieManagerProxy getInstance() {
            return instance;
        }
    }

    /**
     * Until setCookieManager replaces it, every call goes to the platform CookieManager through
     * the adapter.
     */
    public CookieManagerProxy(){
        cookieManager=new CookieManagerAdapter();
    }

    public static CookieManagerProxy getInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * Field initializers run before the constructor body, so this null is always replaced by the
     * adapter set in the constructor.
     */
    public IAlipayCookieManager cookieManager=null;

    /**
     * Ensures all cookies currently accessible through the getCookie API are
     * written to persistent storage.
     */
    public void flushCookies(){
        cookieManager.flush();
    }

    /**
     * Gets the cookies for the given URL.
     *
     * @param url the URL for which the cookies are requested
     * @return value the cookies as a string, using the format of the 'Cookie'
     *         HTTP request header
     */
    public String getCookie(String url){
        return cookieManager.getCookie(url);
    }

    /**
     * Removes all cookies.
     */
    public void removeAllCookie(){
        cookieManager.removeAllCookie();
    }

    /**
     * Removes all cookies.
     *
     * @param callback a {@link ValueCallback} to call with the result; can be
     *            null
     */
    public void removeAllCookies(ValueCallback<Boolean> callback){
        cookieManager.removeAllCookies(callback);
    }

    /**
     * Sets whether the application's {@link WebView} instances send and accept
     * cookies.
     *
     * @param flag whether {@link WebView} instances should send and accept
     *            cookies
     */
    public void setAcceptCookie(boolean flag){
        cookieManager.setAcceptCookie(flag);
    }

    /**
     * Sets whether the web view should allow third party cookies to be set.
     *
     * @param webView a {@link WebView} instance, which must exist
     * @param accept whether {@link WebView} instances should send and accept
     *            third-party cookies
     */
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept){
        cookieManager.setAcceptThirdPartyCookies(webView, accept);
    }

    /**
     * Sets a cookie for the given URL.
     *
     * @param url the URL for which the cookie is to be set
     * @param value the cookie as a string, using the format of the 'Set-Cookie'
     *            HTTP response header
     */
    public void setCookie(String url, String value){
        cookieManager.setCookie(url, value);
    }

    /**
     * Sets a cookie for the given URL.
     *
     * @param url the URL for which the cookie is to be set
     * @param value the cookie as a string, using the format of the 'Set-Cookie'
     *            HTTP response header
     * @param callback a {@link ValueCallback} to call with the result; can be
     *            null
     */
    public void setCookie(String url, String value, ValueCallback<Boolean> callback){
        cookieManager.setCookie(url, value, callback);
    }

    /**
     * Injected {@link IAlipayCookieManager}
     *
     * @param cookieMgr the manager to use; null is ignored
     */
    public synchronized void setCookieManager(IAlipayCookieManager cookieMgr){
        // A null argument leaves the current manager in place, so this method never clears it.
        if (cookieMgr != null){
            cookieManager=cookieMgr;
        }
    }
}
