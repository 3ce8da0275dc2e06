/*
 * Checks the static rules that MYWebConfigRules reads from a fastjson config. They cover the
 * blacklist by app id and by URL prefix, and the enabled and sub-process switches with their
 * defaults when a key is absent. They also cover membership in the app id list, including a null
 * config.
 */
package com.alipay.mobile.nebulamyweb.myweb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class MYWebConfigRulesTest {

    private static final JSONObject CONFIG = JSON.parseObject("{\"enabled\":true,\"black_list\":[\"2021000000000001\"],"
            + "\"u_black_list\":[\"https://pay.example.com/\"],\"appid_list\":[\"2021000000000002\"]}");

    @Test
    public void blackListMatchesAppIdsAndUrlPrefixes() {
        assertTrue(MYWebConfigRules.isInBlackList(CONFIG, "2021000000000001", null));
        // The URL starts with the u_black_list entry, so it matches even though the app id does
        // not.
        assertTrue(MYWebConfigRules.isInBlackList(CONFIG, "other", "https://pay.example.com/cashier?id=1"));
        assertFalse(MYWebConfigRules.isInBlackList(CONFIG, "other", "https://m.example.com/"));
        // An empty config blacklists nothing.
        assertFalse(MYWebConfigRules.isInBlackList(new JSONObject(), "other", "https://m.example.com/"));
    }

    @Test
    public void switchesAndAppIdListFollowTheConfigWithTheirDefaults() {
        assertTrue(MYWebConfigRules.isEnabled(CONFIG));
        // enabled defaults to false when absent, whereas sub-process-enabled, checked next,
        // defaults to true.
        assertFalse(MYWebConfigRules.isEnabled(new JSONObject()));
        assertTrue(MYWebConfigRules.isSubProcessEnabled(new JSONObject()));
        assertFalse(MYWebConfigRules.isSubProcessEnabled(JSON.parseObject("{\"sub-process-enabled\":false}")));
        assertTrue(MYWebConfigRules.isAppIdInList(CONFIG, "2021000000000002", null));
        // A null config gives false rather than throwing.
        assertFalse(MYWebConfigRules.isAppIdInList(null, "2021000000000002", null));
    }
}
