/*
 * Tests how config pushed into the mpaas_config preferences reaches the transport settings.
 * ConfigManager's init hands each key's JSON to its listener: DTN, stream RPC, AFTS CDN or network
 * core. Each listener fills its singleton settings and keeps the value in sdkSharedSwitch for the
 * next start. The config change broadcast makes the listeners read again. Each listener alone
 * refuses a value that does not parse or lacks a section, ignores keys that are not its own, and
 * gives missing keys their defaults. resetSingletons runs before and after each test so no
 * singleton or static carries over.
 */
package app.transport.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.http.zhttpclient.IZHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.gm.GmStrategy;
import transport.ipv6.Ipv6Config;
import zhttp.HttpClientHolder;

@RunWith(RobolectricTestRunner.class)
public class ConfigChangedEventManagerTest {
    /**
     * With these values dtnEnabled reads true. The blacklist host array holds an empty string,
     * which is dropped and leaves one allowed host.
     */
    private static final String DTN = "{\"dtn_switch\":\"64\",\"preconnection_when_init\":\"64\",\"dtn_enable_gm_ca\":\"64\","
            + "\"dtn_gm_host_list\":\"gm.example.com\",\"blacklist\":{\"host\":[\"a.example.com\",\"\"]}}";
    /**
     * Two sections, each with its own switch, target host and host prefixes. high_avail adds a
     * per-biz map and scws 5.
     */
    private static final String AFTS = "{\"mdn_converge\":{\"switch\":\"64\",\"target_host\":\"mdn.example.com\","
            + "\"hosts\":{\"img.example.com/\":\"64\",\"old.example.com/\":\"0\"}},"
            + "\"high_avail\":{\"switch\":\"64\",\"scws\":5,\"target_host\":\"mass.example.com\","
            + "\"bizs\":{\"avatar\":\"64\",\"video\":\"0\"},\"hosts\":{\"img.example.com/\":\"64\"}}}";

    private Application app;
    /**
     * Count calls made on the stub client the first test puts into HttpClientHolder.
     */
    private int notified;
    private int initialized;

    @Before
    @After
    public void resetSingletons() {
        app = RuntimeEnvironment.getApplication();
        ConfigChangedEventManager.instance = null;
        DtnConfigListener2.instance = null;
        DefaultDtnSettings.instance = null;
        StreamRpcConfigListener.instance = null;
        StreamRpcConfig.instance = null;
        AftsCdnConfigListener.instance = null;
        TransportConfigListener.instance = null;
        ConfigManager.instance = null;
        // gmHostList and the HTTP client are statics outside the singletons, so they are reset
        // too.
        GmStrategy.gmHostList = "";
        HttpClientHolder.client = null;
    }

