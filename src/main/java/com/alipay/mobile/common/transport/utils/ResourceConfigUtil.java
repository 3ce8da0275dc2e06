/*
 * Decides whether a TransportRequest goes through DTN, and keeps the counters that switch DTN off
 * after repeated failures. shouldUseDtn is the entry point: once DtnStrategy allows DTN,
 * checkDtnEnabled walks network, proxy, forced, blacklist, clone-type and block checks before the
 * per-request rules in isDtnEnabled and isDtnAppEnabled. Two parallel failure trackers exist, one
 * for DtnConfigHolder settings and one for DefaultDtnSettings. recordResult feeds them, they are
 * persisted through SharedPrefUtil, loaded from there once, and cleared when checked three hours
 * after the last failure. The same static state also rations shadow requests, and the class also
 * decides the high-availability safeguard and rallerel cache use.
 */
package com.alipay.mobile.common.transport.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import network.CellularConfig;
import app.device.DeviceInfoUtil;
import download.DownloadRequest;
import app.gm.GmStrategy;
import biz.BizRequest;
import cache.CacheableRequest;
import app.transport.config.AftsCdnConfigListener;
import app.transport.config.ConfigManager;
import app.transport.config.DefaultDtnSettings;
import app.transport.config.DtnConfigHolder;
import app.transport.config.DtnSettings;
import policy.TransportPolicy;

import com.alipay.mobile.common.transport.config.DtnStrategy;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.http.DtnTransportRequest;
import com.alipay.mobile.common.transport.http.TransportRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import rallerel.RalleRelUtil;

import org.apache.http.Header;

/**
 * 主要判断是否使用DTN
 */
public class ResourceConfigUtil {

	/**
	 * Elapsed-realtime mark of the last high-availability failure; 0 means none is recorded.
	 */
	public static AtomicLong highAvailFailedTimestamp = new AtomicLong(0);
	/**
	 * Shadow requests left in the current quota; isShadowEnabled refills it at most once an hour
	 * after it runs out.
	 */
	public static int dtnShadowCount = 0;
	public static long shadowCheckTimestamp = 0;
	
	// max failed count after which no longer use dtn
	public static int dtnFailedLimit = 0;
	/**
	 * Failure count and wall-clock time of the last failure for DtnConfigHolder settings. The
	 * loaded flag makes loadDtnFailedState read preferences only once, and the limit-reached flag
	 * prevents repeated persisting.
	 */
	public static int dtnFailedCount = 0;
	public static long lastDtnFailedTimestamp = 0L;
	public static boolean dtnFailedLoaded = false;
	public static boolean dtnFailedLimitReached = false;
	
