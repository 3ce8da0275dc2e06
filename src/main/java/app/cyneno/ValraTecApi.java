/*
 * Declares the resource operations callers use: installing a product, checking and querying
 * resources, downloading bundles, opening a download page, removing resources and triggering
 * release. It also hands out one shared implementation. getInstance builds that object by
 * reflection from the a_2 class's Context constructor and stores it in the volatile field, so
 * every caller works through the same object.
 */
package app.cyneno;

import android.content.Context;

import app.evvomex.ValraTecSession;
import app.evvomex.TransportCallbackAdapter;

import com.alipay.android.phone.mobilecommon.dynamicrelease.a_2;
import com.alipay.android.phone.mobilecommon.dynamicrelease.page.BundleDownloadPageCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.page.BundleDownloadPageConfig;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class ValraTecApi {

    public static final String TAG = "ValraTecApi";

    public volatile static ValraTecApi instance;

    /**
     * Get the impl by reflect.
     */
    public static ValraTecApi getInstance(Context context) {
        // Unlocked fast path; the volatile field makes a published instance visible to other
        // threads.
        if (instance == null) {
            synchronized (ValraTecApi.class) {
                try {
                    Class<?> clazz = a_2.class;
                    Constructor<?> constructor = clazz.getConstructor(Context.class);
                    // Passes the application context, so the shared object does not keep the
                    // caller's own context alive.
                    ValraTecApi api = (ValraTecApi) constructor.newInstance(context.getApplicationContext());
                    // A thread that waited on the lock still builds an instance, but this check
                    // keeps only the first one.
                    if (instance == null) {
                        instance = api;
                    }
                } catch (Throwable t) {
                    // On failure instance stays null, so this call returns null and a later call
                    // tries again.
                    LoggerFactory.getTraceLogger().error(TAG, t);
                }
            }
        }
        return instance;
    }

    public abstract void install(String productId, String productVersion);

    public abstract boolean isResourceAvailable(String resourceId);

    public abstract boolean hasResources(List<String> resourceIds);

    @Deprecated
    public abstract void queryResource(String resourceId, TransportCallbackAdapter callback);

    public abstract void downloadBundle(String bundleId, ValraTecSession session);

    public abstract void downloadBundles(List<String> bundleIds, ValraTecSession session);

    public abstract void openDownloadPage(BundleDownloadPageConfig config, BundleDownloadPageCallback callback);

    public abstract void removeResources(List<String> ids);

    public abstract void triggerRelease(StartTiming startTiming);

    public abstract void triggerReleaseWithReason(StartTiming startTiming, String reason);
}
