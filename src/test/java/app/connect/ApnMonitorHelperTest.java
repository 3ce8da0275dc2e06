/*
 * Checks when the ApnMonitorHelper singleton lets a socket bind to the cellular network. The
 * answer depends on the active network that Robolectric's shadow ConnectivityManager reports, and
 * on the cellular-bind switch and host list held in ConfigManager. Each test sets the network
 * through activeNetwork and the config through ConfigManager. tearDown nulls both config items,
 * because the singleton config would otherwise carry into the next test.
 */
package app.connect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.transport.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class ApnMonitorHelperTest {

    /**
     * Replaces the shadow's active NetworkInfo with a connected one of the given type and subtype,
     * so the helper's next check sees that network.
     */
    private static void activeNetwork(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType,
                true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        ConfigManager.getInstance().setValue(TransportConfigureItem.BIND_CELLULAR_SWITCH, null);
        ConfigManager.getInstance().setValue(TransportConfigureItem.BIND_CELLULAR_HOSTS, null);
    }

    @Test
    public void onWifiOnlyListedHostsMayBindToCellular() {
        ApnMonitorHelper helper = ApnMonitorHelper.getInstance();
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // The switch and host list are still unset here, so even this host is refused on Wi-Fi.
        assertFalse(helper.canBindSocketToCellular("pay.example.com", 10, 0, false, false, false));

        ConfigManager.getInstance().setValue(TransportConfigureItem.BIND_CELLULAR_SWITCH, "T");
        ConfigManager.getInstance().setValue(TransportConfigureItem.BIND_CELLULAR_HOSTS, "example.com");

        assertTrue(helper.canBindSocketToCellular("pay.example.com", 10, 0, false, false, false));
        // other.org contains no list entry, so it is refused.
        assertFalse(helper.canBindSocketToCellular("other.org", 10, 0, false, false, false));
        // The only change from the call above is the last argument set to true, and with it the
        // unlisted host passes.
        assertTrue(helper.canBindSocketToCellular("other.org", 10, 0, false, false, true));
        // A -1 in the second argument refuses the listed host that passed two lines above.
        assertFalse(helper.canBindSocketToCellular("pay.example.com", -1, 0, false, false, false));
    }

    @Test
    public void onCellularOnlyARequestThatReadsItsBodyMayBind() {
        ApnMonitorHelper helper = ApnMonitorHelper.getInstance();
        ConfigManager.getInstance().setValue(TransportConfigureItem.BIND_CELLULAR_SWITCH, "T");
        ConfigManager.getInstance().setValue(TransportConfigureItem.BIND_CELLULAR_HOSTS, "example.com");
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        // On LTE the two calls differ only in the fourth argument, and only the call with it true
        // may bind.
        assertTrue(helper.canBindSocketToCellular("pay.example.com", 10, 0, true, false, false));
        assertFalse(helper.canBindSocketToCellular("pay.example.com", 10, 0, false, false, false));
    }
}
