/*
 * Decides whether a mini app runs on the MYWeb engine, keeps a process-wide single-kernel
 * downgrade latch, and reaches the MYWeb SDK shell through reflection. The decision runs useMYWeb
 * or shouldUseMYWebForce into useMYWebInternal, then shouldMYWebEnabled (scene params), then a
 * bizType config match. When the forced variant is used, checkUcBlacklist and
 * checkSingleKernelEnabled report into markForceDisable. markForceDisable sets
 * singleKernelDowngraded once, records the reason, and notifies and then drops the callbacks
 * registered through addDegradeCallback. Every reflective helper loads its class lazily, catches
 * all Throwables, and returns "", false or null instead of throwing.
 */
package app.mywebview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.RVResourceUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebulamyweb.engine.webview.mywebview.MYWebSingleKernelDegradeCallback;
import com.alipay.mobile.nebulamyweb.engine.webview.mywebview.SingleKernelDowngradeReason;
import com.alipay.mobile.quinox.api.QuinoxAgent;
import com.alipay.mobile.quinox.bundle.MPaaSRemoteBundle;
import com.alipay.mobile.quinox.utils.ContextHolder;
import com.alipay.mywebview.sdk.setup.MYWebViewSdkLoader;
import com.mpaas.mriver.nebula.api.uc.MRUCService;
import com.mpaas.mriver.nebula.api.webview.APWebView;
import com.mpaas.myweb.api.MYWebInitState;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MYWebView helper
 * Manage MYWebView initialization and clients
 */
public final class MYWebViewHelper {
    
    public static final String TAG = "MYWebView";
    /**
     * When the scene param myweb_single_kernel is absent, BundleUtils.getInt yields this value,
     * which triggers no downgrade reason by itself.
     */
    public static final int KERNEL_DEFAULT = -1;
    public static final int KERNEL_NOT_SET = -2;
    /**
     * A scene setting of 0 skips the sub-process override in shouldMYWebEnabled and always
     * produces the BY_CONFIG_FROM_SCENE_PARAMS reason in checkSingleKernelEnabled.
     */
    public static final int KERNEL_ALWAYS_ON = 0;
    public static final int KERNEL_SINGLE = 1;
    /**
     * Yields a downgrade reason only when the code runs outside the main process; in the main
     * process it behaves like the default.
     */
    public static final int KERNEL_SUB_PROCESS = 2;
    public static final String MY_RENDER_KEY = "MY_RENDER";
    public static final String DEVELOPER_ENABLED_KEY = "myweb_developer_enabled";
    public static final String HAS_BEEN_TRIED_KEY = "myweb_has_been_tried";
    public static final String CONTINUE_START_APP_KEY = "myweb_continue_start_app";
    
    public static final String CORE_BUNDLE_NAME = "mywebview-myweb-core";
    public static final String UC_BUNDLE_NAME = "android-phone-wallet-nebulauc";
    public static final String UC_SDK_BUNDLE_NAME = "android-phone-wallet-nebulaucsdk";
    /**
     * Set once by markForceDisable and cleared only by reset. While it is true,
     * checkSingleKernelEnabled returns false and addDegradeCallback refuses new callbacks.
     */
    public static final AtomicBoolean singleKernelDowngraded = new AtomicBoolean(false);
    /**
     * Plain static flag, read by markForceDisable to decide whether to call onUcDisable, and
     * passed to every degrade callback.
     */
    public static boolean pendingUcDisable;

    /**
     * Mark UC disable pending
     */
    public static void markUcDisablePending() {
        pendingUcDisable = true;
    }

    /**
     * Reset internal state
     */
    public static void reset() {
        // Clears the downgrade latch, the callbacks and both init overrides. It leaves degraded,
        // the core versions, assetDir, downgradeReason and downgradeParams as they were, so
        // markDegrade stays a no-op after a reset.
        pendingUcDisable = false;
        singleKernelDowngraded.set(false);
        degradeCallbacks.clear();
        initResultOverride = null;
        initedOverride = null;
    }

