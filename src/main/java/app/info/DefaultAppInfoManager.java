/*
 * Answers app-identity and runtime-state queries for the AppInfoManager contract by handing each
 * one to a framework or logging helper, reading the shared application Context from
 * AppContextHolder on every call. Most getters catch any Throwable, log it through DefaultLogger
 * and return an empty string, false, 0 or a fixed product name, so callers get a fallback value
 * and not an exception. The reflective getters fail silently. The channel ID is parsed from an
 * asset file and cached in a static field shared by every instance. loadLibrary is the one method
 * that can still throw.
 */
package app.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.utils.ClientEnvUtils;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.common.logging.util.crash.TimeUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ui.ActivityHelper;
import com.alipay.mobile.framework.service.common.SchemeService;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import loader.NativeLibraryLoader;
import context.AppContextHolder;
import logging.DefaultLogger;
import appinfo.AppInfoManager;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class DefaultAppInfoManager extends AppInfoManager {
    /**
     * Process-wide cache for readChannelId: null or empty means unresolved and triggers a fresh
     * read, while any non-empty text, the fallback included, stops further asset reads.
     */
    public static String channelId = null;

    /**
     * Returns a non-empty cached value without locking; otherwise it resolves the value under the
     * class lock, so concurrent first callers parse the asset only once.
     */
    public static String readChannelId(Context context) {
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }

        synchronized (DefaultAppInfoManager.class) {
            // Checked again under the lock because another thread may have filled the cache while
            // this one waited.
            if (TextUtils.isEmpty(channelId)) {
                String unkownChannel = "unkown";
                InputStream in = null;
                try {
                    in = context.getAssets().open("channel.config");
                    Properties properties = new Properties();
                    properties.load(in);
                    Set<Map.Entry<Object, Object>> set = properties.entrySet();
                    // Scans for the exact key channel_id, and the first match ends the method; the
                    // finally block still closes the stream on that return.
                    for (Map.Entry<Object, Object> entry : set) {
                        if (TextUtils.equals(String.valueOf(entry.getKey()), "channel_id")) {
                            Object value = entry.getValue();
                            if (value != null) {
                                // An empty value is cached as an empty string, which the isEmpty
                                // checks treat as unresolved, so the next call parses the asset
                                // again.
                                channelId = String.valueOf(value);
                                return channelId;
                            } else {
                                channelId = unkownChannel;
                                return unkownChannel;
                            }
                        }
                    }
                } catch (Exception e) {
                    DefaultLogger.error("DefaultAppInfoManager", "getReleaseChannelId error " + e.toString());
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Throwable e) {
                    }
                }
                // Reached when the key is absent or reading failed; the fallback is cached, so
                // later calls do not retry the asset.
                channelId = unkownChannel;
                return unkownChannel;
            } else {
                return channelId;
            }
        }
    }

    @Override
    public String getAppIdForMPaaS() {
        try {
            // The helper class and its static getAppID(Context) are found by name and invoked with
            // a null receiver; a missing class or method, an exception inside it or a non-String
            // result all end silently in an empty string.
            Class<?> $clazz = Class.forName("com.alipay.mobile.common.logging.util.MpaasPropertiesUtil");
            return (String) $clazz.getMethod("getAppID", Context.class).invoke(null, AppContextHolder.getContext());
        } catch (Throwable e) {
            // ignore
        }
        return "";
    }

    @Override
    public String getAppKeyForMPaaS() {
        try {
            // Same silent reflective pattern, calling the static getAppKey(Context).
            Class<?> $clazz = Class.forName("com.alipay.mobile.common.logging.util.MpaasPropertiesUtil");
            return (String) $clazz.getMethod("getAppKey", Context.class).invoke(null, AppContextHolder.getContext());
        } catch (Throwable e) {
            // ignore
        }
        return "";
    }

    @Override
    public String getChannelId() {
        try {
            // readChannelId catches only Exception, so a null context is already absorbed there
            // and yields the fallback; this outer catch only sees Errors that escape it.
            return readChannelId(AppContextHolder.getContext());
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getChannelId] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public String getLastTagId() {
        try {
            // Finds the scheme service by its interface's class name; a null lookup result or any
            // failure along the chain is caught and gives an empty string.
            return ((SchemeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(SchemeService.class.getName())).getLastTagId();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getLastTagId] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public String getMpaasAppNameForMPaaS() {
        try {
            return MpaasPropertiesUtil.getMpaasAppName(AppContextHolder.getContext());
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getMpaasAppNameForMPaaS] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public String getProductId() {
        try {
            // Whatever AppInfo returns, null included, is passed through unchanged; only a thrown
            // failure becomes an empty string.
            return AppInfo.createInstance(AppContextHolder.getContext()).getProductID();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getProductId] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public String getProductName() {
        try {
            // Only an exception here leads to the manifest fallback below; a null from AppInfo is
            // returned as is.
            return AppInfo.createInstance(AppContextHolder.getContext()).getProductName();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getProductName] Exception: " + e.toString());
        }

        // 从meta-data中获取
        try {
            // Fallback path: reads the product_name entry from the application's manifest
            // meta-data, using the fixed name when the context is null or the key is absent.
            Context context = AppContextHolder.getContext();
            if (context == null) {
                DefaultLogger.error("DefaultAppInfoManager", "[getProductName] context is null.");
                return "ALIPAY_WALLET";
            }

            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // When the manifest declares no meta-data, metaData is null, this call throws, and the
            // catch below supplies the same fixed name.
            return app.metaData.getString("product_name", "ALIPAY_WALLET");
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getProductName] Exception: " + e.toString());
        }
        return "ALIPAY_WALLET";
    }

    @Override
    public String getProductVersion() {
        try {
            return AppInfo.createInstance(AppContextHolder.getContext()).getProductVersion();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getProductVersion] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public String getReleaseCode() {
        try {
            return LoggerFactory.getLogContext().getReleaseCode();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getReleaseCode] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public String getReleaseType() {
        try {
            return AppInfo.createInstance(AppContextHolder.getContext()).getReleaseType();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getReleaseType] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public String getTrackerID() {
        try {
            // The tracker ID is the logging context's local parameter stored under actionToken,
            // returned unchanged.
            return LoggerFactory.getLogContext().getLocalParam("actionToken");
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getTrackerID] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public String getWorkspaceIdForMPaaS() {
        try {
            Class<?> $clazz = Class.forName("com.alipay.mobile.common.logging.util.MpaasPropertiesUtil");
            // Same silent reflective pattern, calling the static getWorkSpaceId(Context).
            return (String) $clazz.getMethod("getWorkSpaceId", Context.class).invoke(null, AppContextHolder.getContext());
        } catch (Throwable e) {
            // ignore
        }
        return "";
    }

    @Override
    public String getmAwid() {
        try {
            return AppInfo.createInstance(AppContextHolder.getContext()).getmAwid();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[getmAwid] Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public boolean isAppInside() {
        try {
            return ClientEnvUtils.isAppInside();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[isAppInside] Exception: " + e.toString());
        }
        return false;
    }

    @Override
    public boolean isBackgroundRunning() {
        try {
            return ActivityHelper.isBackgroundRunning();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[isBackgroundRunning] Exception: " + e.toString());
        }
        return false;
    }

    @Override
    public boolean isDebuggable() {
        try {
            return AppInfo.createInstance(AppContextHolder.getContext()).isDebuggable();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[isDebuggable] Exception: " + e.toString());
        }
        return false;
    }

    @Override
    public boolean isInBackground() {
        try {
            // Any failure in this call chain is logged and reported as not in background.
            return FgBgMonitor.c(AppContextHolder.getContext()).e();
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[isInBackground] Exception: " + e.toString());
        }
        return false;
    }

    @Override
    public boolean isReleaseTypeDev() {
        // Exact, case-sensitive match. Because getReleaseType returns an empty string on failure,
        // an unreadable release type counts as neither dev nor rc.
        return TextUtils.equals(getReleaseType(), "dev");
    }

    @Override
    public boolean isReleaseTypeRC() {
        return TextUtils.equals(getReleaseType(), "rc");
    }

    @Override
    public long lastGotoBackgroundTimestamp() {
        try {
            // Reading the static field can only fail while TimeUtil is loaded or initialized; in
            // that case 0 is returned.
            return TimeUtil.gotoBackgroundTimestamp;
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[lastGotoBackgroundTimestamp] Exception: " + e.toString());
        }
        return 0;
    }

    @Override
    public void loadLibrary(String libName) {
        try {
            // Tries the custom loader first; any Throwable from it, including
            // UnsatisfiedLinkError, causes one retry with System.loadLibrary.
            NativeLibraryLoader.load(libName, false);
        } catch (Throwable e) {
            DefaultLogger.error("DefaultAppInfoManager", "[loadLibrary] Exception: " + e.toString() + ", retry load use 'System#loadLibrary' ");
            // Not guarded: if this retry also fails, its error reaches the caller.
            System.loadLibrary(libName);
        }
    }

}
