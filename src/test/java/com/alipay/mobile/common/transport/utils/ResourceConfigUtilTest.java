/*
 * Checks ResourceConfigUtil.shouldUseDtn against one DTN configuration pushed through
 * DtnConfigListener2 before each test. setUp clears the listener and settings singletons and the
 * failure counters kept in ResourceConfigUtil's static fields, so every test starts from the same
 * config and no failures. The dtn helper builds a CacheableRequest with a bizId extra and asks
 * whether it should use DTN. The test covers host, scheme, biz and blacklist matching, then feeds
 * results through recordResult until the downgrade limit is reached.
 */
package com.alipay.mobile.common.transport.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.transport.config.DefaultDtnSettings;
import app.transport.config.DtnConfigListener2;
import app.transport.config.DtnSettings;
import cache.CacheableRequest;

@RunWith(RobolectricTestRunner.class)
public class ResourceConfigUtilTest {
    /**
     * The config lists res.example.com and black.example.com as supported hosts and blacklists
     * black.example.com. It lists avatar and the h5* pattern as biz ids and sets max_err_count to
     * 2, which the failure steps at the end of the test rely on.
     */
    private static final String DTN = "{\"dtn_switch\":\"64\",\"blacklist\":{\"host\":[\"black.example.com\"]},"
            + "\"quic\":{\"quic_support\":{\"res.example.com\":\"64\",\"black.example.com\":\"64\"},"
            + "\"biz\":{\"avatar\":\"64\",\"h5*\":\"64\"}},"
            + "\"downgrade\":{\"switch\":\"64\",\"max_err_count\":2}}";

    private DtnSettings settings;

    @Before
    public void setUp() {
        // Both singletons are nulled before configChangedEvent so that getInstance builds fresh
        // ones from this config instead of reusing another test's.
        DtnConfigListener2.instance = null;
        DefaultDtnSettings.instance = null;
        // These static fields outlive a single test in the same JVM, so they are reset here;
        // otherwise failures recorded earlier could already have reached the limit.
        ResourceConfigUtil.dtnNewVersionFailedLimit = 0;
        ResourceConfigUtil.dtnNewVersionFailedCount = 0;
        ResourceConfigUtil.lastDtnNewVersionFailedTimestamp = 0L;
        ResourceConfigUtil.dtnNewVersionLoaded = false;
        ResourceConfigUtil.dtnNewVersionLimitReached = false;
        DtnConfigListener2.getInstance().configChangedEvent("android_dtn2", DTN);
        settings = DefaultDtnSettings.getInstance();
    }

    private boolean dtn(String url, String bizId) {
        CacheableRequest request = new CacheableRequest(url);
        request.putExtra("bizId", bizId);
        return ResourceConfigUtil.shouldUseDtn(settings, request, null);
    }

    @Test
    public void aResourceGoesThroughDtnByItsHostAndBizUntilFailuresReachTheLimit() {
        assertTrue(dtn("https://res.example.com/a.png", "avatar"));
        // h5_app matches through the h5* pattern in the biz map.
        assertTrue(dtn("https://res.example.com/a.js", "h5_app"));
        // A supported host alone is not enough, because other is not in the biz map.
        assertFalse(dtn("https://res.example.com/a.png", "other"));
        // The same host and biz over plain http is refused.
        assertFalse(dtn("http://res.example.com/a.png", "avatar"));
        assertFalse(dtn("https://other.example.com/a.png", "avatar"));
        // black.example.com is also listed under quic_support, so only the blacklist makes this
        // false.
        assertFalse(dtn("https://black.example.com/a.png", "avatar"));

        // A shadow request's failure does not count; two real failures reach the downgrade limit.
        ResourceConfigUtil.recordResult(true, true);
        // After this call one failure counts, which is below max_err_count 2, so the next request
        // still uses DTN.
        ResourceConfigUtil.recordResult(true, false);
        assertTrue(dtn("https://res.example.com/a.png", "avatar"));
        ResourceConfigUtil.recordResult(true, false);
        // The second counted failure brings the count to 2, equal to max_err_count, so the same
        // request that passed above is now refused.
        assertFalse(dtn("https://res.example.com/a.png", "avatar"));
    }
}
