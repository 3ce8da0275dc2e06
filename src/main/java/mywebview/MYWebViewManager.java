/*
 * Static state and entry points for running the web engine as a single kernel. checkSingleKernel
 * decides per kernel mode whether single-kernel use is allowed, and can trigger a downgrade.
 * markDegrade and markDowngrade both lead to forceDisableSingleKernel, which sets the one-way
 * downgraded latch, records the reason and params, and fires then clears the registered callbacks.
 * The init and user-agent entry points are reached by loading classes by name and calling them
 * through reflection. The init state reported by isInited and isInitSuccess comes from
 * MYWebInitState unless an override has been set here.
 */
package mywebview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Flag;
import com.alipay.mobile.h5container.api.H5WebCoreConfig;
import com.alipay.mobile.nebula.appcenter.util.H5AppUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulamyweb.engine.webview.mywebview.MYWebSingleKernelDegradeCallback;
import com.alipay.mobile.nebulamyweb.engine.webview.mywebview.SingleKernelDowngradeReason;
import com.alipay.mobile.nebulax.common.utils.BundleUtils;
import com.alipay.mobile.nebulax.common.utils.ProcessUtils;
import com.alipay.mywebview.sdk.setup.MYWebViewSdkLoader;
import com.mpaas.myweb.api.MYWebInitState;

