/*
 * Decides for each app launch whether the MYWeb kernel, and optionally MYWorker, is used, and
 * writes the outcome into the second Bundle. useMYWebView calls resolveMYWebStatus, which checks
 * in turn the degrade flag, a mywebview start parameter, the single-kernel config through
 * checkSingleKernel, a blacklist, and then the appId lists. An enabled result goes on to
 * enableMYWebAndWorker when a bundle version is known. Config JSON is cached per key in
 * configCache, and onConfigChange refreshes it. Downgrade state is held in the static flags
 * shouldDegrade, forceDisabled and singleKernelActive.
 */
package com.alipay.mobile.nebulamyweb.myweb;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Flag;
import com.alipay.mobile.nebula.appcenter.util.H5AppUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulamyweb.engine.api.H5Param;
import com.alipay.mobile.nebulamyweb.engine.webview.mywebview.SingleKernelDowngradeReason;
import com.alipay.mobile.nebulax.common.utils.BundleUtils;
import com.alipay.mobile.nebulax.common.utils.ProcessUtils;
import mywebview.MYWebViewManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class MYWebViewSwitch {

    public static final String TAG = "MYWebViewSwitch";

    public static final String SINGLE_KERNEL_CONFIG = "myweb_single_kernel";

    public static final String MYWEBVIEW_APPIDS_CONFIG = "mywebview_appids";
    public static final String MYWORKER_APPIDS_CONFIG = "myworker_appids";

    public static final String NEW_DEVELOPER_CONFIG = "myweb_new_developer_config";

    public static final String CONFIG_COVERAGE_CONFIG = "myweb_config_coverage";

    // 强制开启MY的应用列表
    public static final String FORCE_OPEN_APPIDS_CONFIG = "myweb_force_open_appids";

    public static final String MYWEBVIEW_SDK_NAME = "mywebview-android-sdk";
    public static final String NEBULA_INTEGRATION_BUNDLE = "mobile-nebulaintegration";

    // 配置开关取值
    public static final String SWITCH_OFF = "0";
    public static final String SWITCH_ON = "1";
    public static final String SWITCH_MIXED = "2";


    /**
     * 单内核状态
     */
    public static boolean singleKernelActive;

    /**
     * Returned by getDeveloperTimeout when the developer config is absent, empty or has no
     * "timeout".
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;

    public static String pendingConfig;

    public static boolean reservedFlag;

    // 配置缓存，存储JSONObject，未配置或解析失败为EMPTY_CONFIG
    public static final JSONObject EMPTY_CONFIG = new JSONObject();
    /**
     * ConcurrentHashMap cannot hold null values, so EMPTY_CONFIG marks keys whose config is absent
     * or unparseable. Readers compare against it by identity and turn it back into null.
     */
    public static final Map<String, JSONObject> configCache = new ConcurrentHashMap<>();

    /**
     * Set only by markDegrade. When true, resolveMYWebStatus returns DISABLED before any config is
     * read, and isSingleKernelAllowed returns false. No method here clears it.
     */
    public static boolean shouldDegrade = false;
    /**
     * Stays null until setBundleVersion is called. checkSingleKernel and useMYWebView treat null
     * as the MYWeb bundle being unavailable.
     */
    public static String bundleVersion = null;

    /**
     * 是否强制降级
     */
    public static boolean forceDisabled = false;

    /**
     * 内核配置检查
     */
    public static boolean checkSingleKernel(JSONObject config, Bundle startParams) {
        // isSingleKernelAllowed passes a null config, so the config is loaded here through the
        // cached getConfig path.
        if (config == null) {
            ConfigService configService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
            config = getConfig(configService, SINGLE_KERNEL_CONFIG);
        }
        // This local copy shadows the static field of the same name, and it is the value checked
        // against the config's bundle_version.
        String bundleVersion = getBundleVersion();
        // Each branch below that turns singleKernel false first replaces this reason, so
        // UNEXPECTED is only a placeholder.
        SingleKernelDowngradeReason downgradeReason = SingleKernelDowngradeReason.UNEXPECTED;
        Map<String, String> downgradeParams = new HashMap<>();
        boolean singleKernel = MYWebConfigRules.isEnabled(config);
        // 0 表示不使用单内核，1表示单内核，2表示仅主进程使用单内核
        int kernelType = -1;
        if (singleKernel) {
            if (MYWebConfigRules.isSubProcessEnabled(config)) {
                kernelType = 1;
            } else {
                // Outside the main process singleKernel becomes false, and the 2 written next is
                // then replaced by 0 further down. Inside the main process the kernel type stays
                // 2.
                singleKernel = ProcessUtils.isMainProcess();
                // 子进程里使用需要进行降级
                downgradeReason = SingleKernelDowngradeReason.BY_CONFIG_WITH_IN_SUB_PROCESS;
                kernelType = 2;
            }
        } else {
            downgradeReason = SingleKernelDowngradeReason.BY_CONFIG;
        }

        if (singleKernel) {
            // 如果基线包里没有集成MYWeb
            if (bundleVersion == null) {
                // Without a bundle version the single kernel cannot run. requireBundleInternal
                // only logs the request.
                requireBundleInternal(LauncherApplicationAgent.getInstance().getApplicationContext(), false);
                downgradeReason = SingleKernelDowngradeReason.MYWEB_BUNDLE_IS_NOT_EXIST;
                singleKernel = false;
            }
        }

        // Example: a local version "1.2" against a configured "1.3" fails the check. The local
        // version is then attached to the downgrade report.
        if (singleKernel && !isBundleVersionMatch(config, bundleVersion)) {
            downgradeReason = SingleKernelDowngradeReason.BY_CONFIG_WITH_BUNDLE_VERSION_MISMATCH;
            downgradeParams.put("bundle_version", bundleVersion);
            singleKernel = false;
        }

        if (!singleKernel) {
            // 单内核不生效，标记为强制降级
            markForceDisableSingleKernel(downgradeReason, downgradeParams.isEmpty() ? null : downgradeParams);
            kernelType = 0;
        } else {
            singleKernelActive = true;
        }
        // The caller's Bundle receives 0 for no single kernel, 1 for all processes, or 2 for the
        // main process only.
        if (null != startParams) {
            startParams.putInt("myweb_single_kernel", kernelType);
        }

        return singleKernel;
    }

    public static boolean isForceDisabled() {
        return forceDisabled;
    }

    public static Boolean mywebOverrideEnabled = null;

    public static boolean warmedUp = false;

    /**
     * 获取内核版本号
     */
    public static String getBundleVersion() {
        if (bundleVersion != null) {
            return bundleVersion;
        }
        return null;
    }

    /**
     * 通过key获取config
     */
    public static JSONObject getConfig(ConfigService configService, String key) {
        // 优先查找缓存
        JSONObject cachedValue = configCache.get(key);
        // A cache hit is returned without touching configService, so even a null service yields
        // previously cached values.
        if (cachedValue != null) {
            return cachedValue == EMPTY_CONFIG ? null : cachedValue;
        }
        if (configService == null) {
            return null;
        }

        // 缓存没命中，从configService获取并解析
        String configString = configService.h(key);
        LoggerFactory.getTraceLogger().debug(TAG, "getConfig " + key + " from configService: " + configString);

        // When parsing yields null, the sentinel is cached and null is returned, as on later
        // hits.
        JSONObject result = H5Utils.parseObject(configString);
        if (result == null) {
            result = EMPTY_CONFIG;
        }

        // 缓存结果
        configCache.put(key, result);
        // A cached miss is never fetched again. Only onConfigChange can replace the entry.
        return result == EMPTY_CONFIG ? null : result;
    }

    /**
     * @return 新开发者配置中的超时时间，默认30
     */
    public static long getDeveloperTimeout() {
        ConfigService configService =
                (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        JSONObject config = getConfig(configService, NEW_DEVELOPER_CONFIG);
        // An empty object counts as absent, so it also yields the 30-second default.
        if (config == null || config.isEmpty()) {
            return DEFAULT_TIMEOUT_SECONDS;
        }
        // The value is in seconds, read from the "timeout" key, and falls back to 30 when the key
        // is missing.
        return H5Utils.getLong(config, "timeout", DEFAULT_TIMEOUT_SECONDS);
    }

    public static boolean isMYWebEnabled() {
        // Once setMYWebOverrideEnabled has run, its value replaces the kernel's init result for
        // good. The setter takes a primitive, so the override cannot be set back to null.
        if (mywebOverrideEnabled != null) {
            return MYWebViewSwitch.mywebOverrideEnabled;
        }
        return MYWebViewManager.isInitSuccess();
    }

    public static void setMYWebOverrideEnabled(boolean mywebOverrideEnabled) {
        MYWebViewSwitch.mywebOverrideEnabled = mywebOverrideEnabled;
    }

    /**
     * Three outcomes of resolveMYWebStatus. Both ENABLED variants count as enabled, and they
     * differ only in whether single-kernel downgrade is in effect.
     */
    public enum MYWebStatus {

        /**
         * 是否启用MYWeb
         */
        ENABLED,
        /**
         * 是否启用MYWeb（降级）
         */
        ENABLED_WITH_DOWNGRADE,
        /**
         * 是否 不 启用MYWeb
         */
        DISABLED;

        public static MYWebStatus autoEnabled() {
            // Picks the downgrade variant whenever forceDisabled has been set for this process.
            return isForceDisabled() ? ENABLED_WITH_DOWNGRADE : ENABLED;
        }

        public static boolean isEnabled(MYWebStatus status) {
            // Anything other than DISABLED counts as enabled, including a null status.
            return !DISABLED.equals(status);
        }

    }

    /**
     * params holds the launch parameters that are read. params2 is the Bundle that receives the
     * kernel type and the force-enabled flag. The checks run in a fixed order, and the first one
     * that decides returns.
     */
    public static MYWebStatus resolveMYWebStatus(String appId, Bundle params, Bundle params2) {
        if (shouldDegrade) {
            LoggerFactory.getTraceLogger().debug(TAG, "not enable mywebview because sShouldDegrade");
            return MYWebStatus.DISABLED;
        }
        ConfigService configService =
                (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        if (null == configService) {
            // A missing config service also force-disables the single kernel for the rest of the
            // process.
            disableSingleKernel(SingleKernelDowngradeReason.CONFIG_SERVICE_IS_NOT_AVAILABLE);
            return MYWebStatus.DISABLED;
        }

        // 启动参数携带mywebview=YES/NO时，优先以其为准
        if (params != null && params.containsKey(H5Param.MYWEBVIEW_PARAM)) {
            // The start parameter is honoured unless the config value "mywebview_enableParamOpen"
            // parses to false. An empty value keeps it honoured.
            boolean enableParamOpen = parseBooleanOrDefault(configService.h("mywebview_enableParamOpen"), true);
            if (enableParamOpen) {
                // Any value other than a case-insensitive "YES" counts as off. For example, "yes"
                // enables, while "NO", "1" or a null value disable.
                boolean result = "YES".equalsIgnoreCase(params.getString(H5Param.MYWEBVIEW_PARAM));
                H5Log.d(TAG, "useMYWebView true (enable by mywebview=YES) " + result);
                if (!result) {
                    disableSingleKernel(SingleKernelDowngradeReason.FORCE_DISABLED_BY_START_PARAMS);
                    return MYWebStatus.DISABLED;
                } else {
                    return MYWebStatus.autoEnabled();
                }
            }
        }

        JSONObject config = getConfig(configService, SINGLE_KERNEL_CONFIG);
        // checkSingleKernel also writes the kernel type into params2 and may set forceDisabled as
        // a side effect.
        if (checkSingleKernel(config, params2)) {
            // 黑名单检查
            String url = BundleUtils.getString(params, "url");
            if (MYWebConfigRules.isInBlackList(config, appId, url)) {
                H5Log.d(TAG, "singleKernel: downgrade kernel for appid: " + appId);
                Map<String, String> downgradeParams = new HashMap<>();
                downgradeParams.put("appId", appId);
                if (!TextUtils.isEmpty(url)) {
                    downgradeParams.put("url", url);
                }
                // forceDisabled is static, so after a blacklist hit later launches in this process
                // also take the downgrade branch, until resetForceDisable runs.
                MYWebViewSwitch.markForceDisableSingleKernel(SingleKernelDowngradeReason.BY_CONFIG_WITH_APPID_IN_BLACKLIST, downgradeParams);
                return MYWebStatus.DISABLED;
            }

            if (!forceDisabled) {
                H5Log.d(TAG, "singleKernel: hit by config");
                // The boolean result is ignored here. The call is made for its write of the
                // force-enabled flag into params2, and the status is ENABLED whatever the appId
                // lists say.
                enableMYWebByConfig(configService, appId, params, params2);
                return MYWebStatus.ENABLED;
            } else {
                // 降级场景
                if (!isMYWebEnabled()) {
                    // 没有加载MY内核，以UC单内核方式启动
                    H5Log.d(TAG, "singleKernel: single uc kernel when downgrade without MYWeb");
                    // MYWeb is not available, so DISABLED is returned, but the force-enabled flag
                    // is still recorded in params2.
                    enableMYWebByConfig(configService, appId, params, params2);
                    return MYWebStatus.DISABLED;
                } else {
                    // With MYWeb available in a downgrade, control falls through to the appId-list
                    // path below.
                    H5Log.d(TAG, "singleKernel: mixed kernel when downgrade with MYWeb");
                }
            }
        } else {
            // 降级
            H5Log.d(TAG, "singleKernel: false by config");
        }

        //非单内核，走老版本MY相关配置
        boolean configEnabled = enableMYWebByConfig(configService, appId, params, null);
        return configEnabled ? MYWebStatus.ENABLED_WITH_DOWNGRADE : MYWebStatus.DISABLED;
    }

    /**
     * 检查配置中的bundle_version与本地内核版本是否匹配
     */
    public static boolean isBundleVersionMatch(JSONObject config, String bundleVersion) {
        // A missing config counts as a mismatch, which makes matchesAppIdConfig reject any app
        // whose list config is absent.
        if (config == null) {
            return false;
        }
        String configBundleVersion = config.getString("bundle_version");
        if (TextUtils.isEmpty(configBundleVersion)) {
            // bundleVersion未配置，认为匹配成功
            return true;
        }
        // bundleVersion配置了，本地未能获取到，认为不匹配
        boolean result = bundleVersion != null && H5AppUtil.compareVersion(bundleVersion, configBundleVersion) >= 0;
        if (!result) {
            H5Log.w(TAG, "bundleVersion is not match " + bundleVersion + " <" + configBundleVersion);
        }
        return result;
    }

    public static void markDegrade() {
        // The flag is sticky because nothing here resets it. The exception on the next line is
        // built only to log the call stack and is never thrown.
        shouldDegrade = true;
        LoggerFactory.getTraceLogger().warn(TAG, "markDegrade with stack", new RuntimeException("Just Print"));
    }

    /**
     * 强制关闭单内核
     */
    public static void disableSingleKernel(SingleKernelDowngradeReason downgradeReason) {
        markForceDisableSingleKernel(downgradeReason, null);
    }

    /**
     * Only the first call after startup or after resetForceDisable has any effect. Later reasons
     * and params are dropped without being reported.
     */
    public static void markForceDisableSingleKernel(SingleKernelDowngradeReason downgradeReason, Map<String, String> params) {
        if (!forceDisabled) {
            // The UC-ready flag is cleared only when the single kernel had already been activated.
            // resetUrgentUcInit only logs.
            if (singleKernelActive) {
                // 已经以单内核方式就绪时，重置UC就绪标记
                if (H5Flag.ucReady) {
                    H5Flag.ucReady = false;
                    resetUrgentUcInit();
                }
            }
            forceDisabled = true;
            LoggerFactory.getTraceLogger().warn(TAG, "markForceDisableSingleKernel with stack", new RuntimeException("Just Print"));
            // The reason is handed to MYWebViewManager only on this first transition.
            MYWebViewManager.setDowngradeInfo(downgradeReason, params);
        }
    }

    /**
     * 根据配置结果判断是否启用MYWeb
     */
    public static boolean enableMYWebByConfig(ConfigService configService, String appId, Bundle params, Bundle params2) {
        boolean result = false;
        // The force-open list is consulted only when the MYWeb appId list does not match. Either
        // list's bundle_version gate must pass for its match to count.
        JSONObject mywebViewConfig = getConfig(configService, MYWEBVIEW_APPIDS_CONFIG);
        if (matchesAppIdConfig(mywebViewConfig, appId, params)) {
            result = true;
        } else {
            JSONObject forceOpenAppidsConfig = getConfig(configService, FORCE_OPEN_APPIDS_CONFIG);
            if (matchesAppIdConfig(forceOpenAppidsConfig, appId, params)) {
                result = true;
            }
        }

        // 子进程不保留FORCE_ENABLED标记
        if (null != params2 && ProcessUtils.isMainProcess()) {
            params2.putBoolean(H5Param.FORCE_ENABLED_PARAM, result);
        }
        return result;
    }


    /**
     * 配置更新时刷新缓存
     */
    public static void onConfigChange(String configName, String newValue) {
        // Only these five keys are cached. Changes to CONFIG_COVERAGE_CONFIG or any other name are
        // ignored.
        switch (configName) {
            case SINGLE_KERNEL_CONFIG:
            case MYWEBVIEW_APPIDS_CONFIG:
            case MYWORKER_APPIDS_CONFIG:
            case FORCE_OPEN_APPIDS_CONFIG:
            case NEW_DEVELOPER_CONFIG:

                // 配置变化时更新缓存
                if (TextUtils.isEmpty(newValue)) {
                    configCache.put(configName, EMPTY_CONFIG);
                } else {
                    JSONObject parsedValue = H5Utils.parseObject(newValue);
                    if (parsedValue != null) {
                        configCache.put(configName, parsedValue);
                    } else {
                        configCache.put(configName, EMPTY_CONFIG);
                    }
                }

                LoggerFactory.getTraceLogger().debug(TAG, "onConfigChange: " + newValue);
                break;
            default:
                break;
        }
    }

    /**
     * 解析字符串值，如果值为空返回默认值，解析异常也返回默认值
     *
     * @param value        配置值，可能为null、空字符串或"true"/"false"
     * @param defaultValue 默认值，当value为空或解析异常时返回
     * @return 解析后的布尔值
     */
    public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Boolean.parseBoolean yields true only for a case-insensitive "true". For example,
            // "1" or "yes" give false rather than the default.
            return Boolean.parseBoolean(value);
        } catch (Throwable t) {
            H5Log.e(TAG, "parseBoolean error, ", t);
            return defaultValue;
        }
    }

    /**
     * 请求MYWeb bundle，当前仅打印日志
     */
    public static void requireBundle(Context context) {
        // Neither method loads anything; the call ends in a trace log line.
        requireBundleInternal(context, true);
    }

    public static void requireBundleInternal(Context context, boolean toLoadBundle) {
        logMYWebRequired(toLoadBundle);
    }

    public static void logMYWebRequired(boolean toLoadBundle) {
        LoggerFactory.getTraceLogger().debug(TAG, MYWEBVIEW_SDK_NAME + " java require MYWeb feature.");
    }


    /**
     * 在后台线程预热MYWeb内核，只执行一次
     */
    public static void warmUp() {
        // warmedUp is set before any work, so a missing bundle version or a failed init is not
        // retried on later calls.
        if (warmedUp) {
            return;
        }
        warmedUp = true;
        // 未获取到内核版本时仅请求bundle
        if (TextUtils.isEmpty(getBundleVersion())) {
            LoggerFactory.getTraceLogger().debug(TAG, "warmUpMYWeb getBundleVersion empty, requireBundle");
            requireBundleInternal(LauncherApplicationAgent.getInstance().getApplicationContext(), false);
            return;
        }
        LoggerFactory.getTraceLogger().debug(TAG, "warmUpMYWeb trigger thread");
        // The kernel is initialized on the "URGENT" executor. A failure there is logged and does
        // not reach the caller.
        Executor urgentExecutor = H5Utils.getExecutor("URGENT");
        urgentExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LoggerFactory.getTraceLogger().debug(TAG, "warmUpMYWeb init begin");
                    MYWebViewManager.initMyWeb(LauncherApplicationAgent.getInstance().getApplicationContext());
                    LoggerFactory.getTraceLogger().debug(TAG, "warmUpMYWeb init end");
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().warn(TAG, "MYWebViewUtils init exception", e);
                }
            }
        });
    }

    public static void resetUrgentUcInit() {
        LoggerFactory.getTraceLogger().debug(TAG, "resetFireUrgentUcInit ");
    }

    public static void resetForceDisable() {
        // Clearing the flag lets markForceDisableSingleKernel act and report again.
        MYWebViewSwitch.forceDisabled = false;
    }

    public static void setBundleVersion(String bundleVersion) {
        MYWebViewSwitch.bundleVersion = bundleVersion;
    }

    /**
     * params2 must not be null. useMYWebView makes sure of that before calling.
     */
    public static void enableMYWebAndWorker(String appId, Bundle params, Bundle params2, String bundleVersion) {
        LoggerFactory.getTraceLogger().debug(TAG, "useMYWebView bundleVersion = " + bundleVersion);
        params2.putBoolean(H5Param.MYWEBVIEW_PARAM, true);
        // warmUp runs at most once per process, so repeated launches do not trigger a second init.
        warmUp();
        boolean result = isMYWorkerEnabled(appId, params);
        if (result) {
            params2.putBoolean(H5Param.MYWORKER_PARAM, true);
        } else {
            LoggerFactory.getTraceLogger().debug(TAG, "useMYWorker not enabled");
        }
    }

    public static boolean matchesAppIdConfig(JSONObject config, String appId, Bundle params) {
        // The bundle_version gate is checked before list membership, so a null config or a version
        // mismatch rejects the app outright.
        if (!isBundleVersionMatch(config, getBundleVersion())) {
            return false;
        }
        String url = BundleUtils.getString(params, "url");
        return MYWebConfigRules.isAppIdInList(config, appId, url);
    }

    /**
     * @param params2 不为null时，设置是否开启MY的标记
     */
    public static void useMYWebView(String appId, Bundle params, Bundle params2) {
        // A null second Bundle returns before any decision, so no downgrade state is changed.
        if (params2 == null) {
            return;
        }
        MYWebStatus status = resolveMYWebStatus(appId, params, params2);
        if (MYWebStatus.isEnabled(status)) {
            String bundleVersion = MYWebViewSwitch.getBundleVersion();
            // An enabled status without a known bundle version only logs a bundle request, and no
            // MYWeb flags are written to params2.
            if (bundleVersion != null) {
                enableMYWebAndWorker(appId, params, params2, bundleVersion);
            } else {
                requireBundle(LauncherApplicationAgent.getInstance().getApplicationContext());
            }
        }
    }

    public static boolean isDeveloperAppAllowed(String appId) {

        // An empty appId is refused before the config is read.
        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        ConfigService configService =
                (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        JSONObject config = getConfig(configService, NEW_DEVELOPER_CONFIG);
        if (config == null || config.isEmpty()) {
            return false;
        }

        // A config that is present but lacks "enabled": true refuses every app.
        if (!H5Utils.getBoolean(config, "enabled", false)) {
            return false;
        }

        JSONArray blackList = H5Utils.getJSONArray(config, "black_list", null);
        if (blackList != null && !blackList.isEmpty()) {
            // Entries are converted to strings and compared exactly. Any app not listed is
            // allowed.
            for (Object o : blackList) {
                String block = TypeUtils.castToString(o);
                if (TextUtils.equals(block, appId)) {
                    return false;
                }
            }
        }

        return true;
    }


    public static boolean isMYWorkerEnabled(String appId, Bundle params) {
        String bundleVersion = getBundleVersion();
        // 启动参数myworker优先级最高，若携带则以其值为准
        if (params != null && params.containsKey(H5Param.MYWORKER_PARAM)) {
            boolean result = "YES".equalsIgnoreCase(params.getString(H5Param.MYWORKER_PARAM));
            H5Log.d(TAG, "useMYWorker true (enable by myworker=YES) " + result);
            return result;
        }
        // 未携带启动参数时使用配置值
        ConfigService configService =
                (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        JSONObject config = getConfig(configService, MYWORKER_APPIDS_CONFIG);
        if (config == null) {
            return false;
        }
        String configBundleVersion = config.getString("bundle_version");
        // Same rule as isBundleVersionMatch: a missing configured version passes, while a null or
        // older local version fails.
        if (!TextUtils.isEmpty(configBundleVersion) && (bundleVersion == null || H5AppUtil.compareVersion(bundleVersion, configBundleVersion) < 0)) {
            H5Log.w(TAG, "not use MYWorker because bundleVersion not match: " + bundleVersion + " < " + configBundleVersion);
            return false;
        }
        try {
            // appVersion is the fixed string assigned here. For example, a configured appx_version
            // of "3.0.0" is newer than "2.8.9", so MYWorker is refused.
            String appVersion = "2.8.9";
            if (TextUtils.isEmpty(appVersion)) {
                H5Log.d(TAG, "appxVersion got null!");
                return false;
            } else {
                H5Log.d(TAG, "current appxVersion: " + appVersion);
            }
            String configAppxVersion = config.getString("appx_version");
            if (!TextUtils.isEmpty(configAppxVersion) && H5AppUtil.compareVersion(appVersion, configAppxVersion) < 0) {
                H5Log.w(TAG, "not use MYWorker because appxVersion not match: " + appVersion + " < " + configAppxVersion);
                return false;
            }
        } catch (Throwable throwable) {
            return false;
        }
        // Only the appId list decides at this point, and no URL is passed.
        return MYWebConfigRules.isAppIdInList(config, appId, null);
    }

    /**
     * 判断是否可用单内核
     */
    public static boolean isSingleKernelAllowed() {
        // Either degrade flag answers false without reading config.
        if (MYWebViewSwitch.shouldDegrade) {
            return false;
        }
        if (MYWebViewSwitch.forceDisabled) {
            return false;
        }
        // checkSingleKernel is called with null arguments, so it loads the config itself. A false
        // result also sets forceDisabled, which means asking this question can change later
        // decisions.
        return checkSingleKernel(null, null);
    }
}
