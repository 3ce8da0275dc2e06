/*
 * Checks GmStrategy's static GM switch and host list. A host supports GM only when the switch is
 * on, a list entry is contained in the host, and the strategy is STN or DTN. tearDown resets both
 * statics because they outlive each test.
 */
package app.gm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GmStrategyTest {

    @After
    public void tearDown() {
        GmStrategy.setEnableGm(false);
        GmStrategy.setEnableGmHostList("");
    }

    @Test
    public void enabledHostListAppliesToStnAndDtn() {
        // The switch is still off here, so a host that passes later is refused now.
        assertFalse(GmStrategy.isHostSupportGm("pay.example.com", GmStrategy.GM_STRATEGY_STN));

        GmStrategy.setEnableGm(true);
        GmStrategy.setEnableGmHostList("example.com,gm.cn");

        assertTrue(GmStrategy.isHostSupportGm("pay.example.com", GmStrategy.GM_STRATEGY_STN));
        assertTrue(GmStrategy.isHostSupportGm("api.gm.cn", GmStrategy.GM_STRATEGY_DTN));
        assertFalse(GmStrategy.isHostSupportGm("other.org", GmStrategy.GM_STRATEGY_STN));
        // Strategy 3 is neither STN nor DTN, so it is refused even for a listed host.
        assertFalse(GmStrategy.isHostSupportGm("pay.example.com", 3));
        assertFalse(GmStrategy.isHostSupportGm("", GmStrategy.GM_STRATEGY_STN));
    }

    @Test
    public void hostListEntriesMatchAsUntrimmedSubstrings() {
        assertTrue(GmStrategy.isHostInList("api.example.com", "example.com"));
        // The list is split on commas, and the entry "api" is a substring of the host, so the host
        // matches.
        assertTrue(GmStrategy.isHostInList("api.example.com", "nomatch,api"));
        // " api" keeps its leading space, which the host lacks.
        assertFalse(GmStrategy.isHostInList("api.example.com", "nomatch, api"));
        // An empty list matches nothing, even though an empty string is contained in any host.
        assertFalse(GmStrategy.isHostInList("api.example.com", ""));
    }
}