    /**
     * commit writes synchronously, so the value is there before init or the broadcast reads it.
     */
    private void push(String key, String value) {
        app.getSharedPreferences("mpaas_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void pushedConfigReachesTheTransportSettingsAndIsKeptForTheNextStart() throws Exception {
        push("android_dtn2", DTN);
        push("android_streamrpc", "{\"allowlogin\":\"64\",\"fgrts\":[\"a\",\"\"],\"rsrcc\":3}");
        push("afts_cdn", AFTS);
        push("android_network_core", "{\"use_ipv6\":\"64\",\"cdn_ipv6_url_list\":\"https://cdn.example.com/\"}");
        HttpClientHolder.client = new IZHttpClient() {
            @Override
            public void notifyConfigChanged() { notified++; }

            @Override
            public void initialize() { initialized++; }
        };

        ConfigChangedEventManager.getInstance().init(app);

        assertTrue(DefaultDtnSettings.getInstance().dtnEnabled);
        assertEquals(Arrays.asList("a.example.com"), DefaultDtnSettings.getInstance().allowedHosts);
        assertTrue(GmStrategy.isGmEnabledForDtnHost("gm.example.com"));
        // init calls notifyConfigChanged and initialize on the stub once each.
        assertEquals(1, notified);
        assertEquals(1, initialized);
        assertTrue(StreamRpcConfig.getInstance().loginAllowed);
        assertEquals(Arrays.asList("a"), StreamRpcConfig.getInstance().fgrtsList);
        assertEquals(3, StreamRpcConfig.getInstance().maxRetryCount);
        // The https scheme is stripped before the host prefix is matched.
        assertTrue(AftsCdnConfigListener.getInstance().checkMdnConvergeSwitch("https://img.example.com/x.png"));
        assertTrue(Ipv6Config.isEnableIPv6());
        assertTrue(Ipv6Config.isCdnIpv6Url("https://cdn.example.com/a.jpg"));

        // A later push: the framework's change broadcast makes every listener read its value again.
        push("android_streamrpc", "{\"rsrcc\":7}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.alipay.mobile.client.CONFIG_CHANGE"));
        // Idling the main looper delivers the local broadcast to the receiver init registered.
        shadowOf(Looper.getMainLooper()).idle();
        // The update runs in the background and stores the values last.
        for (int n = 0; n < 100 && !"{\"rsrcc\":7}".equals(app.getSharedPreferences("sdkSharedSwitch",
                Context.MODE_PRIVATE).getString("android_streamrpc", null)); n++) {
            Thread.sleep(50);
        }
        assertEquals(7, StreamRpcConfig.getInstance().maxRetryCount);
        // The new value has no allowlogin, so loginAllowed falls back to false: a value replaces
        // the old one instead of merging with it.
        assertFalse(StreamRpcConfig.getInstance().loginAllowed);

        // The next start, with the config service empty: the values stored on the device apply.
        app.getSharedPreferences("mpaas_config", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the singletons and calling init again acts as a restart in which only
        // sdkSharedSwitch still holds values.
        resetSingletons();
        ConfigChangedEventManager.getInstance().init(app);

        assertTrue(DefaultDtnSettings.getInstance().dtnEnabled);
        assertEquals(7, StreamRpcConfig.getInstance().maxRetryCount);
        // scws 5 comes from the AFTS value kept at the first init, not from a fresh push.
        assertEquals(5, AftsCdnConfigListener.getInstance().getHighAvailScws());
        assertTrue(Ipv6Config.isEnableIPv6());
    }

    @Test
    public void aDtnValueIsTakenWholeOrNotAtAll() {
        DtnConfigListener2 listener = DtnConfigListener2.getInstance();
        DtnSettings settings = DefaultDtnSettings.getInstance();
        listener.configChangedEvent("android_dtn2", DTN);
        List<String> hosts = settings.allowedHosts;
        assertFalse(listener.pending);

        // Truncated JSON, a value under another listener's key, and an empty value are all
        // ignored.
        listener.configChangedEvent("android_dtn2", "{\"dtn_switch\":\"0\",");
        listener.configChangedEvent("afts_cdn", "{\"dtn_switch\":\"0\"}");
        listener.configChangedEvent("android_dtn2", "");

        assertTrue(settings.dtnEnabled);
        // assertSame shows the refused values did not even replace the host list object.
        assertSame(hosts, settings.allowedHosts);
        assertEquals("gm.example.com", settings.gmHosts);

        // Keys left out of a valid value fall back to their defaults.
        listener.configChangedEvent("android_dtn2", "{}");
        assertFalse(settings.dtnEnabled);
        assertTrue(settings.allowedHosts.isEmpty());
        // With every key missing, hosts are empty and the timeout falls back to 7000 ms.
        assertEquals(7000, settings.defaultTimeoutMs);
    }

    @Test
    public void streamRpcValuesFallBackPerKeyAndABrokenValueKeepsTheLastOne() {
        StreamRpcConfigListener listener = StreamRpcConfigListener.getInstance();
        StreamRpcConfig config = StreamRpcConfig.getInstance();
        // rslti "x" is not a number, so only that key falls back to 3000 while the other keys in
        // the same value apply.
        listener.configChangedEvent("android_streamrpc", "{\"allowlogin\":\"64\",\"rsrcc\":3,\"rslti\":\"x\"}");
        assertTrue(config.loginAllowed);
        assertEquals(3, config.maxRetryCount);
        assertEquals(3000, config.rsltiTimeoutMs);

        // "[" does not parse, and rsrcc under the DTN key belongs to another listener, so the
        // count stays 3.
        listener.configChangedEvent("android_streamrpc", "[");
        listener.configChangedEvent("android_dtn2", "{\"rsrcc\":9}");
        assertEquals(3, config.maxRetryCount);

        listener.configChangedEvent("android_streamrpc", "{}");
        assertFalse(config.loginAllowed);
        // An empty object gives the defaults: login off, 10 retries, error reporting on.
        assertEquals(10, config.maxRetryCount);
        assertTrue(config.reportErrAllowed);
    }

    @Test
    public void aftsCdnHostsMatchByPrefixAfterTheSchemeUnderTheirOwnGraySwitch() {
        AftsCdnConfigListener listener = AftsCdnConfigListener.getInstance();
        listener.configChangedEvent("afts_cdn", AFTS);

        // A URL without a scheme is matched as it stands. old.example.com/ is listed with "0", so
        // it is off. cdn.img.example.com does not start with img.example.com/.
        assertTrue(listener.checkMdnConvergeSwitch("img.example.com/a.png"));
        assertFalse(listener.checkMdnConvergeSwitch("https://old.example.com/a.png"));
        assertFalse(listener.checkMdnConvergeSwitch("https://cdn.img.example.com/a.png"));
        assertTrue(listener.checkHighAvailSwitch("avatar", "https://img.example.com/a.png"));
        // "banner" is not in bizs, so the listed host alone is not enough.
        assertFalse(listener.checkHighAvailSwitch("banner", "https://img.example.com/a.png"));
        // A listed biz whose own switch is off stays off the high-availability host.
        assertFalse(listener.checkHighAvailSwitch("video", "https://img.example.com/a.png"));
        assertEquals("mass.example.com", listener.getHighAvailTargetHost());

        // A value without a section is refused whole.
        listener.configChangedEvent("afts_cdn", "{\"mdn_converge\":{\"switch\":\"0\",\"target_host\":\"x\",\"hosts\":{}}}");
        assertEquals("mdn.example.com", listener.getMdnConvergeTargetHost());

        // With the section's own switch set to "0", even a listed biz and host are refused.
        listener.highAvailSwitch = "0";
        assertFalse(listener.checkHighAvailSwitch("avatar", "https://img.example.com/a.png"));
    }

    @Test
    public void ipv6SwitchesReadTheConfigStore() {
        // Dropping ConfigManager.instance makes the next read go through a new instance, so the
        // true must come from the stored android_network_core preferences, as the next assertion
        // confirms.
        Ipv6Config.setEnableIPv6(true);
        ConfigManager.instance = null;
        assertTrue(Ipv6Config.isEnableIPv6MainLink());
        assertEquals("64", app.getSharedPreferences("android_network_core", Context.MODE_PRIVATE)
                .getString(TransportConfigureItem.MAINLINK_ALLOW_IPV6.getConfigName(), null));
        Ipv6Config.setEnableIPv6(false);
        assertFalse(Ipv6Config.isEnableIPv6MainLink());

        // The list splits on commas without trimming, so the second entry keeps its leading space
        // and matches no URL; an empty URL matches nothing.
        ConfigManager.getInstance().setValue(TransportConfigureItem.CDN_IPV6_URL_LIST, "https://a.example.com/, https://b.example.com/");
        assertTrue(Ipv6Config.isCdnIpv6Url("https://a.example.com/x"));
        assertFalse(Ipv6Config.isCdnIpv6Url("https://b.example.com/x"));
        assertFalse(Ipv6Config.isCdnIpv6Url(""));
    }
}
