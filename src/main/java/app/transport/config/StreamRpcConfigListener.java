/*
 * Parses the android_streamrpc JSON value into the shared StreamRpcConfig. configChangedEvent
 * drops events for other keys and empty values. It passes each switch string, together with the
 * device id, to g1_2.f and stores the boolean result. It also keeps the non-empty fgrts entries
 * and reads three integers with fallbacks. Fields are assigned only after every value has been
 * read, so an exception while parsing leaves the previous settings untouched.
 */
package app.transport.config;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.ConfigChangedListener;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.g1_2;

import app.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamRpcConfigListener implements ConfigChangedListener {

    /**
     * Captured once, at construction, so later writes go to whatever StreamRpcConfig.getInstance
     * returned at that time.
     */
    public StreamRpcConfig config = StreamRpcConfig.getInstance();
    public static StreamRpcConfigListener instance = null;

    public static StreamRpcConfigListener getInstance() {
        if (instance != null)
            return instance;
        synchronized (StreamRpcConfigListener.class) {
            if (instance == null) {
                instance = new StreamRpcConfigListener();
            }
            return instance;
        }
    }

    @Override
    public void configChangedEvent(String p, String str) {
        // TextUtils.equals treats a null key as unequal, so such an event is logged and ignored.
        if (!TextUtils.equals(StreamRpcConfig.CONFIG_KEY, p)) {
            b0_2.e("StreamRpcConfigChangedListener", "config key error, expected:" +
                StreamRpcConfig.CONFIG_KEY + ", real key: " + p);
            return;
        }
        // An empty or null value keeps the current settings rather than resetting them.
        if (TextUtils.isEmpty(str)) {
            b0_2.l("StreamRpcConfigChangedListener", "Key:" + p + ", value is empty");
            return;
        }


        try {
            b0_2.b("StreamRpcConfigChangedListener", "update config, Key:" + p + ", value:" + str);

            JSONObject json = new JSONObject(str);
            // optString returns its second argument when the key is absent, so a missing
            // allowlogin passes 0 to g1_2.f.
            String allowLoginStr = json.optString(StreamRpcConfig.ALLOW_LOGIN_KEY, "0");
            boolean allowLogin = g1_2.f(DeviceInfoUtil.getDeviceId2(), allowLoginStr);
            String allowReportErrStr = json.optString(StreamRpcConfig.ALLOW_REPORT_ERR_KEY, "64,64,64");
            boolean allowReportErr = g1_2.f(DeviceInfoUtil.getDeviceId2(), allowReportErrStr);
            List<String> fgrtsList = new ArrayList<String>();
            // optJSONArray gives null when fgrts is absent or not an array; the config then
            // receives an empty list, which drops any earlier entries.
            JSONArray fgrtsArray = json.optJSONArray(StreamRpcConfig.FGRTS_KEY);
            if (fgrtsArray != null) {
                for (int i = 0; i < fgrtsArray.length(); i++) {
                    final String item = fgrtsArray.optString(i);
                    // Empty strings are skipped: ["a", ""] yields a list holding only a.
                    if (!TextUtils.isEmpty(item)) {
                        fgrtsList.add(item);
                    }
                }
            }
            String delayAckStr = json.optString(StreamRpcConfig.DELAY_ACK_KEY, "0");
            boolean delayAck = g1_2.f(DeviceInfoUtil.getDeviceId2(), delayAckStr);
            String samplingEnableStr = json.optString(StreamRpcConfig.SAMPLING_SWITCH_KEY, "0");
            boolean samplingEnable = g1_2.f(DeviceInfoUtil.getDeviceId2(), samplingEnableStr);
            String fslStr = json.optString(StreamRpcConfig.FSL_KEY, "64,64,64");
            boolean fsl = g1_2.f(DeviceInfoUtil.getDeviceId2(), fslStr);
            // Missing or non-numeric values fall back to 10, 3000 and 60000, the same numbers
            // StreamRpcConfig starts with.
            int rsrcc = json.optInt(StreamRpcConfig.RSRCC_KEY, 10);
            int rslti = json.optInt(StreamRpcConfig.RSLTI_KEY, 3000);
            int rsrti = json.optInt(StreamRpcConfig.RSRTI_KEY, 60*1000);

            config.loginAllowed = allowLogin;
            // The list reference is replaced rather than mutated, so code that holds the old list
            // keeps its old contents.
            config.fgrtsList = fgrtsList;
            config.reportErrAllowed = allowReportErr;
            config.delayAckEnabled = delayAck;
            config.samplingEnabled = samplingEnable;
            config.fslEnabled = fsl;
            config.maxRetryCount = rsrcc;
            config.rsltiTimeoutMs = rslti;
            config.rsrtiIntervalMs = rsrti;

        } catch (Throwable e) {
            // The whole raw value is logged together with the exception.
            b0_2.f("StreamRpcConfigChangedListener", "parse config exp, key: " + p + ", value:" + str, e);
        }
    }

    @Override
    public String getKey() {
        return StreamRpcConfig.CONFIG_KEY;
    }


}
