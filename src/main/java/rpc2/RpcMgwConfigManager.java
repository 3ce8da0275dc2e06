/*
 * Forwards one MGW environment setting to RpcMgwEnvConfigSettings and logs a warning instead of
 * letting any failure reach the caller.
 */
package rpc2;

import com.alipay.mobile.commonbiz.api.rpc.RpcMgwEnvConfigSettings;
import com.alipay.mobile.framework.MpaasClassInfo;

import logging2.LogUtil2;
import rpcbase.BaseRpcConfigManager;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class RpcMgwConfigManager extends BaseRpcConfigManager {

    @Override
    public void setRpcMgwEnvConfig(String apiKey, Object newValue) {
        // Catching Throwable means errors as well as exceptions are absorbed, and the apiKey and
        // error text are logged under the DefaultRpcConfigManager tag.
        try {
            RpcMgwEnvConfigSettings.setRpcMgwEnvConfig(apiKey, newValue);
        } catch (Throwable e) {
            LogUtil2.warn("DefaultRpcConfigManager", "setRpcMgwEnvConfig failed, apiKey=" + apiKey + ", error=" + e);
        }
    }

}
