/*
 * Decides whether a host should use GM certificates and hands out client certificate records for
 * it. isHostSupportGm dispatches on strategy 1 (STN) or 2 (DTN); each path checks its own switch,
 * then matches the host against gmHostList or, when that is empty, a configured list. The setters
 * push the switch and host list to both configuration and DtnStrategy, so both paths see a change.
 * isHostSupportGm, the certificate getters and the setters catch every Throwable, log it and fall
 * back to false, an empty record or no change.
 */
package app.gm;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.DtnStrategy;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.gm.ClientCertificateCallback;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.g1_2;
import com.alipay.mobile.common.transport.utils.i1_2;

import app.transport.config.ConfigManager;
import app.transport.config.DefaultDtnSettings;

public class GmStrategy {
	public static final int GM_STRATEGY_STN = 1;
	public static final int GM_STRATEGY_DTN = 2;

	public static String gmHostList = "";
	public static ClientCertificateCallback clientCertCallback = new DefaultClientCertCallback();

	public static boolean isGmEnabledForStnHost(String host) {
		if(!isGmCaSwitchOn()) {
			b0_2.h("GmStrategy", "isStnHostSupportUseGm switch if off");
			return false;
		} else {
			if(TextUtils.isEmpty(gmHostList)) {
				String hosts = ConfigManager.getInstance().getStringValue(TransportConfigureItem.ENABLE_GM_HOST_LIST);
				return isHostInList(host, hosts);
			} else {
				return isHostInList(host, gmHostList);
			}
		}
	}

	/**
	 * Matching is by substring: with hosts "a.com,b.org" the host "api.a.com" matches because it
	 * contains "a.com". An empty entry, as in "a.com,,b.org", matches every host, since any string
	 * contains "".
	 */
	public static boolean isHostInList(String host, String hosts) {
		b0_2.h("GmStrategy", "isHostInList, host:" + host + ", hostList:" + hosts);
		if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(hosts)) {
			String[] arr = hosts.split(",");
			String[] h = arr;
			int len = arr.length;

			for(int i = 0; i < len; ++i) {
				String s = h[i];
				if(host.contains(s)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * When DtnStrategy.S returns false for the current settings, false is returned without looking
	 * at the host.
	 */
	public static boolean isGmEnabledForDtnHost(String host) {
		if(!DtnStrategy.S(DefaultDtnSettings.getInstance())) {
			return false;
		} else {
			if(TextUtils.isEmpty(gmHostList)) {
				String hosts = DtnStrategy.q(DefaultDtnSettings.getInstance());
				return isHostInList(host, hosts);
			} else {
				return isHostInList(host, gmHostList);
			}
		}
	}

	/**
	 * A failure while reading the switch counts as off.
	 */
	public static boolean isGmCaSwitchOn() {
		try {
			return g1_2.d(TransportConfigureItem.STN_ENABLE_GM_CA_SWITCH);
		} catch (Throwable e) {
			b0_2.l("GmStrategy", "enableGmCaSwitch ex= " + e.toString());
			return false;
		}
	}

	/**
	 * A throwing callback yields an empty GmCertInfo instead.
	 */
	public static GmCertInfo getGmCertInfo(String host) {
		try {
			GmCertInfo ex = clientCertCallback.getGmClientCertInfo(host);
			b0_2.h("GmStrategy", "getGmClientCertInfo info=" + ex + ", host=" + host);
			return ex;
		} catch (Throwable e) {
			b0_2.l("GmStrategy", "getGmClientCertInfo ex= " + e.toString());
			return new GmCertInfo();
		}
	}

	public static StdCertInfo getStdCertInfo(String host) {
		try {
			StdCertInfo ex = clientCertCallback.getStdClientCertInfo(host);
			b0_2.h("GmStrategy", "getStdClientCertInfo info=" + ex + ", host=" + host);
			return ex;
		} catch (Throwable e) {
			b0_2.l("GmStrategy", "getStdClientCertInfo ex= " + e.toString());
			return new StdCertInfo();
		}
	}

	/**
	 * A null callback is ignored, keeping the current one.
	 */
	public static void setClientCertificateCallback(ClientCertificateCallback callback) {
		try {
			b0_2.h("GmStrategy", "setClientCertificateCallback callback=" + callback);
			if(callback == null) {
				return;
			}

			clientCertCallback = callback;
		} catch (Throwable e) {
			b0_2.l("GmStrategy", "setClientCertificateCallback ex= " + e.toString());
		}

	}

	/**
	 * An empty host, or a strategy other than 1 or 2, gives false.
	 */
	public static boolean isHostSupportGm(String host, int strategy) {
		try {
			if(TextUtils.isEmpty(host)) {
                return false;
            } else if(strategy == 1) {
				return isGmEnabledForStnHost(host);
			} else {
				return strategy == 2?isGmEnabledForDtnHost(host):false;
			}
		} catch (Throwable e) {
			b0_2.e("GmStrategy", "isHostSupportUseGm ex:" + e.toString());
			return false;
		}
	}

	/**
	 * The same flag goes under STN_ENABLE_GM_CA_SWITCH and to DtnStrategy.k, so one call toggles
	 * both paths.
	 */
	public static void setEnableGm(boolean enable) {
		try {
			b0_2.h("GmStrategy", "setEnableGm enableGm=" + enable);
			i1_2.b(TransportConfigureItem.STN_ENABLE_GM_CA_SWITCH, enable);
			DtnStrategy.k(enable);
		} catch (Throwable e) {
			b0_2.e("GmStrategy", "setEnableGm ex=" + e.toString());
		}
	}

	/**
	 * An empty argument clears gmHostList so STN lookups read the configured list; that configured
	 * value is written back unchanged, while DtnStrategy.M0 still receives the empty argument.
	 */
	public static void setEnableGmHostList(String hosts) {
		try {
			b0_2.h("GmStrategy", "setEnableGmHostList enableGmHostList=" + hosts);
			gmHostList = hosts;
			String ex = ConfigManager.getInstance().getStringValue(TransportConfigureItem.ENABLE_GM_HOST_LIST);
			String value = TextUtils.isEmpty(hosts)?ex:hosts;
			i1_2.a(TransportConfigureItem.ENABLE_GM_HOST_LIST, value);
			DtnStrategy.M0(hosts);
		} catch (Throwable e) {
			b0_2.e("GmStrategy", "setEnableGmHostList ex= " + e.toString());
		}

	}

}