    /**
     * Lazily filled by getUserAgent, isConfigWithMYRender and tryPreCreateRender, which share this
     * one cached lookup; the other field is filled only by ensureInitClass.
     */
    public static Class<?> configUtilClass;
    public static Class<?> mywebViewInitClass;

    //  xriver tiny app
    public static boolean isXRiverApp(Bundle velreRiaParams) {
        // The constant is the receiver, so a missing "xriver" value gives false rather than an
        // exception.
        return "YES".equalsIgnoreCase(BundleUtils.getString(velreRiaParams, "xriver"));
    }

    /**
     * Check if MYWebView is enabled for this app
     */
    public static boolean useMYWeb(App app) {
        return useMYWebInternal(app, false);
    }

    /**
     * Same as useMYWeb, but also marks the single kernel downgrade when needed
     */
    public static boolean shouldUseMYWebForce(App app) {
        // Passing true makes the checks below record a downgrade through markDowngrade instead of
        // only reporting it.
        return useMYWebInternal(app, true);
    }

    /**
     * Scene params are checked first, so with forceResult a downgrade can be marked even when the
     * bizType branch later enables MYWeb. Returns false for a null app.
     */
    public static boolean useMYWebInternal(App app, boolean forceResult) {
        if (app == null) {
            RVLogger.e(TAG, "useMYWeb app is null");
            return false;
        }
        boolean result = false;
        if (shouldMYWebEnabled(app, forceResult)) {
            LoggerFactory.getTraceLogger().debug(TAG, "useMYWebView by appId config");
            result = true;
        } else {
            String bizType = BundleUtils.getString(app.getStartParams(), "bizType");
            if (!TextUtils.isEmpty(bizType)) {
                // The default list is used only when the config service has no value for the key.
                String bizTypeConfig = RVProxy.get(RVConfigService.class).getConfig("mywebview_bizTypes", "bizType_rtc,bizType_pdf");
                if (!TextUtils.isEmpty(bizTypeConfig)) {
                    // Each comma-separated entry of the config is compared whole with the bizType.
                    // With the default "bizType_rtc,bizType_pdf", a bizType of "rtc" does not match.
                    for (String item : bizTypeConfig.split(",")) {
                        if (bizType.equals(item.trim())) {
                            result = true;
                            break;
                        }
                    }
                    // Logged whenever a bizType config exists, whether or not an entry matched.
                    LoggerFactory.getTraceLogger().debug(TAG, "useMYWebView by bizType: " + bizType);
                }
            }
        }
        return result;
    }

    public static boolean shouldMYWebEnabled(App app, boolean forceResult) {
        // Trace: mywebview=true, no myweb_single_kernel, main process gives true, and
        // checkSingleKernelEnabled finds no reason. With myweb_single_kernel=0 the same params
        // still give true, but a forced call marks BY_CONFIG_FROM_SCENE_PARAMS.
        Bundle velreRiaParams = app.getSceneParams();
        boolean useMYWeb = BundleUtils.getBoolean(velreRiaParams, "mywebview", false);
        int singleKernelSetting = BundleUtils.getInt(velreRiaParams, "myweb_single_kernel", KERNEL_DEFAULT);
        if (singleKernelSetting != KERNEL_ALWAYS_ON) {
            if (!ProcessUtils.isMainProcess()) {
                // In a sub process, myweb_force_enabled overrides the mywebview flag, and falls
                // back to that flag when it is absent.
                useMYWeb = BundleUtils.getBoolean(velreRiaParams, "myweb_force_enabled", useMYWeb);
                checkUcBlacklist(app, forceResult);
                RVLogger.d(TAG, "shouldMYWebEnabled: enable " + useMYWeb);
            }
        }
        if (!useMYWeb) {
            // The developer flag is consulted only as a fallback and can turn a false into true,
            // never the reverse.
            useMYWeb = BundleUtils.getBoolean(velreRiaParams, DEVELOPER_ENABLED_KEY, false);
            RVLogger.d(TAG, "shouldMYWebEnabled: developer enable " + useMYWeb);
        }
        // Called for its side effect of marking a downgrade on forced calls; its return value is
        // ignored, so it never changes the result.
        checkSingleKernelEnabled(singleKernelSetting, useMYWeb, forceResult);
        return useMYWeb;
    }

