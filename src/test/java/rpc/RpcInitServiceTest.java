/*
 * Checks that RpcInitService.onCreate copies the app secret from the RpcInitParam registered with
 * MPInit into ConfigManager under APP_SEC, and that the value is still there for a newly built
 * ConfigManager.
 */
package rpc;

import static org.junit.Assert.assertEquals;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.mpaas.core.impl.MPInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.transport.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class RpcInitServiceTest {

    @Test
    public void appSecretOfTheInitParamIsSetAndKeptOverARestart() {
        RpcInitParam param = RpcInitParam.create();
        param.setAppSecret("secret-1");
        MPInit.getMPInitParam().addComponentInitParam(param);

        new RpcInitService().onCreate(null);

        assertEquals("secret-1", ConfigManager.getInstance().getStringValue(TransportConfigureItem.APP_SEC));
        // Dropping the singleton makes getInstance build a new ConfigManager, so the second read
        // passes only if the secret was stored beyond the old instance's memory.
        ConfigManager.instance = null;
        assertEquals("secret-1", ConfigManager.getInstance().getStringValue(TransportConfigureItem.APP_SEC));
    }
}
