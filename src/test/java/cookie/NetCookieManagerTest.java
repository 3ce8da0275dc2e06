package cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetCookieManagerTest {

    @Test
    public void cookiesGoThroughTheAndroidManagerToTheSystemCookieManager() {
        NetCookieManager manager = NetCookieManager.getInstance();
        manager.setCookie("https://gw.example.com/", "ctoken=7");
        assertEquals("ctoken=7", CookieManager.getInstance().getCookie("https://gw.example.com/"));
        assertEquals("ctoken=7", manager.getCookie("https://gw.example.com/"));
        manager.removeAllCookie();
        assertFalse(manager.hasCookies());
    }
}
