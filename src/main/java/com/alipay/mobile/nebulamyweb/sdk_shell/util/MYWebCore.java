/*
 * Calls MYWeb SDK methods by reflection on WebView, MYWebStorage and MYWebViewSdkLoader, so a
 * method missing from the loaded SDK becomes a logged warning and a fallback value instead of a
 * crash. The loader and storage classes are cached in static fields on first use by the ensure
 * methods, which each lookup calls first.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import android.content.Context;

import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mywebview.sdk.MYWebStorage;
import com.alipay.mywebview.sdk.WebView;
import com.alipay.mywebview.sdk.setup.MYWebViewSdkLoader;

import java.io.File;

public final class MYWebCore {
    public static final String TAG = "MYWebCore";
    public static Class<?> loaderClass = null;
    public static Class<?> storageClass = null;

    /**
     * Fetches the storage singleton through its static getInstance, so invoke gets null as its
     * target, then calls deleteAllData on it; a null instance skips the call.
     */
    public static void clearAllData() {
        try {
            ensureStorageClass();
            Object instance = storageClass.getMethod("getInstance").invoke(null);
            if (null != instance) {
                instance.getClass().getMethod("deleteAllData").invoke(instance);
            }
        } catch (Throwable t) {
            H5Log.w(TAG, "deleteAllData error!", t);
        }
    }

    /**
     * Resolving the class literal can fail if the class is missing at runtime; the error is logged
     * and the field stays null, so the next reflective call fails inside its own catch.
     */
    public static void ensureStorageClass() {
        try {
            if (storageClass == null) {
                storageClass = MYWebStorage.class;
            }
        } catch (Throwable t) {
            H5Log.w(TAG, "ensureMYWebViewSdkLoaderClazzInited error!", t);
        }
    }

    public static void ensureLoaderClass() {
        try {
            if (loaderClass == null) {
                loaderClass = MYWebViewSdkLoader.class;
            }
        } catch (Throwable t) {
            H5Log.w(TAG, "ensureMYWebViewSdkLoaderClazzInited error!", t);
        }
    }

    /**
     * The reflective result is unboxed to int; any failure, including a null result, returns -1.
     */
    public static int getProcessHostId(WebView webView) {
        try {
            return (int) WebView.class.getMethod("getProcessHostId").invoke(webView);
        } catch (Throwable t) {
            H5Log.w(TAG, "getProcessHostId error!", t);
            return -1;
        }
    }

    public static File findUnzipFlagFile(File rootDir) {
        try {
            H5Log.d(TAG, "getUnzipFlagFile");
            ensureLoaderClass();
            // Calls a static SDK method, hence the null target; returns null on any failure.
            return (File) loaderClass.getMethod("getUnzipFlagFile", File.class).invoke(null, rootDir);
        } catch (Throwable t) {
            H5Log.w(TAG, "getUnzipFlagFile error!", t);
            return null;
        }
    }

    public static File findUnzipTargetDir(Context context) {
        try {
            H5Log.d(TAG, "getUnzipTargetDir");
            ensureLoaderClass();
            return (File) loaderClass.getMethod("getUnzipTargetDir", Context.class).invoke(null, context);
        } catch (Throwable t) {
            H5Log.w(TAG, "getUnzipTargetDir error!", t);
            return null;
        }
    }

    /**
     * Returns one of three values: the SDK's answer as true or false, or null when the call fails.
     */
    public static Boolean isMwRendered(WebView webView) {
        try {
            return (Boolean) WebView.class.getMethod("isMWRender").invoke(webView);
        } catch (Throwable t) {
            H5Log.w(TAG, "isMWRender error!", t);
            return null;
        }
    }

    public static void setWebAppId(WebView webView, String appId) {
        try {
            WebView.class.getMethod("setAppId", String.class).invoke(webView, appId);
        } catch (Throwable t) {
            H5Log.w(TAG, "setAppId error!", t);
        }
    }

    public static void setRenderToken(WebView mywebView, long token) {
        try {
            // Long.TYPE selects a method taking a primitive long; getMethod would not find it with
            // Long.class.
            WebView.class.getMethod("setMWRenderToken", Long.TYPE).invoke(mywebView, token);
        } catch (Throwable t) {
            H5Log.w(TAG, "setMWRenderToken error!", t);
        }
    }
}
