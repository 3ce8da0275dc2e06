/*
 * Loads and configures the native web-view SDK for the host app. It first finds the native library
 * file, trying in turn a debug copy on external storage, the APK's native library dir, a copy
 * extracted from split APKs, and the plugins dir. It then builds MYWebViewSetupSettings (log and
 * config proxies, ANR/crash and trace listeners, process mode, command-line switches, feature
 * lists) and passes both to MYWebViewSdkLoader. initInternal runs under the class lock and marks
 * the manager as inited before loading, and a one-shot latch lets web-view creation on other
 * threads wait up to five seconds for that first attempt. Static fields written while building
 * settings (sProcessMode, sProcessModeWhy, sPreUnzipEnalbed) are read later by isMultiProcess,
 * crash head info and init logging. Failures mark degrade and count consecutive main-process
 * failures in shared preferences.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.fgbg.ProcessFgBgWatcher;
import com.alipay.mobile.common.logging.CrashBridge;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.ExtSchemeJudge;
import com.alipay.mobile.common.logging.util.LoggingUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5WebCoreConfig;
import com.alipay.mobile.liteprocess.LiteProcessApi;
import com.alipay.mobile.nebula.appcenter.util.H5AppUtil;
import com.alipay.mobile.nebula.dev.H5DevConfig;
import com.alipay.mobile.nebula.log.H5LogData;
import com.alipay.mobile.nebula.log.H5LogUtil;
import com.alipay.mobile.nebula.provider.H5FallbackStreamProvider;
import com.alipay.mobile.nebula.provider.H5UCProvider;
import com.alipay.mobile.nebula.util.H5FileUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulamyweb.MYWebConfig;
import com.alipay.mobile.nebulamyweb.myweb.MYWebStatesHandler;
import com.alipay.mobile.nebulamyweb.myweb.MYWebViewSwitch;
import com.alipay.mobile.nebulamyweb.provider.MYWebUCProvider;
import com.alipay.mobile.nebulamyweb.provider.UCFallbackStreamProvider;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.DumpFilesManager;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.LogHelper;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebBundleUtil;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebPreUnzipUtil;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.ParamReader;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.PerfMark;
import com.alipay.mobile.nebulax.common.utils.ExecutorUtils;
import com.alipay.mobile.quinox.utils.ContextHolder;
import com.alipay.mywebview.sdk.BuildFlags;
import com.alipay.mywebview.sdk.extension.ConfigService;
import com.alipay.mywebview.sdk.extension.ICrashHandler;
import com.alipay.mywebview.sdk.extension.LifecycleProvider;
import com.alipay.mywebview.sdk.extension.OnNoRespondingListener;
import com.alipay.mywebview.sdk.extension.OnTraceEventListener;
import com.alipay.mywebview.sdk.setup.ClassLoaderPatcher;
import com.alipay.mywebview.sdk.setup.MYWebViewInitException;
import com.alipay.mywebview.sdk.setup.MYWebViewLog;
import com.alipay.mywebview.sdk.setup.MYWebViewSdkLoader;
import com.alipay.mywebview.sdk.setup.MYWebViewSetupSettings;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;
import com.alipay.mywebview.sdk_shell.util.MYWebSevenZipUtil;
import com.mpaas.myweb.api.MYWebConfigAdapter;
import com.mpaas.myweb.api.MYWebInitConfig;
import com.mpaas.myweb.api.SDKInstalledState;

import app.webview.adapter.MYWebView;
import bundle.BundleConfig;
import config.ConfigReader;
import mywebview.MYWebViewManager;
import webview.RenderProcessMonitor;
import webview.WebViewManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds only static state and methods; the private constructor keeps it from being instantiated.
 */
@Keep
public final class MYWebViewInit {
    private static final String LOGTAG = "MYWebViewInit";
    private static final String MYWEB_SP_NAME = "";
    /**
     * Preference flag set by markForceUnzipInit. The next main-process init reads it, clears it at
     * once and passes it on as FORCE_UNZIP_SO, so one mark affects one init attempt.
     */
    private static final String FORCE_UNZIP_INIT = "force_unzip_init";
    /**
     * Preference counter of consecutive failed inits in the primary user's main process. Failure
     * increments it and success writes it back to 0.
     */
    private static final String CONTINUOUS_INIT_FAIL_COUNT = "continuous_init_fail_count";
    /**
     * Written by getLibFile from FLAG_DEBUGGABLE and read by findAndCreateJsiSymlink, so it stays
     * false until getLibFile has run.
     */
    private static boolean sIsDebugger = false;
    /**
     * Set only when getLibFile's debug copy from external storage succeeds. When non-null,
     * findAndCreateJsiSymlink links to the copies in this dir instead of the resolved library
     * path.
     */
    private static String sLocalSoDir = null;

    /**
     * Lazily created from a class named in manifest meta-data. While it stays null,
     * checkSDKInstallState treats the SDK as installed.
     */
    private static SDKInstalledState sSdkInstalledState;

    /**
     * Count of one, counted down in initInternal's finally block and never replaced. Only threads
     * that arrive before the first init attempt ends can block on it.
     */
    private static CountDownLatch sCountDownLatch = new CountDownLatch(1);

    /**
     * Filled by readKernelAuthKey and handed to the settings as ACTIVATION_CODE. Being a set,
     * repeated reads of the same key add no duplicates.
     */
    private static HashSet<String> ACTIVATION_CODES = new HashSet<>();

    /**
     * Holds one of the WEBVIEW_MULTI_PROCESS_* values. It is written by setupRenderProcess and
     * read by setupMWRenderProcess, isMultiProcess and the crash head info; until then it is 0,
     * which equals WEBVIEW_MULTI_PROCESS_NONE.
     */
    public static int sProcessMode = 0;
    public static int sProcessModeWhy = -1;
    private static volatile boolean sHasCheckFallbackInputProvider = false;

    /**
     * Device model substrings. On API 35 and above, createSetupSettings disables the Vulkan
     * features when Build.MODEL contains any one of them.
     */
    public static String[] models = MYWebInitConfig.sDisableFeatureModels;

    private MYWebViewInit() {
    }

    /**
     * Installs fallback providers into the H5 provider registry unless the union web core is
     * supported and this core is not the default. Each provider is set only when none is
     * registered yet. The guard flag becomes true only when this call installed the stream
     * provider, so a stream provider registered elsewhere leaves later calls repeating the check.
     */
    public static void checkFallbackProvider() {
        if (sHasCheckFallbackInputProvider) {
            return;
        }
        if (H5WebCoreConfig.sSupportUnionWebCore && !H5WebCoreConfig.sDefaultMyWeb) {
            return;
        }
        // 兜底的输入流provider
        H5FallbackStreamProvider fallbackStreamProvider = H5Utils.getProvider(H5FallbackStreamProvider.class.getName());
        if (fallbackStreamProvider == null) {
            H5Utils.setProvider(H5FallbackStreamProvider.class.getName(), new UCFallbackStreamProvider());
            sHasCheckFallbackInputProvider = true;
        }

        // uc感应provider
        H5UCProvider ucProvider = H5Utils.getProvider(H5UCProvider.class.getName());
        if (ucProvider == null) {
            H5Utils.setProvider(H5UCProvider.class.getName(), new MYWebUCProvider());
        }
    }

    /**
     * Picks the message to report for an init failure. A null message gives "", and a message
     * without "=" (or an empty stack) is returned as is. Otherwise it returns the text after the
     * last "Caused by:" in the stack. For a stack "E: a=b\nCaused by: java.io.IOException: x" the
     * result is " java.io.IOException: x", keeping the leading space. A "Caused by:" at index 0 is
     * not used and the message is returned.
     */
    private static String getRealErrorMessage(String errorMessage, String errorStack) {
        if (errorMessage == null || !errorMessage.contains("=") || TextUtils.isEmpty(errorStack)) {
            return errorMessage != null ? errorMessage : "";
        }
        int indexOf = errorStack.lastIndexOf("Caused by:");
        if (indexOf > 0) {
            return errorStack.substring(indexOf + "Caused by:".length());
        }
        return errorMessage != null ? errorMessage : "";
    }
    
    private static void setInitScenarioUnzip() {
    }

    /**
     * Adds GPU-process switches to the command-line map, but only in the main process when
     * multi-process mode is on. It therefore depends on sProcessMode already being set by
     * setupRenderProcess.
     */
    private static void setupGpuProcess(Map<String, String> cmdLineSwitch) {
        if (!H5Utils.isMainProcess() || sProcessMode == WEBVIEW_MULTI_PROCESS_NONE) {
            H5Log.d(LOGTAG, "skip setupGpuProcess");
            return;
        }
        JSONObject jsonObject = MYWebConfigUtil.getConfigJSONObject("myweb_enable_gpu");
        // Without a "myweb_enable_gpu" config the GPU process defaults to on. A config object
        // without "enable" reads as false through getBooleanValue and turns it off.
        boolean isEnableGpuProcess = true;
        boolean isEnableGpuTextureView = false;
        boolean isEnableGpuSurfaceView = false;
        if (jsonObject != null) {
            isEnableGpuProcess = jsonObject.getBooleanValue("enable");
        }
        // Debug dev value: "0" leaves with no switches, "1" forces the texture view, "2" forces
        // the surface view, and any other value keeps the config result.
        if (Nebula.DEBUG) {
            String sGpuConfig = H5DevConfig.getStringConfig("", "1");
            if ("0".equals(sGpuConfig)) {
                return;
            }
            if ("1".equals(sGpuConfig)) {
                LoggerFactory.getTraceLogger().debug(LOGTAG, "use GPU TextureView by devconfig");
                isEnableGpuProcess = true;
                isEnableGpuTextureView = true;
            } else if ("2".equals(sGpuConfig)) {
                isEnableGpuSurfaceView = true;
                isEnableGpuProcess = true;
            }
        }
        if (!isEnableGpuProcess) {
            return;
        }
        cmdLineSwitch.put("enable-gpu-process", "");
        // Warm-up is added only when a config object exists and its "warmup_gpu" is true. Without
        // a config the GPU process runs without warm-up.
        boolean isWarmuGpuProcess = false;
        if (jsonObject != null) {
            isWarmuGpuProcess = jsonObject.getBooleanValue("warmup_gpu");
        }
        if (isWarmuGpuProcess) {
            cmdLineSwitch.put("enable-gpu-process-warmup", "");
        }
        // A forced surface view adds no texture switch. Otherwise the texture-view switch is added
        // when forced, or when "use_texture_view" is true, which it is by default when the key or
        // whole config is missing.
        if (isEnableGpuSurfaceView) {
            LoggerFactory.getTraceLogger().debug(LOGTAG, "force GPU SurfaceView by devconfig");
        } else if (isEnableGpuTextureView || H5Utils.getBoolean(jsonObject, "use_texture_view", true)) {
            cmdLineSwitch.put("enable-gpu-texture-view", "");
        }
    }

