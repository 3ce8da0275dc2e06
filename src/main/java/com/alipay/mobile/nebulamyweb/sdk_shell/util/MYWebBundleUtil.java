/*
 * Reacts to MYWeb SDK initialization failures. handleInitException records the failure count in
 * the shared initFailCount. Depending on that count, on whether pre-unzipped files were used and
 * on which known error text the message contains, it asks MYWebViewInit to force an unzip on the
 * next init, then either reports that or reverts the SDK and core bundles. Reverting runs only
 * when the "myweb_enable_revert_bundle" config is on and only in the main process, and each
 * attempt there is reported with its outcome.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.log.H5LogData;
import com.alipay.mobile.nebula.log.H5LogUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulamyweb.myweb.MYWebViewSwitch;
import com.alipay.mobile.nebulamyweb.sdk_shell.MYWebViewInit;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MYWebBundleUtil {
    public static final String TAG = "MYWebBundleUtil";
    public static final String SDK_BUNDLE_NAME = "mywebview-android-sdk";
    public static final String CORE_BUNDLE_NAME = "mywebview-myweb-core";
    /**
     * A message containing one of these texts forces an unzip and is reported, without reverting
     * bundles.
     */
    public static final String[] FATAL_INIT_ERRORS = new String[]{
            "PRODUCT_VERSION not match MYWEBVIEW_VERSION",
            "Relase build mode should only get 1 dex",
            "Dex error"
    };
    /**
     * A message containing one of these texts forces an unzip and also requests a bundle revert;
     * this list is checked before the fatal list, so a message matching both takes this path.
     */
    public static final String[] UNZIP_ERRORS = new String[]{
            "File Not Exist",
            "error in opening zip file",
            "UnsatisfiedLinkError",
            "bad signature",
            "bad central directory offset",
            "invalid entry name",
            "zip file is empty",
            "No such file or directory"
    };

    public static final int FORCE_UNZIP_FAIL_COUNT = 2;
    public static final int REVERT_FAIL_COUNT = 4;

    /**
     * Set only by handleInitException and read into the reports, so it must be updated before
     * logForceUnzipInit or revertBundles runs.
     */
    public static int initFailCount = 0;


    public static boolean isTestMode() {
        return false;
    }

    public static String getMywebVersion() {
        return "test";
    }

    public static String getCoreVersion() {
        return "test";
    }

    public static String truncateVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return version;
        }
        String[] matches = version.split("\\.");
        if (matches.length < 4) {
            return version;
        } else {
            return matches[0] + "." + matches[1] + "." + matches[2] + "." + matches[3];
        }
    }

    /**
     * The checks run in order, and the first that applies ends the call. Above 4 failures nothing
     * happens; at 3 or 4 an unzip is forced and bundles are reverted whatever the message.
     * Otherwise a pre-unzip failure forces an unzip, and after that the message is matched against
     * the unzip list and then the fatal list. Example: count 1, no pre-unzip and a message
     * containing "bad signature" lead to a forced unzip and a revert.
     */
    public static void handleInitException(String exception, boolean isPreUnzip, int failCount) {
        H5Log.d(TAG, "handleInitException errMessage: " + exception
                + ", usePreUnzipFile: " + isPreUnzip + ", initFailCount: " + failCount);
        initFailCount = failCount;

        if (initFailCount > REVERT_FAIL_COUNT) {
            return;
        }

        if (initFailCount > FORCE_UNZIP_FAIL_COUNT) {
            MYWebViewInit.markForceUnzipInit();
            revertWebViewBundles(exception);
            return;
        }

        if (isPreUnzip) {
            MYWebViewInit.markForceUnzipInit();
            logForceUnzipInit("pre unzip init failed");
            return;
        }

        if (TextUtils.isEmpty(exception)) {
            return;
        }

        for (String e : UNZIP_ERRORS) {
            if (exception.contains(e)) {
                MYWebViewInit.markForceUnzipInit();
                revertWebViewBundles(exception);
                return;
            }
        }

        for (String e : FATAL_INIT_ERRORS) {
            if (exception.contains(e)) {
                MYWebViewInit.markForceUnzipInit();
                logForceUnzipInit(exception);
                return;
            }
        }
    }

    public static void logForceUnzipInit(String reason) {
        H5LogUtil.logH5Exception(H5LogData.seedId("MYWEBVIEW_FORCE_UNZIP_INIT")
                .param3()
                .add("reason", reason)
                .add("initFailCount", initFailCount)
                .add("mywebVersion", SdkVersionConstants.PRODUCT_VERSION)
                .add("coreVersion", MYWebViewSwitch.getBundleVersion())
        );
    }

    /**
     * Outside the main process nothing is done. The update call passes an empty list, the bundle
     * names and an empty set. Whether it throws or not, the finally block logs one revert event,
     * with ext0 holding the error message or an empty string.
     */
    public static void revertBundles(List<String> bundles, String reason) {
        if (!H5Utils.isMainProcess()) {
            return;
        }
        Throwable ext0 = null;
        try {
            LauncherApplicationAgent.getInstance().getBundleContext().updateBundles(Collections.<String>emptyList(), bundles, new HashSet<>());
        } catch (Throwable e) {
            H5Log.d(TAG, "myweb revert bundle error: " + e.getMessage() + " stack: " + Log.getStackTraceString(e));
            ext0 = e;
        } finally {
            H5LogUtil.logH5Exception(H5LogData.seedId("MYWEBVIEW_REVERT_BUNDLE")
                    .param3()
                    .add("revertReason", reason)
                    .add("initFailCount", initFailCount)
                    .add("mywebVersion", SdkVersionConstants.PRODUCT_VERSION)
                    .add("coreVersion", MYWebViewSwitch.getBundleVersion())
                    .param4()
                    .add("ext0", null == ext0 ? "" : ext0.getMessage())
            );
        }
    }

    /**
     * Does nothing unless the config flag is set; the SDK bundle is listed before the core bundle.
     */
    public static void revertWebViewBundles(String reason) {
        if (!MYWebConfigUtil.getConfigBoolean("myweb_enable_revert_bundle", false)) {
            return;
        }

        List<String> bundles = new ArrayList<>();
        bundles.add(SDK_BUNDLE_NAME);
        bundles.add(CORE_BUNDLE_NAME);
        revertBundles(bundles, reason);
    }
}
