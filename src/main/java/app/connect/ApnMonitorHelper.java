/*
 * Gates cellular use behind CellularConfig switches and network checks: a timestamp recorded at
 * most once per 24 hours, and a pre-check on whether a socket may be bound to cellular. The
 * timestamp lives under the key cellular_toast_last_time, read by readLastToastTime and written by
 * recordToastTime.
 */
package app.connect;

import android.content.Context;

import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.c1_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.k0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.m0_2;

import java.util.concurrent.TimeUnit;

import network.CellularConfig;

public class ApnMonitorHelper {
	public static ApnMonitorHelper instance;

	public static long readLastToastTime() {
		return c1_2.d(
				l1_2.a(), "cellular_toast_last_time");
	}

	private static void markToastShown() {
		recordToastTime();
	}
	
	public static void recordToastTime() {
		c1_2.g(
				l1_2.a(), "cellular_toast_last_time", System.currentTimeMillis());
	}

	private long getLastToastTime() {
		return readLastToastTime();
	}
	
	/**
	 * Creates the shared instance on first use; the second null check under the class lock stops
	 * two threads that both saw null from each creating one.
	 */
	public static ApnMonitorHelper getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (ApnMonitorHelper.class) {
			if (instance == null) {
				instance = new ApnMonitorHelper();
			}
		}

		return instance;
	}

	public void showCellularToastIfNeeded() {
		try {
			k0_2.g(new Runnable() {
				@Override
				public void run() {
					
					if (!CellularConfig.isCellularToastEnabled()) {
						return;
					}

					final Context mContext = l1_2.a();
					if (mContext == null) {
						b0_2.l("APNMonitorHelper", "mContext is null");
						return;
					}

					if (!d0_2.J(mContext)) {
						return;
					}
					
					long lastShowToastTime = getLastToastTime();
					long curTimeMillis = System.currentTimeMillis();
					// show at most once every 24 hours
					if (curTimeMillis - lastShowToastTime < TimeUnit.HOURS.toMillis(24)) {
						b0_2.b("APNMonitorHelper", "curTime - lastshow < 24h, lastshow = " + lastShowToastTime);
						return;
					}
					// Reached only when the feature is enabled, a context exists, d0_2.J passes
					// and 24 hours have passed; the new time restarts the window.
					ApnMonitorHelper.markToastShown();
				}
			});
		} catch (Throwable e) {
			b0_2.e("APNMonitorHelper", "tryShowToast ex= " + e.toString());
		}
	}
	
	public boolean canBindSocketToCellular(final String url, final int fd, final int hashCode, final boolean needReadBody, final boolean useLongLink, final boolean outSetBindCellular) {
		try {
						
			if (!CellularConfig.isSwitchOn()) {
				b0_2.h("APNMonitorHelper", "bind cellular switch off");
				return false;
			}
			if (fd < 0) {
				b0_2.h("APNMonitorHelper", "invalid fd = " + fd);
				return false;
			}
			
			// With needReadBody and m0_2.z true the checks go on; otherwise m0_2.E must be true or
			// the method returns false.
			if (needReadBody && m0_2.z(l1_2.a())) {
				b0_2.h("APNMonitorHelper", "current cellular and allow bind cellular,host= " + url);
			} else if (!m0_2.E(l1_2.a())) {
				b0_2.h("APNMonitorHelper", "current not WIFI, ignore bind cellular,host= " + url);
				return false;
			}
			// This flag skips the per-host check, so any url is allowed once the earlier checks
			// pass.
			if (outSetBindCellular) {
				b0_2.h("APNMonitorHelper", "outSetBindCellular true");
				return true;
			}
			
			if (!CellularConfig.isHostAllowed(url)) {
				b0_2.h("APNMonitorHelper", "host= " + url + ",not allow bind cellular");
				return false;
			}
			
		} catch (Throwable e) {
			b0_2.e("APNMonitorHelper", "makeSocketUnderCellularPreCheck ex= " + e.toString());
			return false;
		}
		
		return true;
	}
	

}
