/*
 * On creation, looks up RpcInitParam by its name in the global init params and passes its
 * appSecret to updateAppSec; nothing happens if no such param was registered. updateAppSec
 * compares the value with the one stored under APP_SEC in ConfigManager. Only when they differ
 * does it store the new value, pass it to updateConfig and then call o0_2.r().
 */
package rpc;

import android.os.Bundle;
import android.text.TextUtils;

import app.transport.config.ConfigManager;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.o0_2;
import com.mpaas.core.impl.MPInit;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全接口 服务
 *
 */
public class RpcInitService extends RpcBaseService {

    public static final String TAG = "RpcInitService";

    public final void updateAppSec(String obtainAppSec) {
        ConfigManager configManager = ConfigManager.getInstance();
        String currentSendAppSec = configManager.getStringValue(TransportConfigureItem.APP_SEC);
        Map<String, String> paramMap = new HashMap<String, String>();
        // TextUtils.equals counts two nulls as equal, so a null secret with nothing stored changes
        // nothing, while a null secret with a stored value is written.
        if (!TextUtils.equals(currentSendAppSec, obtainAppSec)) {
            ConfigManager.getInstance().setValue(TransportConfigureItem.APP_SEC, obtainAppSec);
            paramMap.put(TransportConfigureItem.APP_SEC.getConfigName(), obtainAppSec);
        }
        // The map holds at most one entry, and an empty map means the value did not change.
        if (paramMap.size() > 0) {
            b0_2.b(TAG, "globalSignType persistence and notify：" + paramMap.size());
            ConfigManager.getInstance().updateConfig(l1_2.a(), paramMap, "android_network_core");
            o0_2.r();
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        RpcInitParam initParam = (RpcInitParam) MPInit.getMPInitParam().getComponentInitParam(RpcInitParam.PARAM_NAME);
        if (initParam == null) {
            return;
        }
        updateAppSec(initParam.getAppSecret());
    }

    @Override
    public void onDestroy(Bundle arg0) {

    }

}
