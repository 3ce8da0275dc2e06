package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.deviceinfo.DefaultDeviceInfoManager;
import app.info.DefaultAppInfoManager;
import userinfo.UserInfoUtil;

/** Device, app, process and user info as the network SDK's facades hand them out. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void facadesAnswerFromTheirImplementations() {
        assertTrue(DeviceInfoUtil.getManager() instanceof DefaultDeviceInfoManager);
        assertEquals(Build.BRAND, DeviceInfoUtil.getMobileBrand2());
        String clientId = DeviceInfoUtil.getClientId2();
        assertFalse(clientId.isEmpty());
        assertEquals(clientId, DeviceInfoUtil.getClientId2());

        assertEquals("default", new DefaultAppInfoManager().getChannelId());
        assertFalse(UserInfoUtil.authorizeRpc(null));
    }
}
