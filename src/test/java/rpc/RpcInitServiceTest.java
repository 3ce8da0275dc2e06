package rpc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.mpaas.core.impl.MPInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.transport.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class RpcInitServiceTest {

    @Test
    public void appSecretOfTheInitParamIsSetAndPersisted() {
        RpcInitParam param = RpcInitParam.create();
        param.setAppSecret("secret-1");
        MPInit.getMPInitParam().addComponentInitParam(param);

        new RpcInitService().onCreate(null);

        assertEquals("secret-1", ConfigManager.getInstance().getStringValue(TransportConfigureItem.APP_SEC));
        assertEquals("secret-1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("android_network_core", Context.MODE_PRIVATE)
                .getString(TransportConfigureItem.APP_SEC.getConfigName(), null));
    }
}