    /**
     * Used twice: as the default MW render process count and as the sProcessModeWhy value for
     * normal multi-process mode.
     */
    public static final int MULTI_PROCESS_NORMAL = 5;

    /**
     * Becomes true only when setupMWRenderProcess adds its switches. Nothing in this class sets it
     * back to false.
     */
    public static boolean sConfigMYRenderMode = false;

    /**
     * Adds the MW render switches in the main process when multi-process mode is on. It must run
     * after setupRenderProcess, which sets sProcessMode. "ta_myrender_cfg" enables it through
     * "enable" or "enable_all", and "num" replaces the default count of 5.
     */
    private static void setupMWRenderProcess(Map<String, String> cmdLineSwitch) {
        if (!H5Utils.isMainProcess() || sProcessMode == WEBVIEW_MULTI_PROCESS_NONE) {
            H5Log.d(LOGTAG, "skip setupMWRenderProcess");
            return;
        }
        JSONObject config = MYWebConfigUtil.getConfigJSONObject("ta_myrender_cfg");
        boolean myRenderEnabled = false;
        int myRenderProcessNum = MULTI_PROCESS_NORMAL;
        if (config != null) {
            myRenderEnabled = config.getBooleanValue("enable") || config.getBooleanValue("enable_all");
            if(config.containsKey("num")){
                myRenderProcessNum = config.getIntValue("num");
            }
        }
        if (Nebula.DEBUG) {
            // Debug dev value: "-1" keeps the config, "-2" leaves with no switches, "0" forces it
            // on with the configured count, and any other value must be an integer count. For
            // example, "3" gives mw-render-process-num=3. A non-numeric value makes parseInt throw
            // out of createSetupSettings.
            String sRenderConfig = H5DevConfig.getStringConfig("", "-1");
            if (!"-1".equals(sRenderConfig)) {
                //这里表示强制单进程
                if("-2".equals(sRenderConfig)){
                    return;
                }
                //这里表示强制多进程，"0" 时沿用配置的进程数量
                if(!"0".equals(sRenderConfig)){
                    myRenderProcessNum = Integer.parseInt(sRenderConfig);
                }
                myRenderEnabled = true;
            }
            if (myRenderEnabled) {
                LoggerFactory.getTraceLogger().debug(LOGTAG, "use MWRender by devconfig num=" + myRenderProcessNum);
            }
        }
        if (!myRenderEnabled) {
            return;
        }
        // All three switches are added together, and process-per-site always goes with MW render.
        sConfigMYRenderMode = true;
        cmdLineSwitch.put("enable-mw-render", "");
        cmdLineSwitch.put("mw-render-process-num", String.valueOf(myRenderProcessNum));
        cmdLineSwitch.put("process-per-site", "");
    }

    /**
     * Chooses the settings' PROCESS_TYPE and mirrors it into sProcessMode and sProcessModeWhy.
     * Multi-process mode needs the main process and a true "myweb_multiprocess_version" config,
     * which defaults to MYWebConfig.sMultiProcess. When in-process rendering is enabled, the
     * main-render check only records its reason and falls through to the normal decision.
     */
    private static void setupRenderProcess(MYWebViewSetupSettings builder, File libFile) {
        if (ExtSchemeJudge.getInstance().isUcMainRender()) {
            sProcessModeWhy = DEGRADE_UC_MAIN_RENDER;
            if (!MYWebConfigUtil.isInProcessEnabled()) {
                builder.PROCESS_TYPE = WEBVIEW_MULTI_PROCESS_NONE;
                sProcessMode = WEBVIEW_MULTI_PROCESS_NONE;
                LoggerFactory.getTraceLogger().warn(LOGTAG, "degrade to PROCESS_TYPE_BROWSER because ExtSchemeJudge.getInstance().isUcMainRender()");
                return;
            }
        }
        if (H5Utils.isMainProcess() && MYWebConfigUtil.getConfigBoolean("myweb_multiprocess_version", MYWebConfig.sMultiProcess)) {
            // Extras for the child services: the myweb and core bundle locations and the library
            // file path. Each is put only when non-empty or existing, so the services must cope
            // with absent keys.
            Bundle bindServiceBundle = new Bundle();
            String bundleLocation = MYWebBundleUtil.getMywebVersion();
            String coreBundleLocation = MYWebBundleUtil.getCoreVersion();
            if (!TextUtils.isEmpty(bundleLocation)) {
                bindServiceBundle.putString("bundle_location", bundleLocation);
            }
            if (!TextUtils.isEmpty(coreBundleLocation)) {
                bindServiceBundle.putString("core_bundle_location", coreBundleLocation);
            }
            if(libFile != null && libFile.exists()){
                bindServiceBundle.putString("lib_file_location", libFile.getAbsolutePath());
            }
            builder.PROCESS_TYPE = WEBVIEW_MULTI_PROCESS_NORMAL;
            builder.SANDBOXED_PRIVILEGED_SERVICES_NAME = "com.alipay.mobile.nebulamyweb.sdk_shell.service.export.MYWebViewPrivilegedService$Main_";
            builder.SANDBOXED_SERVICES_NAME = "com.alipay.mobile.nebulamyweb.sdk_shell.service.export.MYWebViewSandboxedService$Main_" ;
            builder.BIND_SERVICE_BUNDLE = bindServiceBundle;
            // Debug dev value "0" falls back to a single process and "2" selects isolated mode.
            // Both return after the service names and bundle are already set; other values keep
            // normal mode.
            if (Nebula.DEBUG) {
                String sRenderConfig = H5DevConfig.getStringConfig("mywebview_dev_render_setting", "1");
                // 0 退回单进程
                if ("0".equals(sRenderConfig)) {
                    builder.PROCESS_TYPE = WEBVIEW_MULTI_PROCESS_NONE;
                    sProcessMode = WEBVIEW_MULTI_PROCESS_NONE;
                    sProcessModeWhy = DEGRADE_DEV_RENDER_CONFIG_0;
                    return;
                } else if ("2".equals(sRenderConfig)) {
                    builder.PROCESS_TYPE = WEBVIEW_MULTI_PROCESS_ISOLATE;
                    sProcessMode = WEBVIEW_MULTI_PROCESS_ISOLATE;
                    sProcessModeWhy = ISOLATE_DEV_RENDER_CONFIG_2;
                    return;
                }
            }
            sProcessMode = WEBVIEW_MULTI_PROCESS_NORMAL;
            if(sProcessModeWhy == -1){
                sProcessModeWhy = MULTI_PROCESS_NORMAL;
            }
        } else {
            builder.PROCESS_TYPE = WEBVIEW_MULTI_PROCESS_NONE;
            sProcessMode = WEBVIEW_MULTI_PROCESS_NONE;
            sProcessModeWhy = DEGRADE_FOR_SYSTEM_TOO_LOW;
        }
    }

    /**
     * Cached once in sSupportAAB. It is true only when manifest meta-data "mpkernel_support_aab"
     * equals "yes", ignoring case. Any throwable, including a null metaData bundle, caches false,
     * so the lookup is never retried.
     */
    private static boolean supportAAB() {
        if (sSupportAAB == null) {
            try {
                Context context = ContextHolder.getContext();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Object supportAAB = appInfo.metaData.get("mpkernel_support_aab");
                String supportAABKey = supportAAB != null ? supportAAB.toString() : "";
                LoggerFactory.getTraceLogger().debug(LOGTAG, "[MPKernelAuthKey] supportAABKey = " + supportAABKey);
                sSupportAAB = "yes".equalsIgnoreCase(supportAABKey);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn("MpaasPropertiesUtil", "supportAABKey get fail", e);
                sSupportAAB = Boolean.FALSE;
            }
        }
        return sSupportAAB;
    }

    /**
     * Adds the manifest meta-data "MPKernelAuthKey" to ACTIVATION_CODES. An empty or missing value
     * adds nothing, and a failed lookup is logged and leaves the set unchanged. It must run before
     * the settings are loaded, since they take this set.
     */
    private static void readKernelAuthKey(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object authKey = appInfo.metaData.get("MPKernelAuthKey");
            String authKeyValue = authKey != null ? authKey.toString() : "";
            // 不在日志中输出 key 的明文
            LoggerFactory.getTraceLogger().debug(LOGTAG, "[MPKernelAuthKey] MPKernelAuthKey = "
                    + (TextUtils.isEmpty(authKeyValue) ? "" : "******"));
            if (!TextUtils.isEmpty(authKeyValue)) {
                ACTIVATION_CODES.add(authKeyValue);
            } else {
                LoggerFactory.getTraceLogger().warn(LOGTAG, "[MPKernelAuthKey] MPKernelAuthKey empty");
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("MpaasPropertiesUtil", "MPKernelAuthKey get fail", e);
        }
    }

    /**
     * Receives the SDK's no-responding and crash callbacks. Its configuration lives in static
     * fields, so every instance shares the values last loaded by loadRenderAnrConfig.
     */
    public static class MYWebCrashHandler implements ICrashHandler, OnNoRespondingListener {

        public static final String TAG = "MYCrashHandler";
        public static String recordTypes = "javascript";
        public static String monitorTypes = "javascript";
        public static String monitorStates = "";
        /**
         * Percentage, 0 to 100, of ANR reports sent through LogHelper. 100 sends all of them and 0
         * sends none.
         */
        public static int recordRandom = 100;
        /**
         * Delay in milliseconds before a pending render-process reset runs on the main thread.
         */
        public static long forceRenderResetTime = 1000L;
        public static boolean enableForceRenderReset = false;
        /**
         * True while a reset is scheduled, which blocks further ANRs from scheduling another. The
         * delayed runnable clears it.
         */
        public static boolean waitingForRenderReset = false;

        /**
         * Returns the value it stores, so it can be used inside an expression.
         */
        public static boolean setWaitingForRenderReset(boolean value) {
            waitingForRenderReset = value;
            return value;
        }

        /**
         * Feeds app foreground and background moves into RenderProcessMonitor, which the ANR
         * handler reads as foreground state and background time. Each call registers another
         * callback.
         */
        public static void registerFgBgWatcher() {
            ProcessFgBgWatcher.getInstance().registerCallback(new ProcessFgBgWatcher.FgBgCallback() {
                @Override
                public void onMoveToForeground(String activityName) {
                    H5Log.d(TAG, "application move to foreground");
                    RenderProcessMonitor.markResumed();
                }

                @Override
                public void onMoveToBackground(String activityName) {
                    H5Log.d(TAG, "application move to background");
                    RenderProcessMonitor.markPaused();
                }
            });
        }

