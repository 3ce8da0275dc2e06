/*
 * Wraps a network service that is reached only through reflection on a class loaded by name,
 * exposing it as VendorBaseNetCapability. Constructing the singleton starts an auth request
 * through a content provider, passing authMessenger's binder. The reply, handled on the main
 * looper, sets authSuccess. Every request method except getSysCapabilities and getVersion checks
 * authSuccess after isNetCapabilityEnable. Requests are Bundles with a "function" key sent through
 * sendRequest, and results are read from keys in the reply Bundle. Score and deny-flag reads are
 * cached for one second, several outcomes are queued as log events through reportPerfLog, and
 * failures become NetQosLevels codes or -1.
 */
package app.tellalor;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.NonNull;

import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.k0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.vendors.base.VendorBaseNetCapability;
import com.alipay.mobile.common.transport.utils.vendors.olk.OlkScoreCb;

import netmonitor.LogEvent;
import netmonitor.LogReporter;
import netqos.NetQosLevels;
import network.CellularConfig;
import galrerio.VendorUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * @Des Olk 相关的处理都放该类
 */
public class TellaLorHelper implements VendorBaseNetCapability {
	/**
	 * volatile so double-checked locking in getInstance publishes a fully constructed object.
	 */
	public static volatile TellaLorHelper instance;

	/**
	 * Last score from a non-null reply; returned instead of a new request within one second of
	 * lastScoreTime.
	 */
	public int cachedScore = 0;
	public static long lastScoreTime;

	/**
	 * Last deny flag, cached the same way against lastDenyFlagTime.
	 */
	public int cachedDenyFlag = 0;
	public static long lastDenyFlagTime;

	/**
	 * Written by the main-looper handler and read by whichever thread calls the request methods,
	 * hence volatile.
	 */
	public volatile boolean authSuccess = false;

	public static long lastCapabilityTime;

	/**
	 * Set before registration is attempted, so a registration that throws is not tried again.
	 */
	public boolean callbackRegistered = false;

	public static TellaLorHelper getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (TellaLorHelper.class) {
			if (instance == null) {
				instance = new TellaLorHelper();
			}
		}

