/*
 * Singleton OlkScoreCb that relays preload windows to a single registered NetStateListener.
 * onPreLoadChange forwards only when both window values are positive, then queues a
 * MISC/OLK_PRELOAD log event carrying those values and the current QoS levels. onScoreChange only
 * logs. The listener slot holds one value, so each registration replaces the previous one.
 */
package app.tellalor;

import android.net.Network;

import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.k0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.vendors.olk.OlkScoreCb;

import netmonitor.LogEvent;
import netmonitor.LogReporter;
import netmanager.NetStateListener;
import netqos.NetQosMonitor;

// 判断网络质量是否改变的回调
public class ScoreCallback implements OlkScoreCb {
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	public static volatile ScoreCallback instance;
	
	public NetStateListener listener = null;
	
	/**
	 * The unlocked read serves the common case; the second check inside the lock stops two racing
	 * threads from each creating an instance.
	 */
	public static ScoreCallback getInstance() {
		if (instance != null) {
			return instance;
		}
		
		synchronized (ScoreCallback.class) {
			if (instance == null) {
				instance = new ScoreCallback();
			}
		}
		
		return instance;
	}
	
	public void registerListener(NetStateListener listener) {
		b0_2.h("APScoreCallback", "registerListener");
		// Overwrites any earlier listener; passing null stops forwarding.
		this.listener = listener;
	}

	@Override
	public void onPreLoadChange(boolean enable, int beforeEnter, int beforeExit) {
		b0_2.h("APScoreCallback", "onPreLoadChange, enable= " + enable + ", beforeEnter= " + beforeEnter + ", beforeExit= " + beforeExit);
		
		// Both values must be positive: (true, 3, 5) forwards and reports, while (true, 0, 5) is
		// only logged.
		if (beforeEnter > 0 && beforeExit > 0) {
			if (listener != null) {
				listener.onNetEvent(beforeEnter, beforeExit);
			}

			reportPreload(enable, beforeEnter, beforeExit);
		}
	}

	@Override
	public void onScoreChange(Network network, int score) {
		b0_2.h("APScoreCallback", "onScoreChange, network= " + network.toString() + ",score= " + score);
	}

	/**
	 * The event is built inside a Runnable handed to k0_2.e and captures the final parameters; the
	 * d0_2.U check decides whether anything is reported at all.
	 */
	public final void reportPreload(final boolean enable, final int beforeEnter, final int beforeExit) {
		try {
			if (!d0_2.U(l1_2.a())) {
				return;
			}

			k0_2.e(new Runnable() {
				public void run() {
					LogEvent logEvent = new LogEvent();
					logEvent.setType("MISC");
					logEvent.setSubType("OLK_PRELOAD");
					logEvent.setParam1("MISC");
					logEvent.setParam2("FATAL");
					logEvent.setParam3("http");
					logEvent.getExtParams().put("ENABLE", enable ? "T" : "F");
					logEvent.getExtParams().put("bef_enter", String.valueOf(beforeEnter));
					logEvent.getExtParams().put("ber_exit", String.valueOf(beforeExit));
					// Both QoS levels are read when the Runnable runs, not when the callback
					// arrived.
					logEvent.getExtParams().put("qos", String.valueOf(NetQosMonitor.getInstance().getQosLevel()));
					logEvent.getExtParams().put("sys_qos", String.valueOf(NetQosMonitor.getInstance().getSysQosLevel()));
					LogReporter.report(logEvent);
				}
			});
		} catch (Throwable e) {
			b0_2.e("APScoreCallback", "perfLog ex= " + e.toString());
		}
	}
}