import config.ConfigReader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MYWebViewManager {

    public static final String RENDER_KEY = "MY_RENDER";
    public static final String DEVELOPER_ENABLED_KEY = "myweb_developer_enabled";
    public static final String TRIED_KEY = "myweb_has_been_tried";
    public static final String CONTINUE_START_APP_KEY = "myweb_continue_start_app";

    public static final String EMPTY = "";
    public static final String TAG = "MYWebView";
    /**
     * Cached by ensureInitClassLoaded and used by startMyWebInit and initMyWeb; it stays null if
     * loading fails, so their reflective calls throw and are caught there.
     */
    public static Class<?> initClass;
    /**
     * Loaded lazily by getUserAgent on its first call and reused afterwards.
     */
    public static Class<?> configUtilClass;

    public static final String UC_PACKAGE_ID = "android-phone-wallet-nebulauc";
    public static final String UC_SDK_PACKAGE_ID = "android-phone-wallet-nebulaucsdk";

    //单核标志
    public static boolean singleKernelEnabled;
    /**
     * One-way latch: once true, checkSingleKernel returns false, addDegradeCallback refuses
     * callbacks, and forceDisableSingleKernel does nothing. Only reset clears it.
     */
    public static final AtomicBoolean downgraded = new AtomicBoolean(false);
    /**
     * Makes markDegrade act only once; reset does not clear it.
     */
    public static final AtomicBoolean degradeMarked = new AtomicBoolean(false);

    public static String installedVersion = null;
    public static String currentVersion = null;

    public static SingleKernelDowngradeReason downgradeReason = null;
    public static Map<String, String> downgradeParams = null;

    /**
     * A copy-on-write list lets forceDisableSingleKernel iterate while other threads add
     * callbacks. The list is cleared after firing, so each callback runs at most once.
     */
    public static List<MYWebSingleKernelDegradeCallback> degradeCallbacks =
            new CopyOnWriteArrayList<>();

    /**
     * While null, isInitSuccess and isInited read MYWebInitState instead.
     */
    public static Boolean initResultOverride = null;
    public static Boolean initedOverride = null;
    /**
     * Only mode 0, and mode 2 outside the main process, get a special branch in checkSingleKernel;
     * every other value, including -1, -2 and 1, takes the default branch.
     */
    public static final int DEFAULT_KERNEL_MODE = -1;
    public static final int KERNEL_MODE_NONE = -2;
    public static final int KERNEL_MODE_FROM_SCENE = 0;
    public static final int KERNEL_MODE_ENABLED = 1;
    public static final int KERNEL_MODE_MAIN_PROCESS_ONLY = 2;

    /**
     * getAssetDir uses this only when non-empty. setAssetDir ignores empty input, so once set it
     * cannot be cleared through the setter.
     */
    public static String assetDirOverride = ("" + "");

    /**
     * Read by forceDisableSingleKernel to decide whether to clear H5Flag.ucReady, and passed to
     * each degrade callback.
     */
    public static void enableSingleKernel(){
        singleKernelEnabled = true;
    }

    /**
     * Runs onPreInit, loads initClass, then calls one of its static methods with the context. Any
     * failure is logged and swallowed, including the NullPointerException raised when initClass
     * could not be loaded.
     */
    public static void startMyWebInit(Context context) {
        try {
            H5Log.d(TAG,"");
            onPreInit();
            ensureInitClassLoaded();
            Method run = initClass.getMethod("", Context.class);
            run.invoke(null, context);
        } catch (Throwable e) {
            H5Log.w(TAG,"",e);
        }
    }

    /**
     * Clears the flag, the latch, pending callbacks and both overrides. degradeMarked, the
     * recorded reason and params, the versions and the asset dir are left unchanged.
     */
    public static void reset() {
        singleKernelEnabled = false;
        downgraded.set(false);
        degradeCallbacks.clear();
        initResultOverride = null;
        initedOverride = null;
    }

    public static void setAssetDir(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            assetDirOverride = dir;
        }
    }

    public static void setInstalledVersion(String version) {
        installedVersion = version;
    }

    public static void setCurrentVersion(String version) {
        currentVersion = version;
    }

    /**
     * Reports the result to the installed provider under code 1, if there is one, and stores it in
     * MYWebInitState. isInitSuccess still prefers initResultOverride when it is set.
     */
    public static void setInitResult(boolean result) {
        if (H5WebCoreConfig.sProvider != null) {
            H5WebCoreConfig.sProvider.initResult(1, result);
        }
        MYWebInitState.sInitResult = result;
    }

    public static void setInitedOverride(boolean inited) {
        initedOverride = inited;
    }

    public static void setInitResultOverride(boolean result) {
        initResultOverride = result;
    }

    public static void setDowngradeInfo(
            SingleKernelDowngradeReason reason,
            Map<String, String> downgradeParams) {
        MYWebViewManager.downgradeReason = reason;
        MYWebViewManager.downgradeParams = downgradeParams;
    }

    /**
     * Example: kernelMode 2 in a sub-process with needDegrade true yields
     * BY_CONFIG_WITH_IN_SUB_PROCESS, calls markDowngrade, and returns false. In the main process,
     * mode 2 falls to the default branch, which disables only when singleKernelModeFromScene is
     * false. Once downgraded, every call returns false at once.
     */
    public static boolean checkSingleKernel(int kernelMode, boolean singleKernelModeFromScene, boolean needDegrade) {
        if (downgraded.get()) {
            return false;
        }

        SingleKernelDowngradeReason reason = null;
        if (KERNEL_MODE_FROM_SCENE == kernelMode) {
            reason = SingleKernelDowngradeReason.BY_CONFIG_FROM_SCENE_PARAMS;
        } else if (KERNEL_MODE_MAIN_PROCESS_ONLY == kernelMode && !ProcessUtils.isMainProcess()) {
            reason = SingleKernelDowngradeReason.BY_CONFIG_WITH_IN_SUB_PROCESS;
        } else {
            if (!singleKernelModeFromScene) {
                reason = SingleKernelDowngradeReason.FORCE_DISABLED_BY_SCENE_PARAMS;
            }
        }

        if (reason != null) {
            if (needDegrade) {
                markDowngrade(reason);
            }
            return false;
        }

        return true;
    }

    /**
     * Missing key gives -1. Because the scene flag is passed as true and needDegrade as false,
     * this never marks a downgrade. It returns false only when already downgraded, for mode 0, or
     * for mode 2 in a sub-process.
     */
    public static boolean checkSingleKernelFromBundle(Bundle params) {
        int kernelMode = BundleUtils.getInt(params, "myweb_single_kernel", DEFAULT_KERNEL_MODE);
        return MYWebViewManager.checkSingleKernel(kernelMode, true, false);
    }

    public static void onPreInit() {
    }

    public static void addDegradeCallback(MYWebSingleKernelDegradeCallback callback) {
        if (!downgraded.get()) {
            degradeCallbacks.add(callback);
        } else {
            LoggerFactory.getTraceLogger().warn(TAG, "addSingleKernelDowngradeCallback but already downgrade");
        }
    }


    public static void ensureInitClassLoaded() {
        try {
            if (initClass == null) {
                Class.forName("");
                initClass = Class.forName("com.alipay.mobile.nebulamyweb.sdk_shell.MYWebViewInit");
            }
        } catch (Throwable e) {
            H5Log.w(TAG, ("ensureMYWebViewInitClazzInited error!"), e);
        }
    }

    /**
     * Falls back to the SDK unzip directory under the application context, and returns empty if
     * that lookup throws.
     */
    public static String getAssetDir() {
        try {
            if (!TextUtils.isEmpty(assetDirOverride)) {
                return assetDirOverride;
            }

            Context sApplication = LauncherApplicationAgent.getInstance().getApplicationContext();
            File unzipDir = MYWebViewSdkLoader.getUnzipTargetDir(sApplication);
            return unzipDir.getAbsolutePath();
        } catch (Throwable e) {
            H5Log.w("MYWeb", ("getAssetDir error!"), e);
            return ("" + "");
        }
    }

    /**
     * Unlike getStoredVersion, this never returns null while getOrEmpty returns non-null.
     */
    public static String getInstalledVersion() {
        if (installedVersion != null) {
            return installedVersion;
        }

        return getOrEmpty("");
    }

    public static String getOrEmpty(String key) {
        return EMPTY;
    }

    public static String getStoredVersion() {
        return installedVersion;
    }

    public static String getConfigString(String key) {
        return ConfigReader.getString(key, EMPTY);
    }

    /**
     * Calls the onInitComplete hook only while the field is null; the result can still be null
     * afterwards.
     */
    public static String getCurrentVersion() {
        if (null == currentVersion) {
            onInitComplete();
        }
        return currentVersion;
    }

    public static void onInitComplete() {
    }

    public static boolean isInited() {
        return initedOverride != null ? initedOverride : MYWebInitState.sIsInited;
    }

    public static boolean isInitSuccess() {
        return initResultOverride != null ? initResultOverride : MYWebInitState.sInitResult;
    }

    /**
     * Invokes the static getMYWebUserAgent(Context, boolean) on the loaded class. A non-String
     * result, or any failure, gives EMPTY.
     */
    public static String getUserAgent(Context context, boolean isMain){
        try {
            if (configUtilClass == null) {
                configUtilClass = Class.forName("com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil");
            }
            Method getMYWebUserAgent= configUtilClass.getMethod("getMYWebUserAgent",Context.class,boolean.class);
            Object result = getMYWebUserAgent.invoke(null, context, isMain);
            if(result instanceof String){
                return (String)result;
            }
            H5Log.w(TAG,"Unexpected getMYWebUserAgent");
        } catch (Throwable e) {
            H5Log.w(TAG,"getMYWebUserAgent error!",e);
        }
        return EMPTY;
    }

    public static Map<String, String> getDowngradeParams() {
        return downgradeParams;
    }

    /**
     * Null until a downgrade has recorded a reason.
     */
    public static String getDowngradeReasonName() {
        return downgradeReason != null ? downgradeReason.name() : null;
    }

    public static String getUcPackageId() {
        return getOrEmpty(UC_PACKAGE_ID);
    }

    public static String getUcSdkPackageId() {
        return getOrEmpty(UC_SDK_PACKAGE_ID);
    }

    public static boolean isDegradeMarked() {
        return degradeMarked.get();
    }

    /**
     * Calls the static init(Context) and unboxes its result; any failure gives false. It does not
     * call setInitResult or markInited.
     */
    public static boolean initMyWeb(Context context) {
        boolean initSuccess = false;
        try {
            onPreInit();
            ensureInitClassLoaded();
            Method init = initClass.getMethod("init", Context.class);
            initSuccess = (boolean) init.invoke(null, context);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn(TAG, "init error", e);
        }
        return initSuccess;
    }

    public static boolean isDowngraded() {
        return downgraded.get();
    }

    /**
     * Uses the fallback-aware getters, so it may run the onInitComplete hook. It is true only for
     * a non-empty stored version for which compareVersion(current, stored) is positive.
     */
    public static boolean isVersionUpgradeNeeded() {
        String storedVersion = getInstalledVersion();
        return !TextUtils.isEmpty(storedVersion)
                && H5AppUtil.compareVersion(getCurrentVersion(), storedVersion) > 0;
    }

    /**
     * Reads the raw fields with no fallback and no hook. A null installed version gives false, but
     * an empty one still reaches compareVersion.
     */
    public static boolean hasVersionUpgrade() {
        String installedVersion = getStoredVersion();
        return installedVersion != null
                && H5AppUtil.compareVersion(currentVersion, installedVersion) > 0;
    }

    public static boolean isXriverEnabled(Bundle resultBundle) {
        String xriverEnabled = BundleUtils.getString(resultBundle, "xriver");
        // equalsIgnoreCase on the literal gives false for null or any other text, so "yes" and
        // "YES" both count.
        return "YES".equalsIgnoreCase(xriverEnabled);
    }

    /**
     * The throwaway exception exists only so the log carries the caller's stack trace. The
     * downgrade itself goes through the normal BY_DEGRADE path.
     */
    public static void markDegrade() {
        if (!degradeMarked.get()) {
            degradeMarked.set(true);
            LoggerFactory.getTraceLogger().warn(TAG, "markDegrade with stack", new RuntimeException("Just Print"));
            markDowngrade(SingleKernelDowngradeReason.BY_DEGRADE);
        }
    }

    public static void markDowngrade(SingleKernelDowngradeReason reason) {
        forceDisableSingleKernel(reason, null);
    }

    public static void markInited() {
        MYWebInitState.sIsInited = true;
    }

    /**
     * When the config manager disables downgrades, this returns before touching any state, so the
     * latch, reason and callbacks all stay as they are.
     */
    public static void forceDisableSingleKernel(SingleKernelDowngradeReason reason, Map<String, String> params) {
        if(app.mywebview.MYWebConfigManager.getInstance().isDowngradeDisabled())return;
        if (!downgraded.get()) {
            downgraded.set(true);

            // Clears ucReady and runs the hook only when single kernel was enabled and ucReady was
            // still set.
            if (singleKernelEnabled && H5Flag.ucReady) {
                H5Flag.ucReady = false;
                onSingleKernelDisabled();
            }

            try {
                // Example message for reason R and params {a=1}: "Just Print!!! reason: R. params:
                // a=1,". A failure while building or logging it is caught, so the state updates
                // below still run.
                StringBuilder stringBuilder = new StringBuilder("Just Print!!! reason: ");
                stringBuilder.append(reason != null ? reason : "unknown");
                if (params != null) {
                    stringBuilder.append(". params: ");
                    Set<Map.Entry<String, String>> entries = params.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        stringBuilder.append(entry.getKey());
                        stringBuilder.append('=');
                        stringBuilder.append(entry.getValue());
                        stringBuilder.append(',');
                    }
                }
                RuntimeException e = new RuntimeException(stringBuilder.toString());
                LoggerFactory.getTraceLogger().warn(TAG, "markForceDisableSingleKernel with stack", e);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn(TAG, "markForceDisableSingleKernel unknown reason", e);
            }

            setDowngradeInfo(reason, params);
            // Each callback receives the single-kernel flag and the reason. The list is cleared
            // afterwards, so later downgrades find no callbacks.
            for (MYWebSingleKernelDegradeCallback callback : degradeCallbacks) {
                callback.onDegrade(singleKernelEnabled, reason);
            }
            degradeCallbacks.clear();
        }
    }

    public static void onSingleKernelDisabled() {

    }
}