		return instance;
	}

	/**
	 * Until the auth reply arrives, the auth-checked methods return NOT_AUTHED.
	 */
	public TellaLorHelper() {
		try {
			if (!isNetCapabilityEnable()) {
				return;
			}

			// Looper.prepare throws if the thread already has a looper, hence the check.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			// authMessenger is a field initializer; initializers run before this body, so it is
			// already assigned here.
			authWithCode(l1_2.a(), authMessenger, "OLK_CLIENT");
		} catch (Throwable e) {
			b0_2.e("TellaLorHelper", "TellaLorHelper init ex= " + e.toString());
		}
	}

	// 触发 Olk 接口调用
	public static Bundle sendRequest(Bundle bundle) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// Resolves the class by name, fetches its instance through getInstance(Context) and calls
		// request(Bundle). The lookup is repeated on every call, and reflective failures propagate
		// as the declared checked exceptions for callers to catch.
		Method method;
		Class<?> clz = Class.forName("com.oplus.network.OlkManager");

		method = clz.getMethod("getInstance", Context.class);
		method.setAccessible(true);
		Object inst = method.invoke(null, l1_2.a());

		method = clz.getMethod("request", Bundle.class);
		method.setAccessible(true);
		return (Bundle) method.invoke(inst, bundle);
	}

	public Messenger authMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message message) {
			try {
				super.handleMessage(message);

				// getInt returns 0 for a missing key, so a reply without result_code counts as
				// failure.
				int resultCode = message.getData().getInt("result_code");
				b0_2.h("TellaLorHelper", "authMessenger result_code= " + resultCode);

				// 1001表示鉴权成功
				if (resultCode == 1001) {
					authSuccess = true;
				} else {
					authSuccess = false;
				}

				// Both getSysCapabilities and getVersion query the service even when auth failed,
				// so the report carries them either way.
				Map<String, String> map = new HashMap<String, String>();
				map.put("RESULT", authSuccess ? "T" : "F");
				map.put("CAPS", String.valueOf(getSysCapabilities()));
				map.put("VER", getVersion());
				reportPerfLog("VENDOR_AUTH", resultCode, map);
			} catch (Throwable e) {
				b0_2.e("TellaLorHelper", "handleMessage ex= " + e.toString());
			}
		}
	});

	/**
	 * Needs no auth. The "result" value is only logged and the capabilities value is returned; a
	 * missing key yields 0.
	 */
	public final int getSysCapabilities() {
		try {
			if (!isNetCapabilityEnable()) {
				return NetQosLevels.NOT_ENABLED;
			}

			Bundle dataBundle = new Bundle();
			dataBundle.putString("function", "getSysCapabilities");
			Bundle result = sendRequest(dataBundle);
			if (result == null) {
				b0_2.h("TellaLorHelper", "result is null");
				return NetQosLevels.NULL_RESULT;
			}

			int resultVal = result.getInt("result");
			int capabilities = result.getInt("capabilities");
			b0_2.h("TellaLorHelper", "getSysCapabilities result= " + resultVal + ",capabilities= " + capabilities);
			return capabilities;
		} catch (Throwable e) {
			b0_2.f("TellaLorHelper", "getSysCapabilities ex", e);
			return NetQosLevels.EXCEPTION;
		}
	}

	@TargetApi(24)
	public final void authWithCode(final Context context, final Messenger messenger, final String pkgName) {
		k0_2.e(new Runnable() {
			public void run() {
				Bundle extras = new Bundle();
				extras.putBinder("callback", messenger.getBinder());
				extras.putString("authCode", "ATBFAxJN18T0DI9PouaM4AJN94oaquR5MpWsf4YqjvqDXFkWpn5MBGO91XdBpsvd5Xa2/UrBBkOrM2SiJ1NUBvfYa0T2ZdOGmWV+/qrVEKH=");

				Uri ORIGIN_URI = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus");
				// Returns null when no provider matches; the call then throws inside the try, is
				// logged, and the finally skips close.
				ContentProviderClient provider = context.getContentResolver().acquireUnstableContentProviderClient(ORIGIN_URI);
				try {
					provider.call("auth", pkgName, extras);
				} catch (Throwable e) {
					b0_2.e("TellaLorHelper", "authWithCode ex= " + e.toString());
				} finally {
					if (provider != null) {
						provider.close();
					}
				}
			}
		});
	}

	// 按网络评分划分质量等级
	@Override
	public int getNetQosLevel() {
		// For example, 45 maps to POOR, 60 and 100 to GOOD, and 130 to EXCELLENT. Error codes from
		// getNetworkScore pass through the same ranges, so their level depends on their numeric
		// values.
		int score = getNetworkScore();
		if (score < 0) {
			return NetQosLevels.QOS_UNKNOWN;
		} else if (score >= 0 && score <= 59) {
			return NetQosLevels.QOS_POOR;
		} else if (score >= 60 && score <= 100) {
			return NetQosLevels.QOS_GOOD;
		} else if (score > 100) {
			return NetQosLevels.QOS_EXCELLENT;
		} else {
			return NetQosLevels.QOS_UNKNOWN;
		}
	}

	// 获取网络质量得分
	@Override
	public int getNetworkScore() {
		try {
			if (!isNetCapabilityEnable()) {
				return NetQosLevels.NOT_ENABLED;
			}

			if (!isAuthSuccess()) {
				return NetQosLevels.NOT_AUTHED;
			}

			// lastScoreTime starts at 0, so the first call always queries. It is updated before
			// the request, so calls at t=0 and t=400 ms make one request, and the second gets the
			// cached value even if the first failed.
			long curTime = System.currentTimeMillis();
			if (curTime - lastScoreTime < TimeUnit.SECONDS.toMillis(1)) {
				return cachedScore;
			}
			lastScoreTime = curTime;

			Bundle dataBundle = new Bundle();
			dataBundle.putString("function", "getNetworkQuality");

			Bundle result = sendRequest(dataBundle);
			if (result == null) {
				b0_2.h("TellaLorHelper", "result is null");
				return NetQosLevels.NULL_RESULT;
			}

			int resultVal = result.getInt("result");
			int score = result.getInt("score");

			b0_2.h("TellaLorHelper", "getNetworkQuality result= " + resultVal + ",score= " + score);
			// Only a non-null reply updates the cache.
			cachedScore = score;
			return score;
		} catch (Throwable e) {
			b0_2.f("TellaLorHelper", "getNetworkScore ex", e);
			return NetQosLevels.EXCEPTION;
		}
	}

	@Override
	public int clearSocketPriority(String dstIp, int dstPort, int protocol) {
		try {
			if (!isNetCapabilityEnable()) {
				return NetQosLevels.NOT_ENABLED;
			}

			if (!isAuthSuccess()) {
				return NetQosLevels.NOT_AUTHED;
			}

			Bundle dataBundle = new Bundle();
			dataBundle.putString("function", "clearSocketPriority");
			dataBundle.putString("dstip", dstIp);
			dataBundle.putInt("dstport", dstPort);
			dataBundle.putInt("protocol", protocol);

			Bundle result = sendRequest(dataBundle);
			if (result == null) {
				b0_2.l("TellaLorHelper", "clearSocketPriority result is null");
				// This method returns -1 here, not NULL_RESULT.
				return -1;
			}

			b0_2.h("TellaLorHelper", "clearSocketPriority result: " + result.getInt("result"));
			return result.getInt("result");
		} catch (Throwable e) {
			b0_2.e("TellaLorHelper", "clearSocketPriority ex= " + e.toString());
			return -1;
		}
	}

	@Override
	public int getAppDenyFlag() {
		try {
			if (!isNetCapabilityEnable()) {
				return NetQosLevels.NOT_ENABLED;
			}

			if (!isAuthSuccess()) {
				return NetQosLevels.NOT_AUTHED;
			}

			long curTime = System.currentTimeMillis();
			// Same one-second window as the score, tracked by its own timestamp.
			if (curTime - lastDenyFlagTime < TimeUnit.SECONDS.toMillis(1)) {
				return cachedDenyFlag;
			}
			lastDenyFlagTime = curTime;

			Bundle dataBundle = new Bundle();
			dataBundle.putString("function", "getAppDenyFlag");

			Bundle result = sendRequest(dataBundle);

			if (result == null) {
				b0_2.h("TellaLorHelper", "result is null");
				return NetQosLevels.NULL_RESULT;
			}

			int resultVal = result.getInt("result");
			int flag = result.getInt("flag");
			cachedDenyFlag = flag;
			b0_2.h("TellaLorHelper", "getAppDenyFlag result= " + resultVal + ",flag= " + flag);
			return flag;
		} catch (Throwable e) {
			b0_2.f("TellaLorHelper", "getAppDenyFlag ex", e);
			return NetQosLevels.EXCEPTION;
		}
	}

	@Override
	public int setApState(boolean appGuiFront) {
		try {
			if (!isNetCapabilityEnable()) {
				return NetQosLevels.NOT_ENABLED;
			}

			if (!isAuthSuccess()) {
				return NetQosLevels.NOT_AUTHED;
			}

			Bundle dataBundle = new Bundle();
			// The foreground flag is sent under the key "delay".
			dataBundle.putBoolean("delay", appGuiFront);
			dataBundle.putString("function", "setApState");

			Bundle result = sendRequest(dataBundle);

			if (result == null) {
				b0_2.h("TellaLorHelper", "result is null");
				return -1;
			}

			int resultVal = result.getInt("result");
			b0_2.h("TellaLorHelper", "setApState result= " + resultVal);
			return resultVal;
		} catch (Throwable e) {
			b0_2.e("TellaLorHelper", "setApState ex= " + e.toString());
			return -1;
		}
	}

	@Override
	public int setSocketPriority(String ip, int port, int procotol) {
		try {
			if (!isNetCapabilityEnable()) {
				return NetQosLevels.NOT_ENABLED;
			}

			if (!isAuthSuccess()) {
				return NetQosLevels.NOT_AUTHED;
			}

			Bundle dataBundle = new Bundle();
			dataBundle.putString("function", "setSocketPriority");
			dataBundle.putString("dstip", ip);
			dataBundle.putInt("dstport", port);
			dataBundle.putInt("protocol", procotol);
			// Priority is fixed at 16; clearSocketPriority sends the same ip, port and protocol
			// keys without a priority.
			dataBundle.putInt("priority", 16);

			Bundle result = sendRequest(dataBundle);
			if (result == null) {
				b0_2.l("TellaLorHelper", "setSocketPriority result is null");
				return -1;
			}

			int resultVal = result.getInt("result");
			b0_2.h("TellaLorHelper", "setSocketPriority result: " + resultVal);
			Map<String, String> map = new HashMap<String, String>();
			map.put("dstIp", ip);
			map.put("dstPort", String.valueOf(port));
			// Every non-null reply is reported, whatever its result value.
			reportPerfLog("OPPO_SET_SOCKET_PRIORITY", resultVal, map);
			return resultVal;
		} catch (Throwable e) {
			b0_2.e("TellaLorHelper", "setSocketPriority ex= " + e.toString());
			return -1;
		}
	}

	@Override
	public int setRealTimeEvent(int event) {
		try {
			if (!isNetCapabilityEnable()) {
				return NetQosLevels.NOT_ENABLED;
			}

			if (!isAuthSuccess()) {
				return NetQosLevels.NOT_AUTHED;
			}

			Bundle dataBundle = new Bundle();
			dataBundle.putString("function", "setRealTimeEvent");
			dataBundle.putInt("event", event);

			Bundle result = sendRequest(dataBundle);
			if (result == null) {
				b0_2.l("TellaLorHelper", "result is null");
				return -1;
			}

			int resultVal = result.getInt("result");
			b0_2.h("TellaLorHelper", "setRealTimeEvent result: " + resultVal);
			Map<String, String> map = new HashMap<String, String>();
			map.put("event", String.valueOf(event));
			reportPerfLog("OPPO_SET_REAL_TIME_EVENT", resultVal, map);
			return resultVal;
		} catch (Throwable e) {
			b0_2.e("TellaLorHelper", "setRealTimeEvent ex= " + e.toString());
			return -1;
		}
	}

	@Override
	public boolean isAuthSuccess() {
		return authSuccess;
	}

	// 开关打开、为Oppo且sdk版本不低于31才算满足开启条件
	@Override
	public boolean isNetCapabilityEnable() {
		if (!CellularConfig.isVendorNetCapabilityEnabled()) {
			return false;
		}

		if (!VendorUtils.isOppo()) {
			return false;
		}
		// Requires SDK 31 or later once the other two checks pass.
		return Build.VERSION.SDK_INT >= 31 ? true : false;
	}

	/**
	 * Calls getVersion() on the manager directly rather than through request. Returns
	 * DEFAULT_VERSION when disabled or on any failure, such as a missing class or method.
	 */
	public final String getVersion() {
		try {
			if (!isNetCapabilityEnable()) {
				return NetQosLevels.DEFAULT_VERSION;
			}

			Object[] ctors = {l1_2.a()};

			Class<?> clz = Class.forName("com.oplus.network.OlkManager");
			Method method = clz.getMethod("getInstance", Context.class);
			method.setAccessible(true);
			Object inst = method.invoke(null, ctors);

			method = clz.getMethod("getVersion");
			method.setAccessible(true);
			return (String) method.invoke(inst);
		} catch (Throwable e) {
			b0_2.e("TellaLorHelper", "getVersion ex= " + e.toString());
			return NetQosLevels.DEFAULT_VERSION;
		}
	}

	/**
	 * Runs at most once per instance, and only after enablement and auth. The proxy wraps
	 * callback, so the service's onChanged calls reach its onScoreChange and onPreLoadChange; 3 is
	 * passed as the first registration argument.
	 */
	public void registerCallback(Context context, OlkScoreCb callback) {
		try {
			if (!isNetCapabilityEnable()) {
				return;
			}

			if (!isAuthSuccess()) {
				return;
			}

			if (callbackRegistered) {
				return;
			}
			callbackRegistered = true;

			Class<?> clz = Class.forName("com.oplus.network.OlkManager");
			Class<?> callbackCls = Class.forName("com.oplus.network.OlkManager$IOlkCallback");

			Method method = clz.getMethod("getInstance", Context.class);
			method.setAccessible(true);
			Object inst = method.invoke(null, context);

			Object proxy = new OlkCallbackProxy(callback).createProxy(callbackCls);

			// getDeclaredMethod finds the method only if the class itself declares it; the proxy
			// satisfies the callbackCls parameter because it implements exactly that interface.
			method = clz.getDeclaredMethod("registerCallback", int.class, callbackCls);
			method.setAccessible(true);
			int ret = (int) method.invoke(inst, 3, proxy);
			b0_2.b("TellaLorHelper", "registerOlkCallback return " + ret);
		} catch (Throwable e) {
			b0_2.e("TellaLorHelper", "registerOlkCallback ex= " + e.toString());
		}
	}

	/**
	 * Uses the same gate and event shape as ScoreCallback.reportPreload and adds VENDOR and
	 * RS_CODE. map may be null; its entries are added afterwards, so a key named RS_CODE or VENDOR
	 * overwrites the fixed value.
	 */
	public final void reportPerfLog(final String event, final int code, final Map<String, String> map) {
		try {
			if (!d0_2.U(l1_2.a())) {
				return;
			}

			k0_2.e(new Runnable() {
				public void run() {
					LogEvent logEvent = new LogEvent();
					logEvent.setType("MISC");
					logEvent.setSubType(event);
					logEvent.setParam1("MISC");
					logEvent.setParam2("FATAL");
					logEvent.setParam3("http");
					logEvent.getExtParams().put("VENDOR", "OPPO");
					logEvent.getExtParams().put("RS_CODE", String.valueOf(code));
					if (map != null) {
						logEvent.getExtParams().putAll(map);
					}
					b0_2.b("TellaLorHelper", logEvent.toString());
					LogReporter.report(logEvent);
				}
			});
		} catch (Throwable e) {
			b0_2.e("TellaLorHelper", "perfLog ex= " + e.toString());
		}
	}

}