    public static void checkUcBlacklist(App app, boolean isForced) {
        // The blacklist only records a downgrade on forced calls; unforced checks skip the
        // marking.
        if (MYWebConfigManager.containsAppId(MYWebConfigManager.getInstance().getLiteSingleKernelBlacklist(), app.getAppId(), null) && isForced) {
            markDowngrade(SingleKernelDowngradeReason.MYWEB_LITE_SINGLE_KERNEL_BLACKLIST);
        }
    }

    /**
     * Reasons are tried in order: kernel setting 0, setting 2 in a sub process, then MYWeb
     * disabled. Example: setting 2 in the main process with useMYWeb true returns true; in a sub
     * process it returns false. Once the latch is set, the result is false with no new marking.
     */
    public static boolean checkSingleKernelEnabled(int singleKernelSetting, boolean useMYWeb, boolean isForced) {
        if (!singleKernelDowngraded.get()) {
            SingleKernelDowngradeReason reason = null;
            if (singleKernelSetting == KERNEL_ALWAYS_ON) {
                reason = SingleKernelDowngradeReason.BY_CONFIG_FROM_SCENE_PARAMS;
            } else if (singleKernelSetting == KERNEL_SUB_PROCESS && !ProcessUtils.isMainProcess()) {
                reason = SingleKernelDowngradeReason.BY_CONFIG_WITH_IN_SUB_PROCESS;
            } else if (!useMYWeb) {
                reason = SingleKernelDowngradeReason.FORCE_DISABLED_BY_SCENE_PARAMS;
            }
            if (reason != null) {
                if (isForced) {
                    markDowngrade(reason);
                }
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Check if has single kernel downgrade
     */
    public static boolean isDowngraded() {
        return singleKernelDowngraded.get();
    }

    /**
     * Whether markDegrade has been called
     */
    public static boolean isDegraded() {
        return degraded.get();
    }

    /**
     * Mark degrade once, downgrading the single kernel
     */
    public static void markDegrade() {
        // Get then set is not a single atomic step; the latch is never cleared, not even by reset,
        // so BY_DEGRADE is sent at most once per latch lifetime in sequential use.
        if (!degraded.get()) {
            degraded.set(true);
            // The exception is only built to carry a stack trace into the log; it is not thrown.
            LoggerFactory.getTraceLogger().warn(TAG, "markDegrade with stack", new RuntimeException("Just Print"));
            markDowngrade(SingleKernelDowngradeReason.BY_DEGRADE);
        }
    }

    /**
     * Mark downgrade with reason
     */
    public static void markDowngrade(SingleKernelDowngradeReason reason) {
        markForceDisable(reason, null);
    }

    /**
     * Mark force disable with reason and params
     */
    public static void markForceDisable(final SingleKernelDowngradeReason reason, final Map<String, String> params) {
        // With downgrades disabled by config, nothing is recorded: the latch stays false and
        // registered callbacks remain queued.
        if (MYWebConfigManager.getInstance().isDowngradeDisabled()) {
            return;
        }
        if (!singleKernelDowngraded.get()) {
            singleKernelDowngraded.set(true);
            // Both a pending request and a ready state are required; ucReady is cleared before the
            // hook runs, so a second downgrade path cannot call it again.
            if (pendingUcDisable && MRUCService.ucReady) {
                MRUCService.ucReady = false;
                onUcDisable();
            }
            // Message building is guarded so that a failing reason or params toString cannot stop
            // setDowngrade or the callbacks below.
            try {
                StringBuilder sb = new StringBuilder("Just Print!!! reason: ");
                sb.append(reason != null ? reason : "unknown");
                if (params != null) {
                    sb.append(". params: ");
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Example: params {a=1} give "reason: X. params: a=1," including the
                        // trailing comma.
                        sb.append(entry.getKey()).append('=').append(entry.getValue()).append(',');
                    }
                }
                LoggerFactory.getTraceLogger().warn(TAG, "markForceDisableSingleKernel with stack", new RuntimeException(sb.toString()));
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn(TAG, "markForceDisableSingleKernel unknown reason", e);
            }
            setDowngrade(reason, params);
            // CopyOnWriteArrayList iterates a snapshot, and addDegradeCallback already rejects
            // additions because the latch is set; clearing afterwards releases the delivered
            // callbacks.
            for (MYWebSingleKernelDegradeCallback callback : degradeCallbacks) {
                callback.onDegrade(pendingUcDisable, reason);
            }
            degradeCallbacks.clear();
        }
    }

    /**
     * Overwrites any earlier values; markForceDisable reaches it only on the first transition of
     * the latch.
     */
    public static void setDowngrade(SingleKernelDowngradeReason reason, Map<String, String> params) {
        MYWebViewHelper.downgradeReason = reason;
        MYWebViewHelper.downgradeParams = params;
    }

    public static void onUcDisable() {
    }

    /**
     * Get pre-unzipped MYWeb bundle locations
     */
    public static String getAssetDir() {
        try {
            // A value stored by setAssetDir wins; otherwise the SDK unzip directory is derived
            // from the application context, and any failure yields "".
            if (!TextUtils.isEmpty(assetDir)) {
                return assetDir;
            }
            return MYWebViewSdkLoader.getUnzipTargetDir(LauncherApplicationAgent.getInstance().getApplicationContext()).getAbsolutePath();
        } catch (Throwable t) {
            RVLogger.w("MYWeb", "getAssetDir error!", t);
        }
        return "";
    }

    public static void setAssetDir(String dir) {
        // Null or empty input is ignored, so this method cannot clear an override once set.
        if (!TextUtils.isEmpty(dir)) {
            assetDir = dir;
        }
    }

    public static void ensureInitClass() {
        try {
            if (mywebViewInitClass == null) {
                // The SDK WebView class is loaded first; if that throws, mywebViewInitClass stays
                // null, and callers then fail on getMethod inside their own catch blocks.
                Class.forName("com.alipay.mywebview.sdk.WebView");
                mywebViewInitClass = Class.forName("com.alipay.mobile.nebulamyweb.sdk_shell.MYWebViewInit");
            }
        } catch (Throwable t) {
            RVLogger.w(TAG, "ensureMYWebViewInitClazzInited error!", t);
        }
    }

    public static final AtomicBoolean degraded = new AtomicBoolean(false);
    /**
     * Null means unconfigured, and getCoreVersion then falls back to the installed core bundle
     * version.
     */
    public static String coreVersion = null;
    public static String localCoreVersion = null;
    public static SingleKernelDowngradeReason downgradeReason = null;
    public static Map<String, String> downgradeParams = null;
    public static List<MYWebSingleKernelDegradeCallback> degradeCallbacks = new CopyOnWriteArrayList<MYWebSingleKernelDegradeCallback>();
    /**
     * When non-null, these take precedence over the shared MYWebInitState flags in isInitResult
     * and isInited.
     */
    public static Boolean initResultOverride = null;
    public static Boolean initedOverride = null;
    public static String assetDir = "";

    public static void setCoreVersion(String version) {
        coreVersion = version;
    }

    public static void setLocalCoreVersion(String version) {
        localCoreVersion = version;
    }

    public static void setInitResult(boolean valid) {
        // Writes the shared state, but isInitResult still reports initResultOverride if one is
        // set.
        MYWebInitState.sInitResult = valid;
    }

    public static void setInitResultOverride(boolean valid) {
        initResultOverride = valid;
    }

    public static void setInitedOverride(boolean valid) {
        initedOverride = valid;
    }

    public static String getCoreVersion() {
        // Unlike getConfiguredCoreVersion, this never returns null: the bundle lookup returns ""
        // when nothing is found.
        return coreVersion != null ? coreVersion : getBundleVersion(CORE_BUNDLE_NAME);
    }

    public static String getConfiguredCoreVersion() {
        return coreVersion;
    }

    public static String getLocalCoreVersion() {
        // When the reused-bundle map has no core entry, the field stays null and the lookup is
        // retried on every call.
        if (localCoreVersion == null) {
            loadReusedCoreVersion();
        }
        return localCoreVersion;
    }

    /**
     * Whether module update is in progress
     */
    public static boolean needWaitDelayBundleUpdate() {
        try {
            Context context = ContextHolder.getContext();
            if (context != null) {
                // Only the existence of delayUpdateBundles.cfg in the private "plugins" directory
                // is tested; its contents are not read.
                File updateFile = new File(context.getDir("plugins", 0), "delayUpdateBundles.cfg");
                if (updateFile.exists()) {
                    LoggerFactory.getTraceLogger().warn(TAG, "needWaitDelayBundleUpdate!!!");
                    return true;
                }
            }
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn(TAG, "needWaitDelayBundleUpdate exception", t);
        }
        return false;
    }

    /**
     * Pre-unzip MYWeb bundles
     */
    public static void preUnzipMYWebBundle(Context context) {
        try {
            RVLogger.d(TAG, "preUnzipMYWebBundle");
            // ensureInitClass must run before getMethod; if the class could not be loaded, the
            // resulting exception is caught and logged.
            noopInit();
            ensureInitClass();
            mywebViewInitClass.getMethod("preUnzipMYWebBundle", Context.class).invoke(null, context);
        } catch (Throwable t) {
            RVLogger.w(TAG, "preUnzip MYWeb error!", t);
        }
    }

    /**
     * Intentionally empty
     */
    public static void noopInit() {
    }

    /**
     * Check if should use MYRender for mini app
     */
    public static boolean shouldUseMYRender(App app) {
        // Each step is null-checked, so a null app or missing start params give false.
        return (app != null && app.getStartParams() != null && BundleUtils.getBoolean(app.getStartParams(), MY_RENDER_KEY, false));
    }

    public static String getUserAgent(Context context, boolean isRunOnUIThread)  {
        try {
            if (configUtilClass == null) {
                configUtilClass = Class.forName("com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil");
            }
            // Any non-String result, including null, is logged and turned into "".
            Object result = configUtilClass.getMethod("getMYWebUserAgent", Context.class, boolean.class).invoke(null, context, isRunOnUIThread);
            if (result instanceof String) {
                return (String) result;
            } else {
                RVLogger.w(TAG, "Unexpected getMYWebUserAgent");
            }
        } catch (Throwable t) {
            RVLogger.w(TAG, "getMYWebUserAgent error!", t);
        }
        return "";
    }

    /**
     * Get bundle version by name
     */
    public static String getBundleVersion(String bundleName) {
        try {
            // Every failure path, including a missing bundle or a null version, yields "", never
            // null.
            com.alipay.mobile.quinox.bundle.Bundle bundle = QuinoxAgent.getInstance().findBundleByName(bundleName);
            if (bundle != null) {
                String version = bundle.getVersion();
                return version != null ? version : "";
            }
            return "";
        } catch (Throwable ignore) {
        }
        return "";
    }

    /**
     * Get config value, empty by default
     */
    public static String getConfig(String key) {
        // Passes "" as the default, so a missing key returns "" rather than null.
        return RVProxy.get(RVConfigService.class).getConfig(key, "");
    }

    /**
     * Get UC bundle version
     */
    public static String getUcBundleVersion() {
        return getBundleVersion(UC_BUNDLE_NAME);
    }

    /**
     * Get UC SDK bundle version
     */
    public static String getUcSdkBundleVersion() {
        return getBundleVersion(UC_SDK_BUNDLE_NAME);
    }

    /**
     * Load reused core version from bundle config
     */
    public static void loadReusedCoreVersion() {
        try {
            // The outer map is keyed by bundle name and the inner map again by the core bundle
            // name. Only the first element of the version set is kept, so the set's iteration
            // order decides; a missing inner key throws inside the try and is logged.
            Map<String, Map<String, Set<String>>> bundleVersionMap = MPaaSRemoteBundle.getInstance().getReusedBundle();
            if (bundleVersionMap.containsKey(CORE_BUNDLE_NAME)) {
                Map<String, Set<String>> bundleVersion = bundleVersionMap.get(CORE_BUNDLE_NAME);
                Set<String> configs = bundleVersion.get(CORE_BUNDLE_NAME);
                if (!configs.isEmpty()) {
                    localCoreVersion = configs.toArray(new String[configs.size()])[0];
                }
            }
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn(TAG, "init config bundle version failed", t);
        }
    }

    /**
     * Whether MYWebView init is finished
     */
    public static boolean isInited() {
        // The test override wins over the state the SDK records.
        if (initedOverride != null) {
            return initedOverride;
        }
        return MYWebInitState.sIsInited;
    }

    /**
     * mark mywebview inited
     */
    public static void markInited() {
        MYWebInitState.sIsInited = true;
    }

    /**
     * Whether MYWebView init success
     */
    public static boolean isInitResult() {
        if (initResultOverride != null) {
            return initResultOverride;
        }
        return MYWebInitState.sInitResult;
    }

    /**
     * Check if local core version is newer than the configured core version
     */
    public static boolean isCoreUpgradable() {
        // Reads the raw fields, so localCoreVersion is not loaded lazily here as it is in
        // isLocalCoreNewer; a null configured version gives false. A result above 0 is taken to
        // mean local is newer.
        final String verMinV = coreVersion;
        return verMinV != null && RVResourceUtils.compareVersion(localCoreVersion, verMinV) > 0;
    }

    /**
     * Check if local version is newer than host version
     */
    public static boolean isLocalCoreNewer() {
        final String verMinV = getCoreVersion();
        // getCoreVersion falls back to the bundle version, and when that is "" the method returns
        // false without comparing.
        return !TextUtils.isEmpty(verMinV) && RVResourceUtils.compareVersion(getLocalCoreVersion(), verMinV) > 0;
    }

    public static void notifySavedMemory(App app) {
        // Skipped unless init reported success, so the reflective call is never made before a
        // successful init.
        if (!isInitResult()) {
            return;
        }
        try {
            ensureInitClass();
            mywebViewInitClass.getMethod("onSavedMemory").invoke(null);
        } catch (Throwable t) {
            RVLogger.w(TAG, "savedMemory error!", t);
        }
    }

    public static void addDegradeCallback(MYWebSingleKernelDegradeCallback singleKernelDowngradeCallback) {
        // Late callbacks are dropped with a warning, not invoked, so callers registering after a
        // downgrade must check isDowngraded themselves.
        if (singleKernelDowngraded.get()) {
            LoggerFactory.getTraceLogger().warn(TAG, "addSingleKernelDowngradeCallback but already downgrade");
        } else {
            degradeCallbacks.add(singleKernelDowngradeCallback);
        }
    }

    public static boolean isConfigWithMYRender(App app) {
        try {
            if (app != null && isInitResult()) {
                if (configUtilClass == null) {
                    configUtilClass = Class.forName("com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil");
                }
                // The unboxing cast throws on a null result; the catch turns that into false.
                return (boolean) configUtilClass.getMethod("isConfigWithMYRender", App.class).invoke(null, app);
            }
        } catch (Throwable t) {
            RVLogger.w(TAG, "isConfigWithMYRender error!", t);
        }
        return false;
    }

    public static boolean initMYWeb(Context context) {
        try {
            noopInit();
            ensureInitClass();
            // Returns false on any failure; setting MYWebInitState is left to setInitResult and
            // markInited.
            return (boolean) mywebViewInitClass.getMethod("init", Context.class).invoke(null, context);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn(TAG, "init error", t);
        }
        return  false;
    }

    public static boolean checkSingleKernelFromBundle(Bundle extras) {
        // useMYWeb is fixed to true and isForced to false, so only the latch and the kernel
        // setting decide, and nothing is marked. Example: extras with myweb_single_kernel=0 give
        // false.
        return checkSingleKernelEnabled(BundleUtils.getInt(extras, "myweb_single_kernel", KERNEL_DEFAULT), true, false);
    }

    public static APWebView createWebView(Context context, App app, Page page) {
        try {
            noopInit();
            ensureInitClass();
            // Returns null on any failure, so callers must handle a missing web view.
            return (APWebView) mywebViewInitClass.getMethod("createWebView", Context.class, App.class, Page.class).invoke(null, context, app, page);
        } catch (Throwable t) {
            RVLogger.w(TAG, "createWebView error!", t);
        }
        return null;
    }

    public static APWebView createWebViewWithBundle(Context context, App app, Page page, Bundle extras) {
        try {
            noopInit();
            ensureInitClass();
            // Same fallback to null as createWebView, using the overload that also takes the
            // extras bundle.
            return (APWebView) mywebViewInitClass.getMethod("createWebView", Context.class, App.class, Page.class, Bundle.class).invoke(null, context, app, page, extras);
        } catch (Throwable t) {
            RVLogger.w(TAG, "createWebView error!", t);
        }
        return null;
    }

    public static String getDowngradeReasonName() {
        // Null until a downgrade has been recorded.
        return downgradeReason != null ? downgradeReason.name() : null;
    }

    public static Map<String, String> getDowngradeParams() {
        return downgradeParams;
    }

    public static boolean canPrerender() {
        // A null app skips the app checks, so only process, init state, the enable switch and the
        // version gate apply.
        return canPrerenderApp(null);
    }

    public static boolean canPrerenderApp(App app) {
        return canPrerenderWithVersion(app, getCoreVersion());
    }

    public static boolean canPrerenderWithVersion(App app, String currentVersion) {
        // Requires the main process, a successful init, "enable" true, and a current version at or
        // above min_sdk_version. Example: currentVersion "" returns false. For a real app, "all"
        // true admits every app; otherwise the app id must appear in "white_list".
        if (ProcessUtils.isMainProcess() && isInitResult()) {
            JSONObject config = RVProxy.get(RVConfigService.class).getConfigJSONObject("myweb_prerender");
            if (config != null && config.getBooleanValue("enable")) {
                String minVersion = config.getString("min_sdk_version");
                if (!TextUtils.isEmpty(minVersion) && !TextUtils.isEmpty(currentVersion) && RVResourceUtils.compareVersion(currentVersion, minVersion) >= 0) {
                    if (app == null) {
                        return true;
                    } else if (config.getBooleanValue("all")) {
                        return true;
                    } else {
                        JSONArray appids = config.getJSONArray("white_list");
                        return appids != null && appids.contains(app.getAppId());
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否配置了myweb_single_kernel
     */
    public static boolean hasSingleKernelConfig(App app) {
        // Tests only that the key is present; a stored default value still counts.
        return app != null && BundleUtils.contains(app.getSceneParams(), "myweb_single_kernel");
    }

    /**
     * MYWorker requires the unforced useMYWeb check to pass, and is refused for apps where
     * isVelreRia is true and xriver is "YES".
     */
    public static boolean useMYWorker(App velreRia) {
        if (velreRia == null) {
            RVLogger.e(TAG, "useMYWorker app is null");
            return false;
        }
        boolean enabled = false;
        if (!useMYWeb(velreRia)) {
            RVLogger.d(TAG, "disable MYWorker due to myweb not force enabled!");
        } else if (velreRia.isVelreRia() && isXRiverApp(velreRia.getStartParams())) {
            RVLogger.d(TAG, "disable MYWorker when app not CRVapp!");
        } else {
            enabled = true;
        }
        return enabled;
    }

    public static boolean tryPreCreateRender(App app) {
        try {
            if (app != null && isInitResult()) {
                if (configUtilClass == null) {
                    configUtilClass = Class.forName("com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil");
                }
                RVLogger.d(TAG, "tryPreCreateMWRender app:" + app
                        + " has Loaded, try precreate myrender process.");
                // The boolean argument is always false here; true is returned once the call
                // completes, whether or not the shell pre-created anything.
                configUtilClass.getMethod("preCreateMWRenderIfNeed", App.class, boolean.class).invoke(null, app, false);
                return true;
            }
        } catch (Throwable t) {
            RVLogger.w(TAG, "tryPreCreateMWRender error!", t);
        }
        return false;
    }
}