	/**
	 * The same set of fields for DefaultDtnSettings, used by the NewVersion methods.
	 */
	public static int dtnNewVersionFailedLimit = 0;
	public static int dtnNewVersionFailedCount = 0;
	public static long lastDtnNewVersionFailedTimestamp = 0L;
	public static boolean dtnNewVersionLoaded = false;
	public static boolean dtnNewVersionLimitReached = false;
	
	
	public static boolean isHighAvailFailedRecently() {
		
		if (highAvailFailedTimestamp.get() == 0) {
			return false;
		}
		
		// 3600 * 1000 ms is one hour; an older mark is reset to 0 here, so later calls return at
		// the first check.
		if (SystemClock.elapsedRealtime() - highAvailFailedTimestamp.get() >= 3600 * 1000) {
			highAvailFailedTimestamp.set(0);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 判断是否需要block，主要根据最近一段时间失败请求数量限制来决策
	 */
	public static boolean isDtnBlocked() {
		// The enabled check runs once without the lock as a cheap exit and again under the class
		// lock, which also guards the counters that recordDtnFailure writes.
		if (!DtnStrategy.isEnabled(DtnConfigHolder.onConfigUpdated())) {
			return false;
		} else {
			synchronized (ResourceConfigUtil.class) {
				if (!DtnStrategy.isEnabled(DtnConfigHolder.onConfigUpdated())) {
					return false;
				}
				
				loadDtnFailedState();
				// A limit of 0 means it has not been read yet, so it is fetched from the strategy
				// on demand; if the strategy also gives 0, blocking stays off.
				if (dtnFailedLimit == 0) {
					dtnFailedLimit = DtnStrategy.getFailedLimit(DtnConfigHolder.onConfigUpdated());
					if (dtnFailedLimit == 0) {
						return false;
					}
				}
				
				if (lastDtnFailedTimestamp == 0L) {
					return false;
				}
				
				long now = System.currentTimeMillis();
				// 10800000 ms is three hours. Example with limit 3: failures at minutes 0, 30 and
				// 60 block DTN until minute 240, when the next check clears memory and preferences
				// and returns false.
				if (now - lastDtnFailedTimestamp >= 10800000L) {
					// reset
					lastDtnFailedTimestamp = 0L;
					dtnFailedCount = 0;
					clearDtnFailedState();
				} else {
					// Within the window, the block holds while count >= limit; a count of limit
					// minus 1 still lets DTN through.
					if (dtnFailedCount >= dtnFailedLimit) {
						LogUtil2.warn("ResourceConfigUtil", "total dtn failed count:" + dtnFailedCount + ", exceed the limit:" + dtnFailedLimit + " within 10800000");
						return true;
					}
				}
				
				return false;
			}
		}
	}
	
	/**
	 * 判断是否需要block，主要根据最近一段时间失败请求数量限制来决策
	 */
	public static boolean isDtnNewVersionBlocked() {
		// Mirrors isDtnBlocked, but reads DefaultDtnSettings and the NewVersion counters and
		// preference keys.
		if (!DtnStrategy.isEnabled(DefaultDtnSettings.getInstance())) {
			return false;
		} else {
			synchronized (ResourceConfigUtil.class) {
				if (!DtnStrategy.isEnabled(DefaultDtnSettings.getInstance())) {
					return false;
				}
				
				loadDtnNewVersionFailedState();
				if (dtnNewVersionFailedLimit == 0) {
					dtnNewVersionFailedLimit = DtnStrategy.getFailedLimit(DefaultDtnSettings.getInstance());
					if (dtnNewVersionFailedLimit == 0) {
						return false;
					}
				}
				
				if (lastDtnNewVersionFailedTimestamp == 0L) {
					return false;
				}
				
				long now = System.currentTimeMillis();
				if (now - lastDtnNewVersionFailedTimestamp >= 10800000L) {
					// reset
					lastDtnNewVersionFailedTimestamp = 0L;
					dtnNewVersionFailedCount = 0;
					clearDtnNewVersionFailedState();
				} else {
					if (dtnNewVersionFailedCount >= dtnNewVersionFailedLimit) {
						LogUtil2.warn("ResourceConfigUtil", "total dtn NewVersion failed count:" + dtnNewVersionFailedCount + ", exceed the limit:" + dtnNewVersionFailedLimit + " within 10800000");
						return true;
					}
				}
				
				return false;
			}
		}
	}
	
	public static void loadDtnFailedState() {
		
		// Runs only once; later calls keep the in-memory values even if preferences change.
		if (dtnFailedLoaded) {
			return;
		}
		
		dtnFailedLoaded = true;
		long recordTs = SharedPrefUtil.getLong(AppContextProvider.getContext(), "last_dtn_failed_timestamp");
		// Only positive stored values replace the in-memory fields; anything else leaves them as
		// they are.
		if (recordTs > 0) {
			lastDtnFailedTimestamp = recordTs;
		}
		
		int recordCount = SharedPrefUtil.getInt(AppContextProvider.getContext(), "total_dtn_failed_count");
		if (recordCount > 0) {
			dtnFailedCount = recordCount;
		}
	}
	
	public static void loadDtnNewVersionFailedState() {
		
		if (dtnNewVersionLoaded) {
			return;
		}
		
		dtnNewVersionLoaded = true;
		long recordTs = SharedPrefUtil.getLong(AppContextProvider.getContext(), "last_dtn_new_version_failed_timestamp");
		if (recordTs > 0) {
			lastDtnNewVersionFailedTimestamp = recordTs;
		}
		
		int recordCount = SharedPrefUtil.getInt(AppContextProvider.getContext(), "total_dtn_new_version_failed_count");
		if (recordCount > 0) {
			dtnNewVersionFailedCount = recordCount;
		}
	}
	
	/**
	 * Removes the persisted pair and re-arms the limit flag, so the counters are written again the
	 * next time the limit is reached; the caller resets the in-memory count.
	 */
	public static void clearDtnFailedState() {
		SharedPrefUtil.remove(AppContextProvider.getContext(), "last_dtn_failed_timestamp");
		SharedPrefUtil.remove(AppContextProvider.getContext(), "total_dtn_failed_count");
		dtnFailedLimitReached = false;
	}
	
	public static void clearDtnNewVersionFailedState() {
		SharedPrefUtil.remove(AppContextProvider.getContext(), "last_dtn_new_version_failed_timestamp");
		SharedPrefUtil.remove(AppContextProvider.getContext(), "total_dtn_new_version_failed_count");
		dtnNewVersionLimitReached = false;
	}
	
	/**
	 * Takes the app id from the APP_ID extra, or else from the first x-mass-tappid header, caching
	 * it back into APP_ID. Returns null only when the extra is empty and the request has no header
	 * list.
	 */
	public static String getDtnAppConfig(DtnSettings settings, TransportRequest request) {
		String appId = request.getExtra("APP_ID");
		if (TextUtils.isEmpty(appId)) {
			ArrayList<Header> headers = request.getHeaders();
			if (headers == null) {
				return null;
			}
			
			for (Header header : headers) {
				if (TextUtils.equals("x-mass-tappid", header.getName())) {
					appId = header.getValue();
					request.putExtra("APP_ID", appId);
					break;
				}
			}
		}
		
		String appViewTrigger = request.getExtra("APP_VIEW_TRIGGER");
		
		URL url;
		// With a non-empty origin URL string the host comes from getCdnUrl, otherwise from getUrl;
		// the same choice recurs in later methods.
		if (TextUtils.isEmpty(request.getOriginUrlString())) {
			url = request.getUrl();
		} else {
			url = request.getCdnUrl();
		}
		
		return DtnStrategy.getDtnAppConfig(settings, appId, url.getHost(), appViewTrigger);
	}
	
	public static void recordDtnFailure() {
		
		// With counting disabled nothing is recorded, so isDtnBlocked sees no new failures.
		if (!DtnStrategy.isCountingEnabled(DtnConfigHolder.onConfigUpdated())) {
			return;
		}
		
		synchronized (ResourceConfigUtil.class) {
			lastDtnFailedTimestamp = System.currentTimeMillis();
			// Every failure updates memory, but preferences are written only when the count first
			// reaches the limit. Example with limit 3: the third failure persists count 3, and a
			// fourth leaves 3 on disk until clearDtnFailedState re-arms the flag.
			dtnFailedCount++;
			
			if (dtnFailedCount >= dtnFailedLimit && !dtnFailedLimitReached) {
				dtnFailedLimitReached = true;
				SharedPrefUtil.putLong(AppContextProvider.getContext(), "last_dtn_failed_timestamp", lastDtnFailedTimestamp);
				SharedPrefUtil.putInt(AppContextProvider.getContext(), "total_dtn_failed_count", dtnFailedCount);
			}
		}
	}
	
	public static void recordDtnNewVersionFailure() {
		
		if (!DtnStrategy.isCountingEnabled(DefaultDtnSettings.getInstance())) {
			return;
		}
		
		synchronized (ResourceConfigUtil.class) {
			lastDtnNewVersionFailedTimestamp = System.currentTimeMillis();
			dtnNewVersionFailedCount++;
			
			// The same persistence rule, applied to the DefaultDtnSettings counters.
			if (dtnNewVersionFailedCount >= dtnNewVersionFailedLimit && !dtnNewVersionLimitReached) {
				dtnNewVersionLimitReached = true;
				SharedPrefUtil.putLong(AppContextProvider.getContext(), "last_dtn_new_version_failed_timestamp", lastDtnNewVersionFailedTimestamp);
				SharedPrefUtil.putInt(AppContextProvider.getContext(), "total_dtn_new_version_failed_count", dtnNewVersionFailedCount);
			}
		}
	}
	
	public static boolean shouldUseDtn(
			DtnSettings settings,
			TransportRequest request,
			TransportPolicy policy) {
		
		// Short-circuits, so checkDtnEnabled and its side effects (forcing, DTN_THIRD tagging,
		// counter resets) run only when DtnStrategy allows DTN.
		return DtnStrategy.isDtnAllowed(settings) && checkDtnEnabled(settings, request, policy);
		
	}
	
	public static boolean isDtnEnabled(DtnSettings settings, TransportRequest request) {
		try {
			URL url = request.getUrl();
			
			// http url does not support dtn
			if ("http".equalsIgnoreCase(url.getProtocol())) {
				return false;
			}
			
			// biz request, only check bizCode
			if (request instanceof BizRequest) {
				// A BizRequest is decided by the bizCode rule alone and never reaches the bizId or
				// AppId checks.
				String code = request.getHeaderValue("bizCode");
				return DtnStrategy.isBizCodeEnabled(settings, request.getUrl().getHost(), code);
			}
			
			// get biz id
			String bizId = request.getExtra("bizId");
			
			// cache request
			if (request instanceof CacheableRequest) {
				// A cacheable or download request that fails its own rule is not rejected; it
				// still gets the ccdn AppId check below.
				if (DtnStrategy.isBizIdEnabled(settings, url, bizId)) {
					return true;
				}
			}
			
			// download request
			if (request instanceof DownloadRequest) {
				if (DtnStrategy.isDownloadEnabled(settings, url, bizId)) {
					return true;
				}
			}
			
			String appId = request.getHeaderValue("AppId");
			// Only bizId "ccdn" with a non-empty AppId header reaches the app-id rule; every other
			// case ends false.
			if (TextUtils.equals("ccdn", bizId) && (!TextUtils.isEmpty(appId))) {
				return DtnStrategy.isAppIdEnabled(settings, appId);
			}
			
		} catch (Throwable e) {
			// Any exception here makes the result false.
			LogUtil2.error("ResourceConfigUtil", "isDtnEnabled error", e);
		}
		
		return false;
	}
	
	public static boolean checkDtnEnabled(DtnSettings settings, TransportRequest request, TransportPolicy policy) {
		try {
			
			// Order matters: network, proxy and forced checks run before the blacklist, so a
			// forced request bypasses both the blacklist and the failure counters.
			if (ConfigManagerHolder.isNetworkUnavailable(AppContextProvider.getContext())) {
				return false;
			}
			
			// check proxy
			if (ProxyUtil.hasNetworkProxy()) {
				LogUtil2.info("ResourceConfigUtil", "url:" + request.getUrlString() + ", have network proxy.");
				return false;
			}
			
			if (settings instanceof DefaultDtnSettings) {
				if (request instanceof DtnTransportRequest) {
					// Under DefaultDtnSettings, a host in this group marks the request forced, so
					// any later call for the same request returns true at the next check, whatever
					// the settings.
					if (isCdnHostInGroup((DtnTransportRequest)request)) {
						((DtnTransportRequest)request).setDtnForced(true);
						return true;
					}
				}
			}
			
			if (request instanceof DtnTransportRequest) {
				if (((DtnTransportRequest)request).isDtnForced()) {
					return true;
				}
			}
			
			// The blacklist is checked against the request URL, not the CDN URL.
			if (DtnStrategy.isInBlacklist(settings, request.getUrl())) {
				LogUtil2.info("ResourceConfigUtil", "url:" + request.getUrlString() + ", in dtn blacklist");
				return false;
			}
			
			String cloneType = request.getExtra("CLONE_TYPE");
			if (!TextUtils.isEmpty(cloneType)) {
				URL url;
				if (TextUtils.isEmpty(request.getOriginUrlString())) {
					url = request.getUrl();
				} else {
					url = request.getCdnUrl();
				}
				
				// The CLONE_TYPE extra overrides the counters on an allowed host: ORIGIN stays off
				// DTN and CLONE goes to DTN. Any other value or host continues to the checks
				// below.
				if (TextUtils.equals(cloneType, "ORIGIN") && DtnStrategy.isHostAllowed(settings, url.getHost())) {
					return false;
				}
				
				if (TextUtils.equals(cloneType, "CLONE") && DtnStrategy.isHostAllowed(settings, url.getHost())) {
					return true;
				}
			}
			
			// DtnConfigHolder settings use the old tracker and any other settings use the new one;
			// a blocked tracker turns DTN off.
			if (settings instanceof DtnConfigHolder) {
				// old dtn
				if (isDtnBlocked()) {
					return false;
				}
			} else {
				// new dtn
				if (isDtnNewVersionBlocked()) {
					return false;
				}
			}
			
			if (isDtnEnabled(settings, request)) {
				return true;
			} else {
				// The app-level rule is a fallback only for DefaultDtnSettings; other settings end
				// false when isDtnEnabled fails.
				if (settings instanceof DefaultDtnSettings) {
					return isDtnAppEnabled(settings, request, policy);
				}
			}
			
		} catch (Throwable e) {
			LogUtil2.error("ResourceConfigUtil", "isDtnEnabled error", e);
		}
		
		return false;
	}
	
	/**
	 * Resolves the app id the same way getDtnAppConfig does, but returns false where that method
	 * returns null.
	 */
	public static boolean isDtnAppEnabled(
			DtnSettings settings,
			TransportRequest request,
			TransportPolicy policy) {
		String appId = request.getExtra("APP_ID");
		if (TextUtils.isEmpty(appId)) {
			ArrayList<Header> headers = request.getHeaders();
			if (headers == null) {
				return false;
			}
			
			for (Header header : headers) {
				if (TextUtils.equals("x-mass-tappid", header.getName())) {
					appId = header.getValue();
					request.putExtra("APP_ID", appId);
					break;
				}
			}
		}
		
		String appViewTrigger = request.getExtra("APP_VIEW_TRIGGER");
		
		URL url;
		if (TextUtils.isEmpty(request.getOriginUrlString())) {
			url = request.getUrl();
		} else {
			url = request.getCdnUrl();
		}
		
		boolean isDtn = DtnStrategy.checkDtnApp(
				settings,
				appId,
				url.getHost(),
				appViewTrigger,
				policy);
		
		// A positive answer tags the request with DTN_THIRD set to "true".
		if (isDtn) {
			request.putExtra("DTN_THIRD", "true");
		}
		
		return isDtn;
	}
	
	public static boolean isCdnHostInGroup(DtnTransportRequest request) {
		URL url;
		if (TextUtils.isEmpty(request.getOriginUrlString())) {
			url = request.getUrl();
		} else {
			url = request.getCdnUrl();
		}
		
		// Uses the same CDN-or-request host choice as the methods above.
		return GmStrategy.isHostSupportGm(url.getHost(), 2);
	}
	
	/**
	 * 灰度开关：高可用域名在引入cdn链接时否加入safeguard
	 * @param request
	 * @return
	 */
	public static boolean isHighAvailEnabled(TransportRequest request) {
		try {
			// Checks run in this order: high-availability URL, device gray switch, recent failure,
			// required headers, then the per-scope switch. The first one that fails returns false.
			if (!UrlUtil.isHighAvailUrl(request.getUrl())) {
				return false;
			}
			
			String value = ConfigManager.getInstance().getStringValue(TransportConfigureItem.HIGH_AVAIL_GRAY_SWITCH);
			if (!d0_2.D(DeviceInfoUtil.getDeviceId2(), value)) {
				return false;
			}
			
			if (isHighAvailFailedRecently()) {
				LogUtil2.warn("ResourceConfigUtil", "[isHighAvailEnabled] failed before, timestamp = " + highAvailFailedTimestamp.get());
				return false;
			}
			
			String bizScope = request.getHeaderValue("X-Biz-Scope");
			String safeguard = request.getHeaderValue("X-CDN-Safeguard");
			// Both X-Biz-Scope and X-CDN-Safeguard must be present and non-empty.
			if (TextUtils.isEmpty(bizScope) || TextUtils.isEmpty(safeguard)) {
				return false;
			}
			
			// The scope switch is checked against the origin URL when one exists, and otherwise
			// against the current URL.
			String url = TextUtils.isEmpty(request.getOriginUrlString())? request.getUrlString() : request.getOriginUrlString();
			
			if (AftsCdnConfigListener.getInstance().checkHighAvailSwitch(bizScope, url)) {
				LogUtil2.info("ResourceConfigUtil", "[isHighAvailEnabled] enabled");
				return true;
			}
		} catch (Throwable e) {
			LogUtil2.exception("ResourceConfigUtil", "[isHighAvailEnabled] exception", e);
		}
		return false;
	}
	
	public static boolean isShadowEnabled(TransportRequest request) {
		try {
			
			URL url;
			if (TextUtils.isEmpty(request.getOriginUrlString())) {
				url = request.getUrl();
			} else {
				url = request.getCdnUrl();
			}
			
			if (DtnStrategy.isHostAllowed(DtnConfigHolder.onConfigUpdated(), url.getHost())
					|| DtnStrategy.isHostAllowed(DefaultDtnSettings.getInstance(), url.getHost())) {
				// only GET method
				if (!TextUtils.equals(request.getMethod(), "GET")) {
					// Shadow copies are limited to GET requests on a host allowed by either
					// settings object. They also exclude bizId nebula_inapp and require
					// ProxyUtil's rallerel check.
					return false;
				}
				
				String bizId = request.getExtra("bizId");
				if (TextUtils.equals(bizId, "nebula_inapp")) {
					return false;
				}
				
				if (!ProxyUtil.isRalleRelAllowed(AppContextProvider.getContext())) {
					return false;
				}
				
				synchronized (ResourceConfigUtil.class) {
					// reload the shadow count at most once an hour when it is used up
					if (dtnShadowCount <= 0) {
						long now = SystemClock.elapsedRealtime();
						if (0 == shadowCheckTimestamp || (now - shadowCheckTimestamp > 3600000L)) {
							dtnShadowCount = DtnStrategy.getShadowCount(DefaultDtnSettings.getInstance());
							shadowCheckTimestamp = now;
						}
					}
					
					if (dtnShadowCount > 0) {
						dtnShadowCount--;
						LogUtil2.info("ResourceConfigUtil", "shadow enabled");
						return true;
					}
				}
			}
		} catch (Throwable e) {
			LogUtil2.error("ResourceConfigUtil", "isShadowEnabled error", e);
		}
		return false;
	}
	
	public static void recordResult(boolean isDtnNewVersion, boolean shadowRequest) {
		// Shadow requests are never counted; each other call records one failure on the tracker
		// chosen by isDtnNewVersion.
		if (shadowRequest) {
			return;
		}
		
		if (isDtnNewVersion) {
			recordDtnNewVersionFailure();
		} else {
			recordDtnFailure();
		}
	}
	
	/**
	 * 使用nwcache做缓存读写
	 * @return 是否使用nwcache
	 */
	public static boolean useRalleRel(CacheableRequest httpUrlRequest) {
		try {
			// Only cellular setups or high-availability URLs are considered for rallerel.
			if (CellularConfig.isSwitchOn() || UrlUtil.isHighAvailUrl(httpUrlRequest.getUrl())) {
				String ralleRelSwitch = ConfigManager.getInstance().getStringValue(TransportConfigureItem.RALLEREL_SWITCH);
				// The switch must be exactly "T"; any other value or a missing one turns rallerel
				// off.
				if (!TextUtils.equals("T", ralleRelSwitch)) {
					LogUtil2.debug("ResourceConfigUtil", "[useRalleRel] switch is off");
					return false;
				}
				
                // handle header of If-None-Match and If-Modified-Since
                // not to use cache if biz-request explicitly set header
				if (!TextUtils.equals("true", httpUrlRequest.getExtra("ccdnForceQuery"))) {
					if (httpUrlRequest.hasHeader("If-None-Match") || httpUrlRequest.hasHeader("If-Modified-Since")) {
						LogUtil2.debug("ResourceConfigUtil", "[useRalleRel] origin request has If-None-Match or If-Modified-Since header.");
						return false;
					}
					
					if (!httpUrlRequest.isCacheAllowed() && !Boolean.parseBoolean(httpUrlRequest.getExtra("use-cache"))) {
						LogUtil2.debug("ResourceConfigUtil", "[useRalleRel] no need to use cache");
						return false;
					}
				}
				
				if (!TextUtils.equals("GET", httpUrlRequest.getMethod())) {
					LogUtil2.debug("ResourceConfigUtil", "[useRalleRel] not GET method");
					return false;
				}
				
				String url;
				if (TextUtils.isEmpty(httpUrlRequest.getOriginUrlString())) {
					url = httpUrlRequest.getUrlString();
				} else {
					url = httpUrlRequest.getOriginUrlString();
				}
				
				// gray switch
				if (!RalleRelUtil.useRalleRel2(httpUrlRequest)) {
					LogUtil2.debug("ResourceConfigUtil", "[useRalleRel] gray switch is off");
					return false;
				}
				
				if (RalleRelUtil.getRalleRelService2() == null) {
					LogUtil2.warn("ResourceConfigUtil", "[useRalleRel] no RalleRelService instance");
					return false;
				}
				
				// disable the request's own cache read and write
				httpUrlRequest.setCacheRead(false);
				// Both flags change only when rallerel is chosen; every false return leaves them
				// untouched.
				httpUrlRequest.setCacheWrite(false);
				
				LogUtil2.info("ResourceConfigUtil", "[useRalleRel] OK");
				return true;
			}
		} catch (Throwable e) {
			// Any exception gives false; the cache flags change only if both setters already ran.
			LogUtil2.exception("ResourceConfigUtil", "[useRalleRel] exception", e);
		}
		
		return false;
	}
}
