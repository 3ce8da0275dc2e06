/*
 * Decides for each app launch whether the MYWeb kernel is used, and writes the outcome into a sync
 * Bundle. applyMYWebViewParams calls resolveMYWebStatus, which checks the degrade flags, start
 * parameters, single-kernel config, blacklists and force-open app lists. When MYWeb is enabled,
 * useMYWebView marks the Bundle, starts a one-time warm-up and checks the worker switch. Configs
 * come from ConfigService through getConfig and are cached in configCache, which onConfigChange
 * refreshes. The static flags shouldDegrade, forceDisabled and mywebEnabled are shared by all
 * calls.
 */
package com.alipay.mobile.nebulax.integration.mpaas.myweb;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.RVResourceUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebulax.engine.api.H5Param;
import com.alipay.mobile.nebulamyweb.engine.webview.mywebview.SingleKernelDowngradeReason;
import com.alipay.mobile.quinox.api.QuinoxAgent;
import com.mpaas.mriver.nebula.api.uc.MRUCService;
import app.mywebview.MYWebViewHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MYWebViewSwitch {

    public static final String forceOpenAppIds = "myweb_force_open_appids";

    public static final String webViewAppIds = "mywebview_appids";

    public static final String newDeveloperConfig = "myweb_new_developer_config";

    public static final String myWorkerAppIds = "myworker_appids";

    public static final String singleKernelKey = "myweb_single_kernel";

    public static final String TAG = "MYWebViewSwitch";

    public static final String mywebViewBundleName = "mywebview-android-sdk";

    public static final String integrationBundleName = "mobile-nebulaintegration";

    public static final String configCoverage = "myweb_config_coverage";

    public static final String codeZero = "0";
    public static final String codeOne = "1";
    public static final String codeTwo = "2";

    public static final int defaultTimeout = 30;
    public static String lastValue;

    /**
     * Set by markDegrade. Once it is true, resolveMYWebStatus and canUseSingleKernel refuse MYWeb
     * without any further checks.
     */
    public static boolean shouldDegrade = false;

    public static boolean triggerServiceFound = false;

    /**
     * Guards warmUpMYWeb so that it runs at most once per process, even when the bundle was
     * missing on that run.
     */
    public static boolean warmUpMYWebOnceBefore = false;

    /**
     * Set to true only when isSingleKernelEnabled succeeds. markForceDisableSingleKernel reads it
     * to decide whether to clear MRUCService.ucReady.
     */
    public static boolean mywebEnabled = false;

    /**
     * Downgrade latch set by markForceDisableSingleKernel. It makes MYWebStatus.autoEnabled return
     * ENABLED_WITH_DOWNGRADE and steers the later branches of resolveMYWebStatus.
     */
    public static boolean forceDisabled = false;

    /**
     * Sentinel cached for keys whose config is empty or could not be parsed. It is compared by
     * identity, so getConfig can tell a cached miss apart from a key that has no cache entry.
     */
    public static final JSONObject EMPTY_CONFIG = new JSONObject();
    public static final Map<String, JSONObject> configCache = new ConcurrentHashMap<>();

    /**
     * When non-null, getBundleVersion returns this value instead of asking QuinoxAgent. It is set
     * through setBundleVersion.
     */
    public static String bundleVersionOverride = null;

    /**
     * When non-null, isMYWebViewEnabled returns this value instead of
     * MYWebViewHelper.isInitResult.
     */
    public static Boolean mywebViewOverride = null;

    public enum MYWebStatus {
        // MYWeb enabled
        ENABLED,
        // MYWeb enabled while the single kernel is force-disabled
        ENABLED_WITH_DOWNGRADE,
        // completely disabled
        DISABLED;

        /**
         * Reflects a downgrade recorded earlier in the process. For example, after an earlier
         * blacklist hit, enabling MYWeb by start parameter yields ENABLED_WITH_DOWNGRADE.
         */
        public static MYWebStatus autoEnabled() {
            return isForceDisabled() ? ENABLED_WITH_DOWNGRADE : ENABLED;
        }

        /**
         * Both ENABLED and ENABLED_WITH_DOWNGRADE count as enabled, and so does a null status.
         */
        public static boolean isEnabled(MYWebStatus status) {
            return !DISABLED.equals(status);
        }
    }

    /**
     * A null config is fetched from ConfigService under myweb_single_kernel. The config must set
     * enabled and allow the current process, a bundle must be installed, and the bundle must meet
     * bundle_version. Any failure records its reason through markForceDisableSingleKernel.
     * syncData receives 1 when sub processes are allowed, 2 when only the main process is, or 0
     * when disabled.
     */
    public static boolean isSingleKernelEnabled(JSONObject config, Bundle syncData) {
        if (config == null) {
            ConfigService configService = (ConfigService) LauncherApplicationAgent
                    .getInstance()
                    .getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
            config = getConfig(configService, singleKernelKey);
        }
        String bundleVersion = getBundleVersion();

        // enabled starts true and each later check can only turn it off, so the reason passed on
        // is the one from the check that turned it off.
        boolean enabled = true;
        SingleKernelDowngradeReason singleKernelDowngradeReason = SingleKernelDowngradeReason.UNEXPECTED;
        int singleKernelResult;
        Map<String, String> extraInfo = new HashMap<>();

        if (!MYWebConfigUtils.isEnabled(config)) {
            enabled = false;
            singleKernelDowngradeReason = SingleKernelDowngradeReason.BY_CONFIG;
            // This -1 never reaches syncData: enabled is false here, so the value is replaced by 0
            // below.
            singleKernelResult = -1;
        } else {
            if (MYWebConfigUtils.isSubProcessEnabled(config)) {
                singleKernelResult = 1; // sub-process-enabled
            } else {
                singleKernelResult = 2; // sub-process-enabled = no, check main process
                // In a sub process with sub-process-enabled false, enabled becomes false, and the
                // reason set on the next line is the one reported.
                enabled = ProcessUtils.isMainProcess();
                singleKernelDowngradeReason = SingleKernelDowngradeReason.BY_CONFIG_WITH_IN_SUB_PROCESS;
            }
        }
        if (enabled) {
            if (bundleVersion == null) {
                // no bundle version available, require the bundle
                requireBundle(LauncherApplicationAgent.getInstance().getApplicationContext(), false);
                enabled = false;
                singleKernelDowngradeReason = SingleKernelDowngradeReason.MYWEB_BUNDLE_IS_NOT_EXIST;
            }
        }
        if (enabled) {
            // A config without bundle_version passes. For example, an installed bundle of 1.0.0
            // against a bundle_version of 1.2.0 fails, and the installed version is added to
            // extraInfo.
            if (!MYWebViewSwitch.isBundleVersionMatch(config, bundleVersion)) {
                enabled = false;
                singleKernelDowngradeReason = SingleKernelDowngradeReason.BY_CONFIG_WITH_BUNDLE_VERSION_MISMATCH;
                extraInfo.put("bundle_version", bundleVersion);
            }
        }

        if (!enabled) {
            // Passes null rather than an empty map when no extra information was gathered.
            markForceDisableSingleKernel(singleKernelDowngradeReason, extraInfo.isEmpty() ? null : extraInfo);
            singleKernelResult = 0;
        } else {
            // flag to notify that we have enabled mywebview.
            MYWebViewSwitch.mywebEnabled = true;
        }

        if (syncData != null) {
            syncData.putInt(H5Param.singleKernelParam, singleKernelResult);
        }

        return enabled;
    }

    public static void warmUpMYWeb() {
        if (warmUpMYWebOnceBefore) {
            return;
        }
        // The flag is set before the bundle check, so a call that finds no bundle stops every
        // later warm-up from retrying.
        warmUpMYWebOnceBefore = true;
        boolean hasBundle = !TextUtils.isEmpty(getBundleVersion());
        if (!hasBundle) {
            LoggerFactory.getTraceLogger().debug(TAG, "warmUpMYWeb getBundleVersion empty, requireBundle");
            requireBundle(LauncherApplicationAgent.getInstance().getApplicationContext(), false);
            return;
        }
        LoggerFactory.getTraceLogger().debug(TAG, "warmUpMYWeb trigger thread");
        // Initialization runs on the URGENT executor, so this method returns before MYWeb is
        // ready. Failures in the background task are only logged.
        ExecutorUtils.execute(ExecutorType.URGENT, new Runnable() {
            @Override
            public void run() {
                try {
                    LoggerFactory.getTraceLogger().debug(TAG, "warmUpMYWeb init begin");
                    MYWebViewHelper.initMYWeb(LauncherApplicationAgent.getInstance().getApplicationContext());
                    LoggerFactory.getTraceLogger().debug(TAG, "warmUpMYWeb init end");
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().warn(TAG, "MYWebViewUtils init exception", e);
                }
            }
        });
    }

    public static boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Returns null when the bundle is absent or the lookup throws, and callers treat null as not
     * installed.
     */
    public static String getBundleVersion() {
        if (bundleVersionOverride != null) {
            return bundleVersionOverride;
        }
        try {
            com.alipay.mobile.quinox.bundle.Bundle bundle = QuinoxAgent.getInstance().findBundleByName(mywebViewBundleName);
            if (bundle == null) {
                return null;
            }
            return bundle.getVersion();
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * A lookup that parses to nothing caches EMPTY_CONFIG and returns null, on the first lookup
     * as on later cache hits.
     */
    public static JSONObject getConfig(ConfigService configService, String configKey) {
        // There is no lock here: concurrent first lookups may each query ConfigService, and the
        // last put wins.
        JSONObject jsonObject = configCache.get(configKey);
        if (jsonObject != null) {
            if (jsonObject == EMPTY_CONFIG) {
                return null;
            }
            return jsonObject;
        }
        // A missing service returns null without caching anything, so a later call that has a
        // service still queries it.
        if (configService == null) {
            return null;
        }
        String config = configService.h(configKey);
        LoggerFactory.getTraceLogger().debug(TAG, "getConfig " + configKey + " from configService: " + config);
        jsonObject = JSONUtils.parseObject(config);

        // A null parse result is cached as EMPTY_CONFIG, so the key is not queried again until
        // onConfigChange replaces the entry.
        if (jsonObject == null) {
            jsonObject = EMPTY_CONFIG;
        }

        configCache.put(configKey, jsonObject);
        return jsonObject == EMPTY_CONFIG ? null : jsonObject;
    }

    public static long getNewDeveloperTimeout() {
        ConfigService configService = (ConfigService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        JSONObject jsonObject = getConfig(configService, newDeveloperConfig);
        // An absent or empty config yields defaultTimeout. For example, {"timeout":45} returns 45,
        // while {"enabled":true} returns 30.
        if (jsonObject != null && !jsonObject.isEmpty()) {
            return JSONUtils.getLong(jsonObject, "timeout", defaultTimeout);
        }
        return defaultTimeout;
    }

    public static boolean isMYWebViewEnabled() {
        if (mywebViewOverride != null) {
            return mywebViewOverride;
        }
        return MYWebViewHelper.isInitResult();
    }

    /**
     * The checks run in a fixed order and the first decisive one wins: degrade flag, ConfigService
     * presence, mywebview start parameter, single-kernel config, blacklists, then the
     * forceDisabled latch and MYWeb initialization. Along the way syncData can receive the
     * single-kernel result and, on some paths, the force-enabled flag.
     */
    public static MYWebStatus resolveMYWebStatus(final String appId, final Bundle startParams, final Bundle syncData) {
        if (shouldDegrade) {
            LoggerFactory.getTraceLogger().debug(TAG, "not enable mywebview because sShouldDegrade");
            return MYWebStatus.DISABLED;
        }
        ConfigService configService = (ConfigService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        // Without ConfigService the downgrade is latched, so later autoEnabled calls also report a
        // downgrade.
        if (configService == null) {
            markForceDisable(SingleKernelDowngradeReason.CONFIG_SERVICE_IS_NOT_AVAILABLE);
            return MYWebStatus.DISABLED;
        }
        // if the mywebview start param is allowed and set, it decides first
        if (startParams != null && startParams.containsKey(H5Param.myWebViewParam)) {
            // The switch is on when the value is empty or "true" in any letter case. Any other
            // text, such as "yes", turns it off, and the start parameter is then ignored.
            String mywebviewSwitch = configService.h("mywebview_enableParamOpen");
            boolean isMywebviewSwitchOpen = parseBooleanOrDefault(mywebviewSwitch, true);
            if (isMywebviewSwitchOpen) {
                // Any value other than YES (in any letter case), including an empty one, disables
                // MYWeb and latches forceDisabled.
                boolean enableByMYWebView = "YES".equalsIgnoreCase(startParams.getString(H5Param.myWebViewParam));
                RVLogger.d(TAG, "useMYWebView true (enable by mywebview=YES) " + enableByMYWebView);
                if (enableByMYWebView) {
                    return MYWebStatus.autoEnabled();
                } else {
                    markForceDisable(SingleKernelDowngradeReason.FORCE_DISABLED_BY_START_PARAMS);
                    return MYWebStatus.DISABLED;
                }
            }
        }
        // first check if single kernel is enabled by config
        JSONObject jsonObject = getConfig(configService, singleKernelKey);
        // This call also writes the single-kernel result into syncData and may latch
        // forceDisabled.
        if (!isSingleKernelEnabled(jsonObject, syncData)) {
            RVLogger.d(TAG, "singleKernel: false by config");
            // syncData is passed as null, so the force flag is not written on this path. A match
            // in either force-open list still enables MYWeb in downgraded form.
            return checkForceEnabled(configService, appId, startParams, null) ? MYWebStatus.ENABLED_WITH_DOWNGRADE : MYWebStatus.DISABLED;
        }
        // determine if blacklisted by appId or URL
        String url = BundleUtils.getString(startParams, "url");
        // A blacklist hit latches the downgrade with appId, and the url when present, as extra
        // info. The force-open lists are not consulted at all.
        if (MYWebConfigUtils.isInBlackList(jsonObject, appId, url)) {
            RVLogger.d(TAG, "singleKernel: downgrade kernel for appid: " + appId);
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("appId", appId);
            if (!TextUtils.isEmpty(url)) {
                extraInfo.put("url", url);
            }
            markForceDisableSingleKernel(SingleKernelDowngradeReason.BY_CONFIG_WITH_APPID_IN_BLACKLIST, extraInfo);
            return MYWebStatus.DISABLED;
        }
        // Every config check has passed at this point. The remaining branches depend only on
        // whether a downgrade was latched earlier in the process.
        if (!forceDisabled) {
            RVLogger.d(TAG, "singleKernel: hit by config");
            // The force-open match is only recorded in syncData; the status is ENABLED either way.
            checkForceEnabled(configService, appId, startParams, syncData);
            return MYWebStatus.ENABLED;
        }
        // check whether MYWeb has been initialized
        if (!isMYWebViewEnabled()) {
            RVLogger.d(TAG, "singleKernel: single uc kernel when downgrade without MYWeb");
            checkForceEnabled(configService, appId, startParams, syncData);
            return MYWebStatus.DISABLED;
        }
        RVLogger.d(TAG, "singleKernel: mixed kernel when downgrade with MYWeb");
        // MYWeb is initialized here, so only apps in a force-open list get it, and they get it
        // marked as downgraded.
        return checkForceEnabled(configService, appId, startParams, null) ? MYWebStatus.ENABLED_WITH_DOWNGRADE : MYWebStatus.DISABLED;
    }

    /**
     * A null config fails and a config without bundle_version passes. Otherwise the installed
     * version must not compare lower than the minimum, and a null installed version fails whenever
     * a minimum is set.
     */
    public static boolean isBundleVersionMatch(JSONObject config, String bundleVersion) {
        if (config == null) {
            return false;
        }
        String minBundleVersion = config.getString("bundle_version");
        if (!TextUtils.isEmpty(minBundleVersion)
                && (bundleVersion == null || RVResourceUtils.compareVersion(bundleVersion, minBundleVersion) < 0)) {
            RVLogger.w(TAG, "bundleVersion is not match " + bundleVersion + " <" + minBundleVersion);
            return false;
        }
        return true;
    }

    public static void markDegrade() {
        shouldDegrade = true;
        // The exception is created only to log the caller's stack trace; it is never thrown.
        LoggerFactory.getTraceLogger().warn(TAG, "markDegrade with stack", new RuntimeException("Just Print"));
    }

    public static void markForceDisable(SingleKernelDowngradeReason reason) {
        markForceDisableSingleKernel(reason, null);
    }

    /**
     * Only the first call after startup or after clearForceDisable has any effect. It clears
     * MRUCService.ucReady if MYWeb had been enabled while ucReady was set, latches forceDisabled
     * and reports the reason to MYWebViewHelper.setDowngrade. Reasons from later calls are
     * dropped.
     */
    public static void markForceDisableSingleKernel(SingleKernelDowngradeReason reason, Map<String, String> extraInfo) {
        if (!forceDisabled) {
            if (MYWebViewSwitch.mywebEnabled && MRUCService.ucReady) {
                MRUCService.ucReady = false;
                resetUrgentUcInit();
            }
            forceDisabled = true;

            LoggerFactory.getTraceLogger().warn(TAG, "markForceDisableSingleKernel with stack", new RuntimeException("Just Print"));

            MYWebViewHelper.setDowngrade(reason, extraInfo);
        }
    }

    /**
     * Matches appId against mywebview_appids first, then against myweb_force_open_appids. Each
     * list counts only when its own bundle_version is met. The result is written to syncData only
     * in the main process.
     */
    public static boolean checkForceEnabled(ConfigService configService, String appId, Bundle startParam, Bundle syncData) {
        JSONObject config1 = getConfig(configService, webViewAppIds);
        boolean forceKernel = matchesAppIdList(config1, appId, startParam) || matchesAppIdList(getConfig(configService, forceOpenAppIds), appId, startParam);
        if (syncData != null && ProcessUtils.isMainProcess()) {
            syncData.putBoolean(H5Param.forceEnabledParam, forceKernel);
        }
        return forceKernel;
    }

    /**
     * Only the five MYWeb keys are cached. An empty or unparsable value stores EMPTY_CONFIG, so
     * getConfig then returns null without asking ConfigService. Other keys are ignored.
     */
    public static void onConfigChange(String configKey, String configValue) {
        switch (configKey) {
            case singleKernelKey:
            case myWorkerAppIds:
            case forceOpenAppIds:
            case newDeveloperConfig:
            case webViewAppIds:
                if (TextUtils.isEmpty(configValue)) {
                    configCache.put(configKey, EMPTY_CONFIG);
                } else {
                    JSONObject jsonObject = JSONUtils.parseObject(configValue);
                    if (jsonObject != null) {
                        configCache.put(configKey, jsonObject);
                    } else {
                        configCache.put(configKey, EMPTY_CONFIG);
                    }
                }
                LoggerFactory.getTraceLogger().debug(TAG, "onConfigChange: " + configValue);
                return;
            default:
                return;
        }
    }

    /**
     * Boolean.parseBoolean does not throw and returns true only for "true" in any letter case, so
     * "1" or "yes" give false rather than the default.
     */
    public static boolean parseBooleanOrDefault(String targetStr, boolean defaultValue) {
        if (TextUtils.isEmpty(targetStr)) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(targetStr);
        } catch (Throwable ex) {
            RVLogger.e(TAG, "parseBoolean error, ", ex);
            return defaultValue;
        }
    }

    public static void requireDefaultBundle(Context context) {
        requireBundle(context, true);
    }

    public static void requireBundle(Context context, boolean fire) {
        logBundleRequire(fire);
    }

    public static void logBundleRequire(boolean fire) {
        LoggerFactory.getTraceLogger().debug(TAG, "mywebview-android-sdk java require MYWeb feature.");
    }

    public static void resetUrgentUcInit() {
        LoggerFactory.getTraceLogger().debug(TAG, "resetFireUrgentUcInit ");
    }

    /**
     * Re-arms markForceDisableSingleKernel. MRUCService.ucReady is left as it is.
     */
    public static void clearForceDisable() {
        forceDisabled = false;
    }

    public static void setBundleVersion(String version) {
        MYWebViewSwitch.bundleVersionOverride = version;
    }

    public static void setMYWebViewOverride(boolean override) {
        mywebViewOverride = override;
    }

    /**
     * syncData must not be null. bundleVersion is only logged, and the worker flag is put only
     * when isMYWorkerEnabled agrees.
     */
    public static void useMYWebView(String appId, Bundle startParams, Bundle syncData, String bundleVersion) {
        LoggerFactory.getTraceLogger().debug(TAG, "useMYWebView bundleVersion = " + bundleVersion);
        syncData.putBoolean(H5Param.myWebViewParam, true);
        warmUpMYWeb();
        if (isMYWorkerEnabled(appId, startParams)) {
            syncData.putBoolean(H5Param.myWorkerParam, true);
        } else {
            LoggerFactory.getTraceLogger().debug(TAG, "useMYWorker not enabled");
        }
    }

    /**
     * The version gate comes first, so a null config is rejected there. The url read from params
     * is passed on to isInAppIdList.
     */
    public static boolean matchesAppIdList(JSONObject config, String appId, Bundle params) {
        if (!isBundleVersionMatch(config, getBundleVersion())) {
            return false;
        }
        String url = BundleUtils.getString(params, "url");
        return MYWebConfigUtils.isInAppIdList(config, appId, url);
    }

    /**
     * Entry point for a launch. With a null syncData nothing is resolved. An enabled status with
     * no installed bundle requests the bundle instead of setting any MYWeb flags.
     */
    public static void applyMYWebViewParams(String appId, Bundle startParams, Bundle syncData) {
        if (syncData == null) {
            return;
        }
        if (MYWebStatus.isEnabled(resolveMYWebStatus(appId, startParams, syncData))) {
            String bundleVersion = getBundleVersion();
            if (bundleVersion != null) {
                useMYWebView(appId, startParams, syncData, bundleVersion);
            } else {
                requireDefaultBundle(LauncherApplicationAgent.getInstance().getApplicationContext());
            }
        }
    }

    /**
     * Requires a non-empty appId and a newDeveloperConfig with enabled set to true. An appId
     * listed in black_list is refused, with entries compared as strings. For example,
     * {"enabled":true,"black_list":["a"]} allows "b" and refuses "a".
     */
    public static boolean isNewDeveloperEnabled(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        ConfigService configService = (ConfigService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        JSONObject jsonObject = getConfig(configService, newDeveloperConfig);
        if (jsonObject != null && !jsonObject.isEmpty()) {
            if (!JSONUtils.getBoolean(jsonObject, "enabled", false)) {
                return false;
            }
            JSONArray blackList = JSONUtils.getJSONArray(jsonObject, "black_list", null);
            if (blackList != null && !blackList.isEmpty()) {
                for (Object item : blackList) {
                    if (TextUtils.equals(TypeUtils.castToString(item), appId)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A myworker start parameter decides on its own, with YES meaning on. Otherwise the
     * myworker_appids config must exist, its bundle_version and appx_version minimums must be met,
     * and appId must be in its appid_list. Any Throwable during the appx and list checks yields
     * false.
     */
    public static boolean isMYWorkerEnabled(final String appId, final Bundle startParams) {

        String currentBundleVersion = getBundleVersion();
        // 1. check startParam
        if (startParams != null && startParams.containsKey(H5Param.myWorkerParam)) {
            boolean enable = "YES".equalsIgnoreCase(startParams.getString(H5Param.myWorkerParam));
            RVLogger.d(TAG, "useMYWorker true (enable by myworker=YES) " + enable);
            return enable;
        }

        // 2. check config
        ConfigService configService = (ConfigService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        JSONObject jsonObject = getConfig(configService, myWorkerAppIds);
        if (jsonObject == null) {
            return false;
        }
        String bgMinBundleVersion = jsonObject.getString("bundle_version");

        if (!TextUtils.isEmpty(bgMinBundleVersion)) {
            // For example, a minimum of 2.0.0 refuses the worker when no bundle is installed or
            // when 1.9.0 is installed.
            if (currentBundleVersion == null || RVResourceUtils.compareVersion(currentBundleVersion, bgMinBundleVersion) < 0) {
                RVLogger.w(TAG, "not use MYWorker because bundleVersion not match: " +
                        currentBundleVersion + " < " + bgMinBundleVersion);
                return false;
            }
        }

        // 3. check appxVersion
        try {
            String appxVersion = "2.8.9";
            if (TextUtils.isEmpty(appxVersion)) {
                RVLogger.d(TAG, "appxVersion got null!");
                return false;
            } else {
                RVLogger.d(TAG, "current appxVersion: " + appxVersion);
            }
            // The appx_version minimum is compared against the fixed appxVersion set above.
            String bgMinAppxVersion = jsonObject.getString("appx_version");
            if (!TextUtils.isEmpty(bgMinAppxVersion)) {
                if (RVResourceUtils.compareVersion(appxVersion, bgMinAppxVersion) < 0) {
                    RVLogger.w(TAG, "not use MYWorker because appxVersion not match: " +
                            appxVersion + " < " + bgMinAppxVersion);
                    return false;
                }
            }
            return MYWebConfigUtils.isInAppIdList(jsonObject, appId, (String) null);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The two flags are read first. Only then does isSingleKernelEnabled run, which fetches the
     * config itself and, as a side effect, can latch forceDisabled or set mywebEnabled.
     */
    public static boolean canUseSingleKernel() {
        if (shouldDegrade) {
            return false;
        }
        if (forceDisabled) {
            return false;
        }
        if (!isSingleKernelEnabled(null, null)) {
            return false;
        }
        return true;
    }
}
