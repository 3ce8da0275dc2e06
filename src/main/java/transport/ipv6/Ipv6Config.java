/*
 * Reads IPv6 switches from ConfigManager. Each toggle passes the configured string, together with
 * DeviceInfoUtil.getDeviceId2(), to d0_2.D and returns its boolean. The toggle getters catch any
 * Throwable, pass its text to b0_2.e, and fall back to false; isAllowOneV6Address alone falls back
 * to true. isDualStack and isIpv6Only decide from z_2.b() alone. isCdnIpv6Url prefix-matches a
 * comma-separated list. setEnableIPv6 is the only writer: it stores the main-link value through
 * setValue and then through updateConfig, and afterwards calls o0_2.r().
 */
package transport.ipv6;

import android.text.TextUtils;

import app.transport.config.ConfigManager;
import app.device.DeviceInfoUtil;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.o0_2;
import com.alipay.mobile.common.transport.utils.z_2;

import java.util.HashMap;
import java.util.Map;

/**
 * ipv6相关配置
 */
public class Ipv6Config {

    public static final String TAG = "a";
    public static int ipv6Mode = 0;
    public static int retryCount = 3;

    /**
     * 判断是否开启cdn ipv6访问策略
     */
    public static boolean isEnableCdnIPv6() {
        try {
            String cfgValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.CDN_USE_IPV6);
            boolean result = d0_2.D(DeviceInfoUtil.getDeviceId2(), cfgValue);
            return result;
        } catch (Throwable e) {
            b0_2.e(TAG, "enableCDNIPv6 ex:" + e.toString());
        }
        return false;
    }

    /**
     * 判断是否开启common cdn ipv6访问策略
     */
    public static boolean isEnableCommonCdnIPv6() {
        try {
            String cfgValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.COMMON_CDN_USE_IPV6);
            boolean result = d0_2.D(DeviceInfoUtil.getDeviceId2(), cfgValue);
            return result;
        } catch (Throwable e) {
            b0_2.e(TAG, "enableCommonCDNIPv6 ex:" + e.toString());
        }
        return false;
    }

    /**
     * 判断是否支持双栈标志位
     */
    public static boolean isDualStack() {
        // Any value of 2 or more counts, so a value of 2 makes both this and isIpv6Only true,
        // while 3 makes only this one true.
        return z_2.b() >= 2;
    }


    public static boolean isIpv6Only() {
        return z_2.b() == 2;
    }

    /**
     * 判断url是否以配置的支持v6的cdn地址开头
     */
    public static boolean isCdnIpv6Url(String url) {
        String cfgStr = ConfigManager.getInstance().getStringValue(TransportConfigureItem.CDN_IPV6_URL_LIST);
        // A null or empty url, or an empty list, returns false without splitting.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cfgStr)) {
            // Entries are not trimmed, so a space after a comma becomes part of the prefix. An
            // empty entry between two commas matches every url, since startsWith("") is true,
            // while split drops trailing empty entries. For the list "p1,p2", a url beginning with
            // p2 returns true.
            for (String urlStr : cfgStr.split(",")) {
                if (url.startsWith(urlStr)) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }


    /**
     * 判断是否支持内网启用ipv6
     *
     * @return true：启动    false：关闭
     */
    public static boolean isEnableIPv6() {
        try {
            String cfgValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.USE_IPV6);
            boolean result = d0_2.D(DeviceInfoUtil.getDeviceId2(), cfgValue);
            return result;
        } catch (Throwable e) {
            b0_2.e(TAG, "isEnableIPv6 ex:" + e.toString());
        }
        return false;
    }

    /**
     * 判断主链路是否允许ipv6
     *
     * @return true: 允许  false：不允许
     */
    public static boolean isEnableIPv6MainLink() {
        try {
            String cfgValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6);
            return d0_2.D(DeviceInfoUtil.getDeviceId2(), cfgValue);
        } catch (Throwable e) {
            b0_2.e(TAG, "isEnableIPv6MainLink ex:" + e.toString());
        }
        return false;
    }

    /**
     * 是否允许只有一个v6地址
     *
     * @return true: 允许，读取配置出错时也为true  false：不允许
     */
    public static boolean isAllowOneV6Address() {
        try {
            String cfgValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.ALLOW_ONE_V6ADDRESS);
            return d0_2.D(DeviceInfoUtil.getDeviceId2(), cfgValue);
        } catch (Throwable e) {
            b0_2.e(TAG, "allowOneV6Address ex= " + e.toString());
        }
        return true;
    }


    /**
     * vpn场景下是否支持支持ipv6访问
     *
     * @return true：支持
     */
    public static boolean isAllowIPv6InVpn() {
        try {
            String cfgValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.ALLOW_IPv6_IN_VPN);
            return d0_2.D(DeviceInfoUtil.getDeviceId2(), cfgValue);
        } catch (Throwable e) {
            b0_2.e(TAG, "allowIPv6InVpn ex:" + e.toString());
        }
        return false;
    }

    /**
     * 是否开启v6短连接超时
     *
     * @return true 开启 false 不开启
     */
    public static boolean isShortV6ConnTimeout() {
        // Starting from false means a throw from either the config read or d0_2.D leaves the
        // result false.
        boolean result = false;
        try {
            String cfgStr = ConfigManager.getInstance().getStringValue(TransportConfigureItem.HC_SHORT_V6_CONN_TIMEOUT);
            result = d0_2.D(DeviceInfoUtil.getDeviceId2(), cfgStr);
        } catch (Throwable e) {
            b0_2.e(TAG, "shortV6ConnTimeout ex= " + e.toString());
        }
        return result;
    }

    /**
     * 设置内网ipv6开关
     *
     * @param use true 开启 false 不开启
     */
    public static void setEnableIPv6(boolean use) {
        try {
            // Only the two strings "0" and "64" are ever written; the flag picks between them.
            String value = "0";
            if (use) {
                value = "64";
            }
            // This writes the main-link item read by isEnableIPv6MainLink, not the USE_IPV6 item
            // read by isEnableIPv6.
            ConfigManager.getInstance().setValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6, value);
            Map<String, String> configMap = new HashMap<String, String>();
            configMap.put(TransportConfigureItem.MAINLINK_ALLOW_IPV6.getConfigName(), value);
            // The same value also goes to updateConfig in a one-entry map keyed by the item's
            // config name, under the "android_network_core" group, before o0_2.r() runs.
            ConfigManager.getInstance().updateConfig(l1_2.a(), configMap, "android_network_core");
            o0_2.r();
            b0_2.b(TAG, "setEnableIPv6 value= " + use);
        } catch (Throwable e) {
            // A throw at any step skips the later steps, so writes made before it stay in place.
            b0_2.e(TAG, "setEnableIPv6 ex= " + e.toString());
        }
    }
}