        /**
         * Registers the foreground/background watcher, then loads "myweb_renderer_anr_config".
         * Each key falls back to its own default. With no config, only the reset switch and delay
         * are set (true, 1000 ms) and the sampling and type fields keep their current values. A
         * throwable partway through leaves the fields set so far.
         */
        public void loadRenderAnrConfig() {
            registerFgBgWatcher();
            try {
                JSONObject renderAnrConfig = MYWebConfigUtil.getConfigJSONObject("myweb_renderer_anr_config");
                if (renderAnrConfig != null) {
                    // The default "yes" means a config object without "forceRenderReset" still
                    // enables forced resets. Any value other than "yes" disables them.
                    enableForceRenderReset = "yes".equalsIgnoreCase(H5Utils.getString(renderAnrConfig, "forceRenderReset", "yes"));
                    forceRenderResetTime = H5Utils.getInt(renderAnrConfig, "forceRenderResetTime", 1000);
                    recordRandom = H5Utils.getInt(renderAnrConfig, "recordRandom", 100);
                    recordTypes = H5Utils.getString(renderAnrConfig, "recordTypes", "javascript");
                    monitorTypes = H5Utils.getString(renderAnrConfig, "monitorTypes", "javascript");
                    monitorStates = H5Utils.getString(renderAnrConfig, "monitorStates", "");
                    H5Log.d(TAG, "renderAnrConfig: sEnableForceRenderReset = " + enableForceRenderReset +
                            ", sForceRenderResetTime = " + forceRenderResetTime +
                            ", sRecordAnrRandom = " + recordRandom +
                            ", sRecordAnrType = " + recordTypes +
                            ", sMonitorAnrType = " + monitorTypes +
                            ", sMonitorAnrState = " + monitorStates);
                } else {
                    enableForceRenderReset = true;
                    forceRenderResetTime = 1000L;
                    H5Log.d(TAG, "renderAnrConfig is empty: " + enableForceRenderReset + " " + forceRenderResetTime);
                }
            } catch (Throwable e) {
                H5Log.e(TAG, " process anr config error : " + e.getMessage());
            }
        }

