/*
 * Checks that NetworkInfoManager.refreshNetworkInfo turns the active network reported by the
 * shadowed ConnectivityManager into its numeric network type, and reads Wi-Fi details only for a
 * Wi-Fi network. activeNetwork() installs a connected NetworkInfo with the given type and subtype
 * and returns the application to pass in. The manager is a shared singleton, so each test
 * refreshes it before asserting.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoManagerTest {

    /**
     * Builds an available NetworkInfo in the CONNECTED state and makes it the active one, so the
     * manager sees exactly this type and subtype.
     */
    private static Application activeNetwork(int type, int subType) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        return app;
    }

    @Test
    public void wifiNetworkIsTypedAndItsWifiInfoRead() {
        Application app = activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // Fine location permission is granted before the refresh, and the test then expects
        // wifiInfo to be filled in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        NetworkInfoManager.getInstance().refreshNetworkInfo(app);

        // A Wi-Fi network maps to type 3 in the manager's numbering.
        assertEquals(3, NetworkInfoManager.getInstance().getNetworkType());
        assertNotNull(NetworkInfoManager.getInstance().getNetworkState().wifiInfo);
    }

    @Test
    public void cellularNetworkIsTypedByItsGeneration() {
        Application app = activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        NetworkInfoManager.getInstance().refreshNetworkInfo(app);

        // An LTE subtype on a mobile network maps to 4, and wifiInfo stays null because the
        // network is not Wi-Fi.
        assertEquals(4, NetworkInfoManager.getInstance().getNetworkType());
        assertNull(NetworkInfoManager.getInstance().getNetworkState().wifiInfo);
    }
}
