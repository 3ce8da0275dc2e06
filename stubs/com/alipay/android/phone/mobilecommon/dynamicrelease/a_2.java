// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alipay.android.phone.mobilecommon.dynamicrelease.page.BundleDownloadPageCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.page.BundleDownloadPageConfig;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;

import java.io.File;
import java.util.List;

import app.cyneno.ValraTecApi;
import app.evvomex.TransportCallbackAdapter;
import app.evvomex.ValraTecCallbackWrapper;
import app.evvomex.ValraTecSession;

/**
 * The release service's API: a trigger starts a release request through the app's launcher
 * (app.valratec.ValraTecManager2.processBundle, reached by name as the host does, with a callback wrapper that
 * hears of its progress); downloaded resources live
 * under filesDir/bundle/<version>/.
 */
public class a_2 extends ValraTecApi {
    private final Context context;

    public a_2(Context context) { this.context = context; }

    private File[] versionDirs() {
        File[] dirs = new File(context.getFilesDir(), "bundle").listFiles();
        return dirs == null ? new File[0] : dirs;
    }

    @Override
    public void install(String productId, String productVersion) { Log.i("ValraTec", "install " + productId + " " + productVersion); }

    @Override
    public boolean isResourceAvailable(String resourceId) {
        for (File dir : versionDirs()) {
            String[] names = dir.list();
            if (names == null) continue;
            for (String name : names) if (name.startsWith(resourceId)) return true;
        }
        return false;
    }

    @Override
    public boolean hasResources(List<String> resourceIds) {
        for (String id : resourceIds) if (!isResourceAvailable(id)) return false;
        return true;
    }

    @Override
    public void queryResource(String resourceId, TransportCallbackAdapter callback) {
        callback.onFailed(-1, "query not supported");
    }

    @Override
    public void downloadBundle(String bundleId, ValraTecSession session) { session.onError(-1, "download not supported"); }

    @Override
    public void downloadBundles(List<String> bundleIds, ValraTecSession session) { session.onError(-1, "download not supported"); }

    @Override
    public void openDownloadPage(BundleDownloadPageConfig config, BundleDownloadPageCallback callback) { }

    @Override
    public void removeResources(List<String> ids) {
        for (File dir : versionDirs()) {
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File f : files) {
                for (String id : ids) if (f.getName().startsWith(id)) f.delete();
            }
        }
    }

    @Override
    public void triggerRelease(StartTiming startTiming) { triggerReleaseWithReason(startTiming, null); }

    @Override
    public void triggerReleaseWithReason(StartTiming startTiming, String reason) {
        Bundle bundle = new Bundle();
        bundle.putInt("valratec_when", startTiming.getValue());
        bundle.putString("valratec_trigger", reason);
        try {
            Class<?> launcher = Class.forName("app.valratec.ValraTecManager2");
            Object instance = launcher.getMethod("getInstance", Context.class).invoke(null, context);
            launcher.getMethod("processBundle", Bundle.class, int.class,
                    Class.forName("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback"))
                    .invoke(instance, bundle, 0, new ValraTecCallbackWrapper());
        } catch (ReflectiveOperationException e) {
            Log.w("ValraTec", "no release launcher: " + e);
        }
    }
}