        /**
         * Turns an SDK no-responding report into an error log line and a sampled report. For
         * renderer-thread ANRs it can also schedule a render-process reset and passes state
         * changes to RenderProcessMonitor. Any throwable is caught and logged, and a null map is
         * ignored.
         */
        @Override
        public void onNoResponding(Map<String, Object> msgBundle) {
            if(msgBundle == null){
                return;
            }
            try {
                ParamReader reader = new ParamReader(msgBundle);

                // Missing integer values read as -1.
                final int pid = reader.getInt("pid", -1);
                final String threadName = reader.getString("threadName");
                final String state = reader.getString("state");
                final String url = reader.getString("url");
                final int secondaryId = reader.getInt("", -1);
                final String type = reader.getString("type");
                final String taskInfo = reader.getString("taskInfo");
                final String elapseInMs = reader.getString("elapseInMs");
                final String stack = reader.getString("stack");

                final StringBuilder sj = new StringBuilder();

                sj.append("ThreadWatchdog ANR detected").append(". ");

                sj.append("pid: ").append(pid).append(", ");
                sj.append("").append(secondaryId).append(", ");
                sj.append("threadName: ").append(threadName).append(", ");
                sj.append("type: ").append(type).append(", ");
                sj.append("url: ").append(url).append(", ");
                sj.append("taskInfo: ").append(taskInfo).append(", ");
                sj.append("elapseInMs: ").append(elapseInMs).append(", ");
                sj.append("state: ").append(state).append(", ");

                sj.append("stack: ").append(stack);

                final Map<String, Object> stackMap = new HashMap<>();
                stackMap.put("", stack);

                final Map<String, Object> bundle = new HashMap<>();
                // Stores whether the reporting pid is this process, not the pid number.
                bundle.put("pid", pid == android.os.Process.myPid());
                bundle.put("state", state);
                // With no URL in the report, the last committed URL from WebViewManager2 is used.
                bundle.put("url", TextUtils.isEmpty(url) ? WebViewManager2.getInstance().getLastCommittedUrl() : url);
                bundle.put("type", type);
                bundle.put("elapseInMs", elapseInMs);
                bundle.put("", threadName);
                bundle.put("stillCount", 0);
                bundle.put("waitingForRenderReset", waitingForRenderReset);
                bundle.put("enableForceRenderReset", enableForceRenderReset);
                bundle.put("appForeground", RenderProcessMonitor.foreground);


                boolean ramdomResult = (Math.random() * 100) < recordRandom;

                // On a resume report, the time since renderStartTime is added when the SDK
                // supplied no resumeInMs. For example, a start at 10000 and now at 12500 give
                // 2500. Background time is always added, then the monitor's timers are reset for
                // the next episode.
                if ("resume".equalsIgnoreCase(state)) {
                    String renderResumeInMs = reader.getString("resumeInMs");
                    if (TextUtils.isEmpty(renderResumeInMs)) {
                        long renderAnrResumeElapse = System.currentTimeMillis() - RenderProcessMonitor.renderStartTime;
                        sj.append(", ").append("renderAnrResumeElapse: ").append(renderAnrResumeElapse);
                        bundle.put("renderAnrResumeElapse", renderAnrResumeElapse);
                    } else {
                        sj.append(", ").append("renderResumeInMs: ").append(renderResumeInMs);
                        bundle.put("renderResumeInMs", renderResumeInMs);
                    }
                    long renderAnrBgTime = RenderProcessMonitor.getAnrBackgroundTime();
                    sj.append(", ").append("renderAnrBgTime: ").append(renderAnrBgTime);
                    bundle.put("renderAnrBgTime", renderAnrBgTime);
                    RenderProcessMonitor.resetTimers();
                }
                // Only the two renderer thread names count as a render ANR, compared ignoring
                // case.
                boolean render_anr = "CrRendererMain".equalsIgnoreCase(threadName) || "Chrome_InProcRendererThread".equalsIgnoreCase(threadName);
                H5Log.d(TAG, "ThreadWatchdog ANR detected, check if render resumed after " + forceRenderResetTime + " "
                        + render_anr + " " + waitingForRenderReset + " " + enableForceRenderReset + " " + RenderProcessMonitor.foreground);
                // A reset is scheduled only if every condition holds: a matching state, a renderer
                // thread, no reset already pending, forced reset enabled, and the app in the
                // foreground.
                if("".equalsIgnoreCase(state) && render_anr
                        && !waitingForRenderReset && enableForceRenderReset && RenderProcessMonitor.foreground){
                    H5Log.d(TAG, "ThreadWatchdog ANR detected, check if render resumed after " + forceRenderResetTime);
                    // Set before posting, so further ANRs during the delay do not schedule another
                    // reset. renderStartTime is stamped so a later resume report can measure
                    // elapsed time.
                    waitingForRenderReset = true;
                    RenderProcessMonitor.renderStartTime = System.currentTimeMillis();
                    ExecutorUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Runs forceRenderResetTime ms later. It clears the pending flag
                            // first, then resets the render process with 1 when no background time
                            // has built up and 0 otherwise.
                            setWaitingForRenderReset(false);
                            boolean recover = RenderProcessMonitor.getAnrBackgroundTime() == 0;
                            RenderProcessMonitor.resetRenderProcess(recover ? 1 : 0);
                        }
                    }, forceRenderResetTime);
                }
                H5Log.e(TAG, sj.toString());
                if (ramdomResult) {
                    LogHelper.logThreadAnr(bundle, stackMap);
                }
                if (threadName.equalsIgnoreCase("Chrome_InProcRendererThread")
                        || threadName.equalsIgnoreCase("CrRendererMain")) {
                    // Renderer-thread reports of any state are passed to RenderProcessMonitor with
                    // the pid and secondary id, whether or not a reset was scheduled.
                    RenderProcessMonitor.changeRenderState(pid, secondaryId, state, url);
                    H5Log.d(TAG,"kill render process id : " + pid + " main processId : " + android.os.Process.myPid());
                }
            } catch (Throwable e) {
                H5Log.e(TAG,"get MYWeb thread anr error: " + e.getMessage());
            }
        }


        @Override
        public void onRenderAnrAlarm(Map<String, Object> alarmMap) {
            StringBuilder sj = new StringBuilder();
            if (alarmMap != null) {
                for (String key : alarmMap.keySet()) {
                    sj.append(key).append("=").append(alarmMap.get(key)).append(",");
                }
            }
            H5Log.d(TAG, "MYWeb onRenderAnrAlarm: " + sj.toString());

        }

        @Override
        public void onTraceNativeCrash(String s, String s2) {
            LoggerFactory.getLogContext();
            Thread.currentThread().getName();
            String message = "handleNativeCrashByAppendDirectly: " + "";
            LoggerFactory.getTraceLogger().error(TAG, message);
            LoggingUtil.reflectErrorLog(message, false);
        }


    }

    /**
     * Routes SDK trace events. Code 0 (main pak load failed) requests a forced unzip on the next
     * init and marks degrade, and codes 1 to 3 are passed to MYWebStatesHandler. Every code is
     * logged to the tech log with the config bundle and SDK versions.
     */
    public static class TraceEventHandler implements OnTraceEventListener {
        @Override
        public void onTraceEvent(int code, String message) {
            H5Log.w(LOGTAG, "MYTraceEvenHandler code " + code + ", message " + message);
            if (code == 0) {
                H5Log.d(LOGTAG, "Android webview main pak load failed, mark MYWeb degrade");
                // 开始强制解压
                markForceUnzipInit();
                MYWebViewSwitch.markDegrade();
            } else if (code == 1) {
                MYWebStatesHandler.onEventHandler(code, message);
                MYWebStatesHandler.onEventHandler(code, message);
                MYWebStatesHandler.onEventHandler(code, message);
            } else if (code == 2) {
                MYWebStatesHandler.onEventHandler(code, message);
                MYWebStatesHandler.onEventHandler(code, message);
            } else if (code == 3) {
                MYWebStatesHandler.onEventHandler(code, message);
            }
            H5LogData h5LogData = H5LogData.seedId("")
                    .param3()
                    .add("eventCode", code)
                    .add("message", message)
                    .add("configBundleVersion", BundleConfig.getConfigBundleVersion())
                    .add("webViewVersion", SdkVersionConstants.PRODUCT_VERSION);
            H5LogUtil.logNebulaTech(h5LogData);
        }

        @Override
        public void onTraceEvent(int i, Map<String, String> map) {
            H5Log.w(LOGTAG, "MYTraceEvenHandler code " + i);

        }

        @Override
        public void OnWebviewMessageChannel(int i, long l, String s) {

        }
    }

    /**
     * Reflects the manager's inited flag, which initInternal sets before loading. It is therefore
     * true during loading and after a failed load; getInitResult reports success.
     */
    public static boolean isInited() {
        return MYWebViewManager.isInited();
    }

    /**
     * Under its own lock, resolves and caches the path of a symlink to the web-view library in a
     * versioned dir next to a libjsi symlink. Only a non-null result is cached, so a failed
     * attempt is tried again on the next call. If the ICU asset is missing, it runs init once and
     * gives up while the asset is still missing.
     */
    public static String getJsiEngineSoPath() {
        synchronized (JSI_ENGINE_SO_PATH_LOCK) {
            if (sJsiEngineSoPath == null) {
                final Context context = ContextHolder.getContext();
                if (!isIcuFileExist()){
                    MYWebViewInit.init(context);
                    if (!isIcuFileExist()){
                        // sJsiEngineSoPath is still null here, so this returns null.
                        return sJsiEngineSoPath;
                    }
                }
                File jsiSoParent = new File(context.getFilesDir(), "");
                // The 32-bit case uses the armeabi-v7a subdirectory under the product-version dir.
                String bit = ClassLoaderPatcher.is64Bit() ? "" : "armeabi-v7a";
                File realVersionedSoDir = new File(jsiSoParent, SdkVersionConstants.PRODUCT_VERSION + "/" + bit);
                File libJsiLinkPath = new File(realVersionedSoDir, "libjsi.so");
                File libWebViewUCPath = new File(realVersionedSoDir, "");
                LoggerFactory.getTraceLogger().warn(LOGTAG, "getJsiEngineSoPath libJsiLinkPath: " + libJsiLinkPath +
                        " libWebViewUCPath: " + libWebViewUCPath);
                // Both links must exist to reuse them. With only one present, the whole parent dir
                // is deleted and both are rebuilt.
                if (libJsiLinkPath.exists() && libWebViewUCPath.exists()) {
                    try {
                        LoggerFactory.getTraceLogger().info(LOGTAG, "getJsiEngineSoPath exist, linked target: " + libWebViewUCPath.getCanonicalPath());
                    } catch (Throwable ignore) {
                    }
                    sJsiEngineSoPath = libWebViewUCPath.getAbsolutePath();
                } else {
                    LoggerFactory.getTraceLogger().warn(LOGTAG, "getJsiEngineSoPath not exist, need create. delete jsi soParentDir: " + jsiSoParent);
                    // Deleting the parent also removes links left in other version dirs before new
                    // links are made.
                    H5FileUtil.delete(jsiSoParent);
                    File appSoDir = new File(context.getFilesDir().getParent(), "app_plugins_lib");
                    // The result only decides whether to try the plugins dir next. Either call
                    // creates the libjsi link as a side effect.
                    String zipPath = findAndCreateJsiSymlink(context.getApplicationInfo().nativeLibraryDir,
                            SdkVersionConstants.VERSIONED_JSI_SO_NAME, null, libJsiLinkPath);
                    if (TextUtils.isEmpty(zipPath)) {
                        findAndCreateJsiSymlink(appSoDir.getAbsolutePath(),
                                SdkVersionConstants.VERSIONED_JSI_SO_NAME, null, libJsiLinkPath);
                    }
                    String targetSoName = isMYWebComponentBuild() ? ""
                            : SdkVersionConstants.VERSIONED_ALIPAY_WEBVIEW_SO_NAME;
                    
                    String nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
                    // System.mapLibraryName adds the platform prefix and suffix; on Android "foo"
                    // becomes "libfoo.so".
                    String mappedSoName = System.mapLibraryName(targetSoName);
                    File directSoPath = new File(nativeLibDir, mappedSoName);
                    
                    LoggerFactory.getTraceLogger().debug(LOGTAG, "Trying to find SO directly: " + directSoPath.getAbsolutePath() + ", exists: " + directSoPath.exists());
                    
                    // If the mapped library is in the native dir, it is linked directly.
                    // findAndCreateJsiSymlink may still pick the class loader's findLibrary path
                    // over this file.
                    if (directSoPath.exists()) {
                        sJsiEngineSoPath = findAndCreateJsiSymlink(nativeLibDir,
                                targetSoName, null, libWebViewUCPath);
                        LoggerFactory.getTraceLogger().debug(LOGTAG, "Created symlink from direct SO: " + sJsiEngineSoPath);
                    } else {
                        // Otherwise the library is decompressed from the 7z archive for this
                        // product version. A null or missing result leaves the path null, to be
                        // retried on the next call.
                        File decompressedSoFile = MYWebSevenZipUtil.decompressSevenZLibrary(context,
                                System.mapLibraryName(SdkVersionConstants.VERSIONED_ALIPAY_WEBVIEW_SO_NAME),
                                SdkVersionConstants.PRODUCT_VERSION);
                        
                        if (decompressedSoFile != null && decompressedSoFile.exists()) {
                            LoggerFactory.getTraceLogger().debug(LOGTAG, "create symLink for 7z extracted file: " + decompressedSoFile.getAbsolutePath());
                            // createSymLink takes the link path first and the existing file
                            // second.
                            boolean result = MYWebViewInit.createSymLink(libWebViewUCPath.getAbsolutePath(),
                                    decompressedSoFile.getAbsolutePath());
                            
                            // Both the call's result and the link's existence are checked.
                            // File.exists follows the link, so a link to a missing file counts as
                            // a failure.
                            if (result && libWebViewUCPath.exists()) {
                                sJsiEngineSoPath = libWebViewUCPath.getAbsolutePath();
                                LoggerFactory.getTraceLogger().debug(LOGTAG, "Success created symlink: " + sJsiEngineSoPath);
                            } else {
                                LoggerFactory.getTraceLogger().warn(LOGTAG, "Failed to create symlink, createResult =" + result);
                            }
                        }
                    }
                }

            }
            String jsEngineSoPath = sJsiEngineSoPath;
            LoggerFactory.getTraceLogger().warn(LOGTAG, "getJsiEngineSoPath done  jsEngineSoPath: " + jsEngineSoPath);
            return jsEngineSoPath;
        }
    }

    /**
     * Returns the library file to load, which may not exist; initInternal checks for that. On
     * debuggable builds with the local dir present, it returns that directory itself instead of a
     * library file.
     */
    public static File getLibFile(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // Writes sIsDebugger as a side effect, which findAndCreateJsiSymlink relies on for local
        // copies.
        sIsDebugger = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // 资源文件
        if (sIsDebugger) {
            String soDir = LOCAL_LIB_PATH;
            File customSoDirPath = new File(soDir + "");
            // Without the storage permission it only shows a toast and falls through to the normal
            // lookup, because that branch has no return.
            if (customSoDirPath.exists() && ContextCompat.checkSelfPermission(context,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ExecutorUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "please grant read and write right if " +
                                "use local so", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (customSoDirPath.exists()) {
                ExecutorUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "load MYWeb so from sdcard", Toast.LENGTH_SHORT).show();
                    }
                });
                File customSoPath = new File(soDir, "libalipaywebview.so");
                File customJsiSoPath = new File(soDir, "libjsi.so");
                if (customSoPath.exists()) {
                    // The two lists are paired by index, as copyLibrary requires. The jsi pair is
                    // added only when its source exists.
                    List<File> srcList = new ArrayList<>();
                    List<File> targetList = new ArrayList<>();
                    srcList.add(customSoPath);
                    File soParent = new File(context.getFilesDir(), "");
                    if (!soParent.exists()) {
                        H5FileUtil.mkdirs(soParent.getAbsolutePath(), false);
                    }
                    File soTarget = new File(soParent, "libalipaywebview.so");
                    targetList.add(soTarget);
                    if (customJsiSoPath.exists()) {
                        srcList.add(customJsiSoPath);
                        File targetJsiSo = new File(soParent, "libjsi.so");
                        targetList.add(targetJsiSo);
                    }
                    try {
                        copyLibrary(srcList, targetList);
                        // Only after a copy that did not throw is the local library path
                        // registered and sLocalSoDir set.
                        ClassLoaderPatcher.useLocalSo(soTarget.getAbsolutePath());
                        sLocalSoDir = soParent.getAbsolutePath();
                    } catch (Throwable e) {
                        LoggerFactory.getTraceLogger().error(LOGTAG, "catch exception", e);
                    }
                }
                H5Log.d(LOGTAG, "load MYWeb so from " + soDir);
                return customSoDirPath;
            }
        }

        String soBundleName = "" + SdkVersionConstants.PRODUCT_VERSION + "";

        File libFile = new File(appInfo.nativeLibraryDir, soBundleName);
        if (!libFile.exists()) {
            // In an AAB install the library is not in the native dir, so the bundle file is
            // extracted from the APK splits. Only when that succeeds are the two versioned
            // libraries extracted too, and their results are ignored.
            if (supportAAB()){
                libFile = copySoToTargetDir(appInfo, soBundleName, context);
                if (libFile != null && libFile.exists()){
                    copySoToTargetDir(appInfo, "lib" + SdkVersionConstants.VERSIONED_ALIPAY_WEBVIEW_SO_NAME + "", context);
                    copySoToTargetDir(appInfo, "lib" + SdkVersionConstants.VERSIONED_JSI_SO_NAME + "", context);
                }
            }
            // The last fallback is a path under app_plugins_lib that may not exist.
            if (libFile == null || !libFile.exists()) {
                File appSoDir = new File(context.getFilesDir().getParent(), "app_plugins_lib");
                libFile = new File(appSoDir, soBundleName);
            }
        }
        return libFile;
    }
    /**
     * Instantiates, through its no-arg constructor, the SDKInstalledState class named in manifest
     * meta-data, and asks it whether the SDK is installed. The instance is cached once created.
     * Missing meta-data or any failure leaves it null, which is treated as installed and tried
     * again on the next call.
     */
    private static boolean checkSDKInstallState(Context context){
        if (sSdkInstalledState == null){
            try{
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey("")) {
                    Class clazz = Class.forName(appInfo.metaData.getString(""));
                    LoggerFactory.getTraceLogger().debug(LOGTAG, "got Manifest class from metaData: " + clazz);
                    sSdkInstalledState = (SDKInstalledState)clazz.newInstance();
                }
            }catch(Throwable e){
                LoggerFactory.getTraceLogger().debug(LOGTAG, "getStringValueFromMetaData!" + Log.getStackTraceString(e));
            }
        }
        return sSdkInstalledState != null ? sSdkInstalledState.isInstalled() : true;
    }

    /**
     * Reads the flag reflectively, so a missing field or a non-boolean value yields false.
     */
    private static boolean isMYWebComponentBuild(){
        try{
            Field field = BuildFlags.class.getField("MYWEB_COMPONENT_BUILD");
            return (boolean)field.get(null);
        }catch (Throwable e){
            return false;
        }
    }

    //通知 SDK 进行内存回收
    public static void onSavedMemory(){
        MYWebView.releaseMemory();
    }

    /**
     * Runs the load at most once per process under the class lock; later calls return the recorded
     * result. When the SDK reports it is not installed, it returns false without marking inited,
     * so a later call tries again. Main-process state (fail count, force-unzip flag) is read
     * before loading, and the force flag is cleared at once so it applies to this attempt only.
     */
    private static boolean initInternal(Context context) {
        synchronized (MYWebViewInit.class) {
            if (!MYWebViewManager.isInited()) {

                if (!checkSDKInstallState(context)){
                    LoggerFactory.getTraceLogger().debug(LOGTAG, "not ready to inited, sdk not installed");
                    return false;
                }
                SharedPreferences initSp = context.getSharedPreferences(MYWEB_SP_NAME, 0);
                boolean mainProcess = H5Utils.isMainProcess();
                int initFailCount = 0;
                boolean forceUnzip = false;
                if (mainProcess) {
                    initFailCount = initSp.getInt(CONTINUOUS_INIT_FAIL_COUNT, 0);
                    forceUnzip = initSp.getBoolean(FORCE_UNZIP_INIT, false);
                    if (forceUnzip) {
                        initSp.edit().putBoolean(FORCE_UNZIP_INIT, false).apply();
                    }
                }

                // Marked before loading, so a failed load is not retried; later calls and
                // createWebViewInternal see inited and read the recorded result.
                MYWebViewManager.markInited();
                LoggerFactory.getTraceLogger().warn(LOGTAG, "init triggered",
                        new RuntimeException("Just Print!!!"));
                long start = SystemClock.elapsedRealtime();
                MYWebViewSdkLoader sdkLoader = new MYWebViewSdkLoader(context.getApplicationContext());
                boolean libFileState = false;
                boolean preUnzipComplete = false;
                try {
                    // Any throwable from here on is recorded as an MYWebViewInitException with
                    // code -1, and the process is marked degraded.
                    File libFile = getLibFile(context);
                    // A missing library records failure without setting sInitException, so the
                    // reported message becomes "File Not Exist".
                    if (!libFile.exists()) {
                        H5Log.d(LOGTAG, "libFile not exist!" + libFile);
                        libFileState = false;
                        MYWebViewManager.setInitResult(false);
                        MYWebViewSwitch.markDegrade();
                    } else {
                        H5Log.d(LOGTAG, "init mywebview with libFile:" + libFile);
                        libFileState = true;
                        // 解析 kernel key
                        readKernelAuthKey(context);
                        MYWebViewSetupSettings setupSettings = 
                            MYWebViewInit.createSetupSettings(true, forceUnzip, libFile);
                        // Read after createSetupSettings, which refreshes sPreUnzipEnalbed from
                        // config. The existing pre-unzip is used only when the unzip is not
                        // forced.
                        final boolean preUnzipEnalbed = sPreUnzipEnalbed;
                        if (preUnzipEnalbed && !forceUnzip) {
                            // 检查预解压文件是否已经存在
                            preUnzipComplete = MYWebPreUnzipUtil.tryUsePreUnzipFile(context);
                        }
                        H5Log.d(LOGTAG, "" + forceUnzip + "" + sPreUnzipEnalbed + "" + preUnzipComplete);
                        // Routes the SDK's own log calls to H5Log, with verbose and info sent to
                        // debug and wtf to warn. isLoggable always returns true.
                        MYWebViewLog.setProxy(new MYWebViewLog.Proxy() {
                            @Override
                            public void d(String tag, String msg, Throwable e) {
                                H5Log.d(tag, msg);
                            }

                            @Override
                            public void v(String tag, String msg, Throwable e) {
                                H5Log.d(tag, msg);
                            }

                            @Override
                            public void i(String tag, String msg, Throwable e) {
                                H5Log.d(tag, msg);
                            }

                            @Override
                            public void w(String tag, String msg, Throwable e) {
                                H5Log.w(tag, msg, e);
                            }

                            @Override
                            public void wtf(String tag, String msg, Throwable e) {
                                H5Log.w(tag, msg, e);
                            }

                            @Override
                            public void e(String tag, String msg, Throwable e) {
                                H5Log.e(tag, msg, e);
                            }

                            @Override
                            public boolean isLoggable(String tag, int level) {
                                return true;
                            }
                        });
                        // Lets the SDK read config values through MYWebConfigUtil.
                        ConfigService.setProxy(new ConfigService.Proxy() {
                            @Override
                            public String getConfig(String key, String defValue) {
                                return MYWebConfigUtil.getConfig(key, defValue);
                            }

                            @Override
                            public boolean getConfigBoolean(String key, boolean defValue) {
                                return MYWebConfigUtil.getConfigBoolean(key, defValue);
                            }
                        });
                        // onLoadDone records success, and onException records the exception,
                        // failure and degrade. onUnzipDone records the time from start in
                        // sUnzipCost for the init log.
                        sdkLoader.load(libFile, setupSettings, new MYWebViewSdkLoader.LoadCallback() {
                            @Override
                            public void onLoadDone() {
                                // The wait-UI config is read on the first successful load and
                                // cached. When true, building the user agent is timed between two
                                // PerfMark points.
                                if (sInitWaitUIStatus == null) {
                                    sInitWaitUIStatus = MYWebConfigUtil.getConfigBoolean("", false);
                                }
                                if (Boolean.TRUE.equals(sInitWaitUIStatus)) {
                                    PerfMark.WAIT_UI_BEFORE.markNow();
                                    String userAgent = MYWebConfigUtil.getMYWebUserAgent(context, true);
                                    PerfMark.WAIT_UI_AFTER.markNow();
                                    H5Log.d(LOGTAG, "userAgent: " + userAgent);
                                }

                                MYWebViewManager.setInitResult(true);
                                H5Log.w(LOGTAG, "onLoadDone!");
                            }

                            @Override
                            public void onException(MYWebViewInitException e) {
                                H5Log.w(LOGTAG, "init error with MYWebViewInitException!", e);
                                sInitException = e;
                                MYWebViewManager.setInitResult(false);
                                MYWebViewSwitch.markDegrade();
                            }

                            @Override
                            public void onUnzipDone(File installDir, File unzipDir) {
                                H5Log.w(LOGTAG, "" + installDir);
                                sUnzipCost = SystemClock.elapsedRealtime() - start;
                            }
                        });
                        CrashBridge.addCrashHeadInfo("", SdkVersionConstants.PRODUCT_VERSION);
                        CrashBridge.addCrashHeadInfo("", "");
                        // The process mode and reason set by setupRenderProcess during
                        // createSetupSettings go into crash report headers.
                        CrashBridge.addCrashHeadInfo("", String.valueOf(sProcessMode));
                        CrashBridge.addCrashHeadInfo("mywebview_process_mode_why", String.valueOf(sProcessModeWhy));
                    }
                } catch (Throwable e) {
                    H5Log.w(LOGTAG, "init error with other Exception!", e);
                    sInitException = new MYWebViewInitException(-1, e.getMessage(), e);
                    MYWebViewManager.setInitResult(false);
                    MYWebViewSwitch.markDegrade();
                } finally {
                    // Counted down whether loading succeeded or threw, so threads waiting in
                    // createWebViewInternal are released.
                    sCountDownLatch.countDown();
                    long end = SystemClock.elapsedRealtime();
                    boolean unzip = sdkLoader.isUnzipDir();
                    if (unzip) {
                        setInitScenarioUnzip();
                    }
                    long cost = end - start;
                    H5Log.d(LOGTAG, "MYWebView init cost: " + cost + "");
                    H5LogData h5LogData = H5LogData.seedId("")
                            .param1()
                            .add("sdk_version", SdkVersionConstants.PRODUCT_VERSION)
                            .add("cost", cost)
                            .add("", unzip)
                            .add("", preUnzipComplete)
                            .add("", MYWebPreUnzipUtil.sTryUsePreUnzipCost)
                            .add("mainProcess", mainProcess)
                            .add("", sUnzipCost)
                            .add("diffBundle", MYWebBundleUtil.isTestMode())
                            .add("mainProcess", mainProcess)
                            .add("localVersion", MYWebViewManager.getInstalledVersion())
                            .add("configVersion", BundleConfig.getConfigBundleVersion())
                            .add("success", MYWebViewManager.isInitSuccess() ? "1" : "0");

                    // On failure, the stack and code come from sInitException when present. The
                    // message is the filtered exception message, or "File Not Exist" when the
                    // library was missing.
                    if (!MYWebViewManager.isInitSuccess()) {
                        String errorStack = sInitException != null ? Log.getStackTraceString(sInitException) : "";
                        int errorCode = sInitException != null ? sInitException.getCode() : 0;

                        //过滤可忽略异常
                        String errorMessage = sInitException != null ? getRealErrorMessage(sInitException.getMessage(), errorStack) :
                                (!libFileState ? "File Not Exist" : "");

                        // The fail counter changes only in the main process when the app's uid
                        // equals this process's uid.
                        boolean isPrimary = context.getApplicationInfo().uid == android.os.Process.myUid();
                        if (mainProcess && isPrimary) {
                            // Pre-increment means the stored and reported count is the new total:
                            // a stored 2 is written as 3 and 3 is passed to handleInitException.
                            initSp.edit()
                                    .putInt(CONTINUOUS_INIT_FAIL_COUNT, ++initFailCount)
                                    .apply();
                            MYWebBundleUtil.handleInitException(errorMessage, preUnzipComplete, initFailCount);
                        }
                        h5LogData.param3()
                                .add("initFailCount", initFailCount)
                                .add("isPrimaryUser", isPrimary)
                                .add("errc", errorCode)
                                .add("message", errorMessage);
                        h5LogData.param4()
                                .add("stack", errorStack);
                    } else if (mainProcess && initFailCount != 0) {
                        initSp.edit().putInt(CONTINUOUS_INIT_FAIL_COUNT, 0).apply();
                    }

                    if (MYWebViewManager.isInitSuccess() && mainProcess) {
                        // Deleting old 7z files is moved to an executor when init ran on the main
                        // thread.
                        boolean mainThread = Looper.getMainLooper() == Looper.myLooper();
                        if (mainThread) {
                            H5Utils.getExecutor("").execute(new Runnable() {
                                @Override
                                public void run() {
                                    MYWebSevenZipUtil.deleteOldFiles(context);
                                }
                            });
                        } else {
                            MYWebSevenZipUtil.deleteOldFiles(context);
                        }
                    }

                    final boolean success = MYWebViewManager.isInitSuccess();
                    // A web view is pre-created only after success, in multi-process mode, when
                    // the single kernel is allowed.
                    if (success && isMultiProcess() && MYWebViewSwitch.isSingleKernelAllowed()) {
                        MYWebView.preCreateWebView(5000);
                    }
                    H5LogUtil.logNebulaTech(h5LogData);
                    LoggerFactory.getTraceLogger().debug(LOGTAG, "init done, result: " + MYWebViewManager.isInitSuccess() + "" + unzip);
                    DumpFilesManager.cleanupDumpFiles(context);
                }
                return MYWebViewManager.isInitSuccess();
            }

            LoggerFactory.getTraceLogger().debug(LOGTAG, "init but already inited, result: " + MYWebViewManager.isInitSuccess());
            return MYWebViewManager.isInitSuccess();
        }

    }

    /**
     * Puts the base APK first, then the split APKs; for a base and two splits it returns three
     * paths.
     */
    private static String[] getAllApkPaths(ApplicationInfo packageInfo) {
        if (packageInfo.splitSourceDirs == null) {
            return new String[]{packageInfo.sourceDir};
        }

        String[] apkPaths = new String[packageInfo.splitSourceDirs.length + 1];
        apkPaths[0] = packageInfo.sourceDir;
        System.arraycopy(packageInfo.splitSourceDirs, 0, apkPaths, 1, packageInfo.splitSourceDirs.length);

        return apkPaths;
    }

    /**
     * Looks for the entry "lib/<abi>/<name>" in each APK in order and extracts the first match
     * into app_plugins_lib. It returns null when the dir cannot be made, no APK has the entry, or
     * anything throws.
     */
    public static File copySoToTargetDir(ApplicationInfo packageInfo, String soDirPrefix, Context context) {
        try {
            String[] apkPaths = getAllApkPaths(packageInfo);
            if (apkPaths == null) {
                return null;
            }
            String bit =  "";
            if (ClassLoaderPatcher.is64Bit()) {
                bit =  "";
            }
            String targetPath = new File(context.getFilesDir().getParent(), "app_plugins_lib").getAbsolutePath();
            File targetDir = new File(targetPath);
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                H5Log.d(LOGTAG, "Failed to create target directory: " + targetPath);
                return null;
            }

            for (String apkPath : apkPaths) {
                File soFile = extractSoFromApk(apkPath,  "lib/" + bit + "/" + soDirPrefix, targetPath);
                if (soFile != null) {
                    return soFile;
                }
            }
        } catch (Throwable e) {
            H5Log.w(LOGTAG, "copySoTargetDir failed", e);
        }

        return null;
    }

    
    /**
     * Copies one zip entry into targetDir, named after the entry's last path part and overwriting
     * any existing file. It returns null when the entry is missing or an IOException occurs. Other
     * throwables reach the caller's catch. All three resources are closed in finally, the output
     * first.
     */
    private static File extractSoFromApk(String apkPath, String entryName, String targetDir) {
        H5Log.w(LOGTAG, "extractSoFromApk: " +  apkPath + " " + entryName + " " + targetDir);
        ZipFile zipFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            zipFile = new ZipFile(apkPath);
            ZipEntry zipEntry = zipFile.getEntry(entryName);
            if (zipEntry == null) {
                return null;
            }

            File targetFile = new File(targetDir, new File(entryName).getName());
            inputStream = zipFile.getInputStream(zipEntry);
            outputStream = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the entry, which ends the loop; with a non-empty
            // buffer it never returns 0 before that.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            H5Log.w(LOGTAG, "SO copied to: " + targetFile.getAbsolutePath());
            return targetFile;
        } catch (IOException e) {
            H5Log.w(LOGTAG, "Failed to extract SO from APK: " + apkPath, e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    H5Log.w(LOGTAG, "Failed to close OutputStream", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    H5Log.w(LOGTAG, "Failed to close InputStream", e);
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    H5Log.w(LOGTAG, "Failed to close ZipFile", e);
                }
            }
        }
        return null;
    }

    /**
     * Public entry point. Repeated calls return the first attempt's result without reloading,
     * except while the SDK reports it is not installed.
     */
    public static boolean init(Context context) {
        return MYWebViewInit.initInternal(context);
    }

    /**
     * Set by onException or by the catch in initInternal, and read in the finally block to report
     * failure. No code in this class clears it.
     */
    private static MYWebViewInitException sInitException = null;

    /**
     * With enableCrashHandler false, only the log proxy and verbose flag are set. Otherwise it
     * also builds the full settings and, as side effects, sets sProcessMode, sProcessModeWhy,
     * sPreUnzipEnalbed and sConfigMYRenderMode. It also resets MYWebStatesHandler, registers a
     * foreground watcher, and may install a LifecycleProvider.
     */
    public static MYWebViewSetupSettings createSetupSettings(boolean enableCrashHandler, boolean forceUnzip,
                                                             File libFile) {
        MYWebViewSetupSettings set = new MYWebViewSetupSettings();
        // Maps wtf and e to error, and passes the Throwable only when non-null. isLoggable defers
        // to android.util.Log.
        set.LOG_PROXY = new MYWebViewLog.Proxy() {
            @Override
            public void d(String tag, String msg, Throwable e) {
                LoggerFactory.getTraceLogger().debug(tag, msg);
            }

            @Override
            public void v(String tag, String msg, Throwable e) {
                LoggerFactory.getTraceLogger().verbose(tag, msg);
            }

            @Override
            public void i(String tag, String msg, Throwable e) {
                LoggerFactory.getTraceLogger().info(tag, msg);
            }

            @Override
            public void w(String tag, String msg, Throwable e) {
                if (e == null) {
                    LoggerFactory.getTraceLogger().warn(tag, msg);
                } else {
                    LoggerFactory.getTraceLogger().warn(tag, msg, e);
                }
            }

            @Override
            public void wtf(String tag, String msg, Throwable e) {
                if (e == null) {
                    LoggerFactory.getTraceLogger().error(tag, msg);
                } else {
                    LoggerFactory.getTraceLogger().error(tag, msg, e);
                }
            }

            @Override
            public void e(String tag, String msg, Throwable e) {
                if (e == null) {
                    LoggerFactory.getTraceLogger().error(tag, msg);
                } else {
                    LoggerFactory.getTraceLogger().error(tag, msg, e);
                }
            }

            @Override
            public boolean isLoggable(String tag, int level) {
                return Log.isLoggable(tag, level);
            }
        };
        set.LOG_VERBOSE = true;
        if (enableCrashHandler) {
            Set<String> enabledFeatures = new HashSet<>();
            Set<String> disableFeatures = new HashSet<>();
            set.XRIVER_SUPPORT = true;
            MYWebCrashHandler crashHandler = new MYWebCrashHandler();
            crashHandler.loadRenderAnrConfig();
            set.CRASH_HANDLER = crashHandler;
            set.ON_NO_RESPONDING_LISTENER = crashHandler;
            MYWebStatesHandler.reset();
            set.TRACE_EVENT_LISTENER = new TraceEventHandler();
            set.ACTIVATION_CODE = ACTIVATION_CODES;
            set.APPLICATION = LauncherApplicationAgent.getInstance().getApplicationContext();
            set.FORCE_UNZIP_SO = forceUnzip;
            // 调试
            if (TextUtils.equals(SdkVersionConstants.PRODUCT_VERSION, "9.9.9.9") && H5Utils.isMainProcess()) {
                set.FORCE_UNZIP_SO = true;
                LoggerFactory.getTraceLogger().debug(LOGTAG, "FORCE_UNZIP because local package version");
            }
            // Must run before setupMWRenderProcess and before isMultiProcess is used, since both
            // read sProcessMode.
            setupRenderProcess(set, libFile);

            // Appends the lite-process id, so the prefix differs between lite processes.
            set.DATA_DIRECTORY_PREFIX = "" + LiteProcessApi.getLpid();
            Map<String, String> cmdLineSwitch = new HashMap<>();
            cmdLineSwitch.put("disable-break-pad", "");
            cmdLineSwitch.put("xriver-reuse-render-process-support", "");

            cmdLineSwitch.put("fallback-to-single-process", "");
            cmdLineSwitch.put("cookie-store-type", getCookieType());
            cmdLineSwitch.put("http-only-cookie-block-list", getHttpOnlyCookieBlockList());
            boolean isCallJavaSubThread = MYWebConfigUtil.getConfigBoolean("myweb_switch_java_bridge", true);
            if (isCallJavaSubThread) {
                cmdLineSwitch.put("call-java-bridge-at-sub-thread", "");
            }
            boolean enableScriptFocusShowKeyboard = MYWebConfigUtil.getConfigBoolean("myweb_script_focus_show_keyboard", true);
            if (enableScriptFocusShowKeyboard){
                cmdLineSwitch.put("script-focus-show-keyboard","");
            }

            String topEmbedTypes = MYWebConfigUtil.getConfig("myweb_switch_top_embed_type", "newembedbase,input");
            cmdLineSwitch.put("embed-surface-top-types", topEmbedTypes);
            
            // Uses "myweb_embed_surface_list" if set, otherwise the older
            // "h5_ucEmbedSurfaceEnableList", otherwise empty.
            String embedSurfaceList = MYWebConfigUtil.getConfig("myweb_embed_surface_list", MYWebConfigUtil.getConfig("h5_ucEmbedSurfaceEnableList", ""));
            cmdLineSwitch.put("embed-surface-types", embedSurfaceList);
            
            // With a config, the map-view app-id JSON is passed. Without one, only devices below
            // API 26 get "{}" and newer devices get no switch.
            JSON taMapWhiteList = MYWebConfigUtil.getConfigJSONObject("ta_map_use_map_view");
            if (taMapWhiteList != null) {
                cmdLineSwitch.put("embed-map-use-map-view-appid", taMapWhiteList.toJSONString());
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    cmdLineSwitch.put("embed-map-use-map-view-appid", "{}");
                }
            }

            boolean rendererWarmup = MYWebConfigUtil.getConfigBoolean("myweb_enable_warmup_render_process_host", true);
            if (rendererWarmup) {
                cmdLineSwitch.put("enable-warmup-render-process-host", "");
            } 
            
            boolean disableActivationV2 = MYWebConfigUtil.getConfigBoolean("myweb_disable_activation_v2", false);
            if (disableActivationV2) {
                cmdLineSwitch.put("disable-myweb-sdk-activation", "1");
            }

            // Any value except "none", ignoring case, is passed as the stack-dump mode; the
            // default is "native".
            String dumpNative = MYWebConfigUtil.getConfig("", "native");
            if (!"none".equalsIgnoreCase(dumpNative)) {
                cmdLineSwitch.put("anr-enable-dump-stack", dumpNative);
            }

            // enable-memory-optimization
            boolean enableMemoryOpt = MYWebConfigUtil.getConfigBoolean("myweb_enable_memory_optimization", true);
            if (enableMemoryOpt) {
                cmdLineSwitch.put("enable-memory-optimization", "");
            }

            // 黑夜模式
            boolean isDarkModeEnable = MYWebConfigUtil.getConfigBoolean("myweb_enable_darkmode", false);
            if (isDarkModeEnable){
                cmdLineSwitch.put("enable-dark-mode","");
            }

            setupMWRenderProcess(cmdLineSwitch);
 
            // Refreshed here so initInternal reads the current config right after building
            // settings.
            sPreUnzipEnalbed = MYWebConfigUtil.getConfigBoolean("", false);
            int cmpVersions = H5AppUtil.compareVersion(MYWebViewSwitch.getBundleVersion(), "");
            // SyncWindowDestruction is disabled only when the bundle version is newer, the GPU
            // switch is already present and the async config is true. A GPU switch added later by
            // the adapter does not count here.
            if (cmpVersions > 0 && cmdLineSwitch.containsKey("enable-gpu-process")
                    && MYWebConfigUtil.getConfigBoolean("myweb_surface_destroy_async", true)) {
                disableFeatures.add("SyncWindowDestruction");
            }

            // Timeout values are copied as strings, so a missing key stores a null value in the
            // map. The foreground provider is installed only when this config exists.
            JSONObject multiProcessObject = MYWebConfigUtil.getConfigJSONObject("myweb_multiprocess_cfg");
            if (multiProcessObject != null) {
                cmdLineSwitch.put("bind-service-timeout-fg", multiProcessObject.getString("timeout_bind_fg"));
                cmdLineSwitch.put("bind-service-timeout-bg", multiProcessObject.getString("timeout_bind_bg"));
                cmdLineSwitch.put("setup-connection-timeout", multiProcessObject.getString("timeout_setup_conn"));
                LifecycleProvider.setProvider(new LifecycleProvider.Provider() {
                    @Override
                    public boolean isForeground() {
                        return ProcessFgBgWatcher.getInstance().isProcessForeground(ContextHolder.getContext());
                    }
                });
            }
            cmdLineSwitch.put("disable-kill-after-bad-ipc-inprocess", "");


            //模拟多进程回退
            if (Nebula.DEBUG) {
                String sCreateServiceConfig = H5DevConfig.getStringConfig("mywebview_dev_multiprocess_fallback_setting", "0");
                if(sCreateServiceConfig != null && !"0".equals(sCreateServiceConfig)){
                    cmdLineSwitch.put("child-process-fallback-for-mock", sCreateServiceConfig);
                    String sFallbackReason = H5DevConfig.getStringConfig("mywebview_dev_multiprocess_fallback_reason_setting", "0");
                    if (sFallbackReason != null && !"0".equals(sFallbackReason)) {
                        cmdLineSwitch.put("child-process-fallback-reason-for-mock", sFallbackReason);
                    }
                }
            }

            MYWebConfigAdapter adapter = MYWebInitConfig.sConfigAdapter;
            if (adapter != null) {
                // The adapter runs after all built-in switches, so it can change or remove them.
                // Feature lists set below replace any the adapter set, when they are non-empty.
                adapter.configCommandLineSwitch(set, cmdLineSwitch);
            }
            set.CMD_LINE_SWITCH = cmdLineSwitch;
            // 开启 XR 能力
            boolean isEnableXR = MYWebConfigUtil.getConfigBoolean("", false);
            if (isEnableXR) {
                enabledFeatures.add("WebXR");
                enabledFeatures.add("WebXRARModule");
                enabledFeatures.add("WebXRCameraAccess");
                enabledFeatures.add("WebXRDepth");
                enabledFeatures.add("WebXRAnchors");
                enabledFeatures.add("WebXRHitTest");
                enabledFeatures.add("WebXRPlaneDetection");
                enabledFeatures.add("WebXRIncubations");
                enabledFeatures.add("WebXRHandInput");
                enabledFeatures.add("WebXRHitTestEntityTypes");
                enabledFeatures.add("WebXRImageTracking");
                enabledFeatures.add("WebXRLightEstimation");
            }

            try {
                // 配置禁用的features
                JSONArray features = MYWebConfigUtil.getConfigJSONArray("myweb_disable_features");
                if (features != null && !features.isEmpty()) {
                    for (int i=0; i<features.size(); i++) {
                        String feature = features.getString(i);
                        if (!TextUtils.isEmpty(feature)) {
                            disableFeatures.add(feature);
                        }
                    }
                }
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().error(LOGTAG, "createSetupSettings myweb_disable_features failed: ", e);
            }
 
            // 特定机型禁用Vulkan
            if (android.os.Build.VERSION.SDK_INT >= 35) {
                String model = Build.MODEL;
                if (!TextUtils.isEmpty(model)) {
                    for (String m : models) {
                        if (model.contains(m)) {
                            disableFeatures.add("Vulkan");
                            disableFeatures.add("WebViewVulkan");
                            LoggerFactory.getTraceLogger().debug(LOGTAG, "add disableFeature");
                            break;
                        }
                    }
                }
            }
            try {
                // 配置启用的features
                JSONArray features = MYWebConfigUtil.getConfigJSONArray("myweb_enable_features");
                if (features != null && !features.isEmpty()) {
                    for (int i=0; i<features.size(); i++) {
                        String feature = features.getString(i);
                        if (!TextUtils.isEmpty(feature)) {
                            enabledFeatures.add(feature);
                        }
                    }
                }
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().error(LOGTAG, "createSetupSettings myweb_enable_features failed: ", e);
            }
            
            // The lists are assigned only when non-empty, leaving the settings' own defaults in
            // place otherwise.
            if (!enabledFeatures.isEmpty()) {
                set.ENABLED_FEATURE_LIST = enabledFeatures;
            }

            if (!disableFeatures.isEmpty()) {
                set.DISABLE_FEATURE_LIST = disableFeatures;
            }
        }
        LoggerFactory.getTraceLogger().debug(LOGTAG, "createSetupSettings result: " + set);
        return set;
    }

    /**
     * Returns "cookie_my" only in debug builds with dev value "2"; otherwise "cookie_system".
     */
    private static String getCookieType() {
        return Nebula.DEBUG && "2".equals(
                H5DevConfig.getStringConfig(
                        "", "0")) ? "cookie_my" : "cookie_system";
    }

    /**
     * Returns the block list config as a JSON string, or empty when it is absent.
     */
    private static String getHttpOnlyCookieBlockList() {
        String result = "";
        JSON h5HttpOnlyCookieBlockList = ConfigReader.getConfigJSON("h5_httpOnlyCookieBlockList");
        if (h5HttpOnlyCookieBlockList != null) {
            result = h5HttpOnlyCookieBlockList.toJSONString();
        }
        return result;
    }

    public static boolean getInitResult() {
        return MYWebViewManager.isInitSuccess();
    }

    /**
     * Copies each source to the target at the same index, but only while a copy_flag file exists
     * in the local dir. The flag is deleted afterwards, so each placement of the flag triggers one
     * copy. Old targets are deleted first because Files.copy without options fails on an existing
     * file. Below API 26 the targets are deleted but nothing is copied.
     */
    private static void copyLibrary(List<File> srcLib, List<File> targetLib) throws IOException {
        File copyFlag = new File(LOCAL_LIB_PATH, "copy_flag");
        if (H5FileUtil.exists(copyFlag)) {
            for (int i=0; i< srcLib.size(); i++) {
                File src = srcLib.get(i);
                File target = targetLib.get(i);
                if (H5FileUtil.exists(target)) {
                    H5FileUtil.delete(target);
                    H5Log.d(LOGTAG, "Done delete old file " + target.toString());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.copy(src.toPath(), target.toPath());
                    H5Log.d(LOGTAG, "Done copy " + src.toString() + "" + target.toString());
                }
            }
            H5FileUtil.delete(copyFlag);
        } else {
            H5Log.d(LOGTAG, "No need to copy " + srcLib.toString() + "" + targetLib.toString());
        }
    }

    /**
     * Written by createSetupSettings and preUnzipMYWebBundle, and read by initInternal to decide
     * whether to try an existing pre-unzip.
     */
    public static boolean sPreUnzipEnalbed;
    /**
     * 预解压逻辑，这里仅仅加法解压的操作
     */
    public static void preUnzipMYWebBundle(Context context) {
        // Runs only in the main process and needs a config bundle version. The done-flag check
        // happens outside the lock. The unzip itself runs under the class lock that initInternal
        // also takes, so pre-unzip and init never run at the same time.
        sPreUnzipEnalbed = MYWebConfigUtil.getConfigBoolean("", false);
        if (sPreUnzipEnalbed && H5Utils.isMainProcess()) {
            MYWebPreUnzipUtil.initBundleVersions();
            if (MYWebPreUnzipUtil.sConfigBundleVersion == null) {
                H5Log.d(LOGTAG, "sConfigBundleVersion is null");
                return;
            }
            File resourceDirParent = new File(context.getFilesDir(), "");
            String versionDirName = MYWebPreUnzipUtil.sConfigBundleVersion;
            File expectedUnzipDir = new File(resourceDirParent, versionDirName);
            File f = MYWebViewSdkLoader.getUnzipFlagFile(expectedUnzipDir);
            if (f.exists()) { // 当前版本已经有解压完成的标志，则直接返回
                H5Log.d(LOGTAG, "pre unzip file already exist");
                return;
            }
            // 锁仅仅防多线程执行
            synchronized (MYWebViewInit.class) {
                MYWebPreUnzipUtil.preUnzipMYWebBundle(context);
                H5Log.d(LOGTAG, "preUnzipMYWebBundle result " + MYWebPreUnzipUtil.sPreUnzipState + "" + MYWebPreUnzipUtil.sPreUnzipCost);
                H5LogData h5LogData = H5LogData.seedId("")
                        .param3()
                        .add("", MYWebPreUnzipUtil.sPreUnzipState)
                        .add("", MYWebPreUnzipUtil.sPreUnzipCost)
                        .add("bundleVersion", BundleConfig.getConfigBundleVersion());
                H5LogUtil.logNebulaTech(h5LogData);
            }
        }
    }

    public static void markForceUnzipInit() {
        // Uses the H5Utils context. The flag is read and cleared by the next main-process
        // initInternal.
        H5Utils.getContext().getSharedPreferences(MYWEB_SP_NAME, 0).edit().putBoolean(FORCE_UNZIP_INIT, true).apply();
    }

    /**
     * Milliseconds from init start to the loader's unzip-done callback. It stays 0 when no unzip
     * callback came.
     */
    private static long sUnzipCost;

    public static APWebView createWebView(Context context, H5Page h5Page) {
        return createWebView(context, h5Page, null);
    }

    /**
     * Cached on the first successful load, null until then.
     */
    private static Boolean sInitWaitUIStatus;

    private static Boolean sDumpCreateWebViewStatus;

    public static APWebView createWebView(Context context, H5Page h5Page, Bundle bundle) {
        if (sDumpCreateWebViewStatus == null){
            sDumpCreateWebViewStatus = MYWebConfigUtil.getConfigBoolean("", true);
        }
        if (Boolean.FALSE.equals(sDumpCreateWebViewStatus)){
            return createWebViewInternal(context, h5Page, bundle);
        }
        return createWebViewInternal(context, h5Page, bundle);
    }

    /**
     * If init has already started, it waits up to 5 seconds for the latch and then returns null
     * unless init succeeded. The wait can time out while loading continues, giving null. A
     * throwing constructor marks degrade and returns null. If not inited, it runs init and
     * recurses once; recursion stops because init either marks inited or returns early for an
     * uninstalled SDK.
     */
    private static APWebView createWebViewInternal(Context context, H5Page h5Page, Bundle bundle) {
        if (MYWebViewManager.isInited()) {
            if (sCountDownLatch.getCount() > 0) {
                long start = SystemClock.elapsedRealtime();
                try {
                    sCountDownLatch.await(5, TimeUnit.SECONDS);
                } catch (Throwable e) {
                    H5Log.w(LOGTAG, "MYWebView init await sCountDownLatch error!", e);
                }
                long cost = SystemClock.elapsedRealtime() - start;
                H5Log.d(LOGTAG, "wait init cost: " + cost + "");
            }
            if (!MYWebViewManager.isInitSuccess()) {
                H5Log.d(LOGTAG, "createWebView error (init failed)");
                return null;
            }
            try {
                return new MYWebView(context, h5Page, bundle, false);
            } catch (Throwable e) {
                H5Log.w("MYWebView", "createWebView error!", e);
                MYWebViewSwitch.markDegrade();
                return null;
            }
        }
        init(context);
        // SDK 未安装时 init 不会标记为已初始化，此时不再递归
        if (!MYWebViewManager.isInited()) {
            return null;
        }
        return createWebViewInternal(context, h5Page, bundle);
    }

    /**
     * False until setupRenderProcess has run, because sProcessMode starts at NONE.
     */
    public static boolean isMultiProcess() {
        return H5Utils.isMainProcess() && sProcessMode != WEBVIEW_MULTI_PROCESS_NONE;
    }

    /**
     * Forwards with ignoreAppSo false. The two overloads take zipPath and soLinkTarget in
     * different positions, so check the argument order.
     */
    @Nullable
    public static String findAndCreateJsiSymlink(String appSoDirPath, String soZipPathFromCacheKey, String zipPath,
                                                 File soLinkTarget) {
        return findAndCreateJsiSymlink(appSoDirPath, soZipPathFromCacheKey, soLinkTarget, zipPath, false);
    }

    /**
     * Resolves the library to link to, then symlinks soLinkTarget to it. Order: the class loader's
     * findLibrary (unless ignoreAppSo), then appSoDirPath with the mapped name, then a debug local
     * copy, which overrides both when present. Returns the link path, or null when nothing is
     * found or linking fails.
     */
    @Nullable
    public static String findAndCreateJsiSymlink(String appSoDirPath, String soZipPathFromCacheKey, File soLinkTarget,
                                                 String zipPath, boolean ignoreAppSo){
        if (zipPath == null) {
            zipPath = null;
        }
        if (!ignoreAppSo) {
            ClassLoader contextClassLoader = MYWebViewInit.class.getClassLoader();
            try {
                // findLibrary is protected on ClassLoader, hence the reflection. A throwable is
                // logged and leaves zipPath as passed.
                Method getLibraryPath = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                getLibraryPath.setAccessible(true);
                zipPath = (String) getLibraryPath.invoke(contextClassLoader, soZipPathFromCacheKey);
                LoggerFactory.getTraceLogger().debug(LOGTAG, "getZipPathFromLibDir from reflect " + zipPath);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().error(LOGTAG, "catch exception", e);
            }
        }
        if (TextUtils.isEmpty(zipPath)) {
            // Look up using Android APIs directly
            File libraryFile = new File(appSoDirPath, System.mapLibraryName(soZipPathFromCacheKey));
            if (libraryFile.exists()) {
                zipPath = libraryFile.getAbsolutePath();
                LoggerFactory.getTraceLogger().debug(LOGTAG, "getZipPathFromLibDir from android api " + zipPath);
            }
        }

        if (sIsDebugger && sLocalSoDir != null) {
            File debugTa = null;
            // The local copy is chosen by matching the link target's name, and is used only if
            // that file exists.
            if (soLinkTarget.toString().contains("libjsi.so")) {
                debugTa = new File(sLocalSoDir, "libjsi.so");
            } else if (soLinkTarget.toString().contains("")) {
                debugTa = new File(sLocalSoDir, "libalipaywebview.so");
            }
            if (debugTa != null && debugTa.exists()) {
                zipPath = debugTa.getAbsolutePath();
            }
            LoggerFactory.getTraceLogger().debug(LOGTAG, "debugger use so at " + zipPath);
        }

        if (zipPath == null) {
            return null;
        }

        File linkSrc = new File(zipPath);
        if (!linkSrc.exists()) {
            LoggerFactory.getTraceLogger().warn(LOGTAG, "link " + zipPath + " but not exist!");
            return null;
        }

        if (createJsiSymlink(linkSrc, soLinkTarget)) {
            return soLinkTarget.getAbsolutePath();
        }
        return null;
    }

    /**
     * Checks for the ICU data file under the manager's asset dir, which getJsiEngineSoPath uses as
     * the sign that resources are in place.
     */
    private static boolean isIcuFileExist(){
        String assetDir = MYWebViewManager.getAssetDir();
        File icuFile = new File( assetDir,"assets/mw_cr/icudtl.dat");
        boolean exists = icuFile.exists();
        LoggerFactory.getTraceLogger().warn(LOGTAG, "getJsiEngineSoPath icu file: " +  icuFile + " exists: " + exists);
        return exists;
    }

    /**
     * If the link path already exists (File.exists follows links), it returns true without
     * checking where it points. Otherwise it creates the parent dir, deletes any dangling link
     * left at the path, and creates the link. The delete matters because Os.symlink fails when the
     * path exists.
     */
    public static boolean createJsiSymlink(File appLibPath, File jsiLibPath) {
        boolean exists = jsiLibPath.exists();
        boolean createResult = exists;
        if (!exists) {
            // 查看目标目录是否存在，不存在则建立目标目录
            File jsiSoParent = jsiLibPath.getParentFile();
            if (jsiSoParent == null){
                return false;
            }

            if (jsiSoParent.isDirectory() || !jsiSoParent.exists()){
                boolean createTask = H5FileUtil.mkdirs(jsiSoParent.getAbsolutePath(), false);
                LoggerFactory.getTraceLogger().debug(LOGTAG, "createJsiSymlink targetFolder " + jsiSoParent.getAbsolutePath() + "" + createTask);
            }

            jsiLibPath.delete();
            createResult = MYWebViewInit.createSymLink(jsiLibPath.getAbsolutePath(), appLibPath.getAbsolutePath());
        }
        LoggerFactory.getTraceLogger().debug(LOGTAG, "link " + appLibPath + " -> " + jsiLibPath + ", " + jsiLibPath + " mock result " + createResult + ", exists: " + jsiLibPath.exists());
        return createResult;
    }

    /**
     * Os.symlink takes the existing target first and the new link path second. Any exception, such
     * as an existing path, is logged and returns false.
     */
    public static boolean createSymLink(String symLinkPath, String originSoPath) {
        try {
            Os.symlink(originSoPath, symLinkPath);
            return true;
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().warn(LOGTAG, "createSymLink for " + symLinkPath + " failed. " + e.getMessage());
            return false;
        }
    }

    /**
     * Guards the lazy computation and reads of sJsiEngineSoPath in getJsiEngineSoPath.
     */
    private static final Object JSI_ENGINE_SO_PATH_LOCK = new Object();
    private static final String SDK_STATE_CHECKER = "";
    public static final String LIB_WEBVIEWUC = "";
    public static final String LIB_ALIPAY_WEBVIEW = "libalipaywebview.so";
    public static final String LIB_JSI = "libjsi.so";
    /**
     * Built during class initialization from LauncherApplicationAgent's package name, so that
     * agent must be available before this class is first used.
     */
    public static final String LOCAL_LIB_PATH = "/sdcard/Android/data/"
            + LauncherApplicationAgent.getInstance().getPackageName() + "";

    /**
     * Values for PROCESS_TYPE and sProcessMode: 0 is a single process, 1 uses sandboxed child
     * services, and 2 is isolated.
     */
    public static final int WEBVIEW_MULTI_PROCESS_NONE = 0;
    public static final int WEBVIEW_MULTI_PROCESS_NORMAL = 1;
    public static final int WEBVIEW_MULTI_PROCESS_ISOLATE = 2;

    /**
     * Reason codes stored in sProcessModeWhy and reported in crash headers and logs.
     */
    public static final int DEGRADE_UC_MAIN_RENDER = 0;

    public static final int DEGRADE_SCENE_SCHEME_LAUNCH = 1;

    //开发配置强制单进程
    public static final int DEGRADE_DEV_RENDER_CONFIG_0 = 2;

    public static final int DEGRADE_FOR_SYSTEM_TOO_LOW = 3;

    //开发配置强制独立进程
    public static final int ISOLATE_DEV_RENDER_CONFIG_2 = 4;
    public static final int DEGRADE_BUNDLE_LOCATION_NULL = 6;

    /**
     * Cache for supportAAB; null means not yet read.
     */
    public static Boolean sSupportAAB;

    /**
     * Cached result of getJsiEngineSoPath, read and written only under JSI_ENGINE_SO_PATH_LOCK.
     */
    private static String sJsiEngineSoPath;

}
