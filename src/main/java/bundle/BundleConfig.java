package bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulamyweb.myweb.MYWebViewSwitch;

import config.ConfigReader;

/**
 * The MYWeb core bundle version that config asks for: bundle_version of the single-kernel config.
 */
public final class BundleConfig {

    private BundleConfig() {
    }

    /** Null when the config or its bundle_version is missing. */
    public static String getConfigBundleVersion() {
        JSONObject config = ConfigReader.getConfigJSON(MYWebViewSwitch.SINGLE_KERNEL_CONFIG);
        return config == null ? null : config.getString("bundle_version");
    }
}
