/*
 * Checks how VendorNetManager picks a vendor capability from the device manufacturer and the
 * VENDOR_NET_CAPABILITY_SWITCH config value, and what QoS level and network score it then reports.
 * Each test sets the manufacturer through ShadowBuild and the switch through ConfigManager before
 * it constructs the manager, because the helper is already in place as soon as the constructor
 * returns. A helper that registers with its kit does so on its own looper, so a test must idle
 * that looper before reading auth or levels.
 */
package netmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import app.draroto.DraroToHelper;
import app.tellalor.TellaLorHelper;
import galrerio.VendorUtils;
import app.transport.config.ConfigManager;
import netqos.NetQosLevels;

@RunWith(RobolectricTestRunner.class)
public class VendorNetManagerTest {

    @Before
    public void setUp() {
        // The cached manufacturer checks in VendorUtils are reset to null, so they run again
        // against the manufacturer this test sets rather than one left by an earlier test.
        VendorUtils.cachedHonor = null;
        VendorUtils.cachedOppo = null;
    }

    @Test
    public void honorPhoneGetsItsQosLevelFromTheKitOnceRegistered() {
        ShadowBuild.setManufacturer("HONOR");
        ConfigManager.getInstance().setValue(TransportConfigureItem.VENDOR_NET_CAPABILITY_SWITCH, "T");

        VendorNetManager manager = new VendorNetManager();
        DraroToHelper helper = (DraroToHelper) manager.capability;
        // Registration runs as messages on the helper's kitHandler looper, and idling it delivers
        // them, so auth has succeeded by the asserts below.
        shadowOf(helper.kitHandler.getLooper()).idle();

        assertTrue(helper.isAuthSuccess());
        assertEquals(NetQosLevels.QOS_KIT_LEVEL_FOUR, manager.getNetQosLevel());
        // The kit supplies a QoS level but no network score, and the missing score reads as
        // UNSUPPORTED.
        assertEquals(NetQosLevels.UNSUPPORTED, manager.getNetworkScore());
    }

    @Test
    public void oppoPhoneIsNotAuthedUntilTheVendorServiceAnswers() {
        ShadowBuild.setManufacturer("OPPO");
        ConfigManager.getInstance().setValue(TransportConfigureItem.VENDOR_NET_CAPABILITY_SWITCH, "T");

        VendorNetManager manager = new VendorNetManager();

        assertTrue(manager.capability instanceof TellaLorHelper);
        // Nothing has answered from the vendor service yet, so the score reads NOT_AUTHED and the
        // level QOS_UNKNOWN.
        assertEquals(NetQosLevels.NOT_AUTHED, manager.getNetworkScore());
        assertEquals(NetQosLevels.QOS_UNKNOWN, manager.getNetQosLevel());
    }

    @Test
    public void withTheSwitchOffTheKitIsNotUsed() {
        ShadowBuild.setManufacturer("HONOR");
        // "F" turns the switch off, so even with a manufacturer that has a kit the level reads
        // NOT_ENABLED.
        ConfigManager.getInstance().setValue(TransportConfigureItem.VENDOR_NET_CAPABILITY_SWITCH, "F");

        VendorNetManager manager = new VendorNetManager();

        assertEquals(NetQosLevels.NOT_ENABLED, manager.getNetQosLevel());
    }
}
