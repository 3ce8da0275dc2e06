/*
 * Checks that CookieManagerProxy writes through to the system CookieManager. A cookie set via the
 * proxy can be read from CookieManager directly, a CookieSyncFacade sync runs without throwing,
 * and after removeAllCookie the proxy returns null for that URL.
 */
package web.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieManagerProxyTest {

    @Test
    public void cookiesSetThroughTheProxyReachTheSystemCookieManager() {
        CookieManagerProxy proxy = CookieManagerProxy.getInstance();
        proxy.setCookie("https://m.example.com/", "sid=42");
        assertEquals("sid=42", CookieManager.getInstance().getCookie("https://m.example.com/"));
        // The facade has to be initialized with the application before sync can be called on it.
        CookieSyncFacade.initialize(RuntimeEnvironment.getApplication()).sync();
        proxy.removeAllCookie();
        assertNull(proxy.getCookie("https://m.example.com/"));
    }
}
