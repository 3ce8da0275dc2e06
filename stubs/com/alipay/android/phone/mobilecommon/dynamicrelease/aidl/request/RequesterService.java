// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The release request service in one process: a barcode action goes to the app's release manager
 * (app.valratec.ValraTecManager.handleBarcode2, reached by name as the host does), other actions are logged. No
 * tools process runs beside the main process here, so a result the main process requested is logged and kept by no
 * token (0).
 */
public class RequesterService implements IDynamicReleaseRequester {
    public static final String ACTION_BARCODE = "action.dynamic.release.barcode";
    private final Context context;

    RequesterService(Context context) { this.context = context.getApplicationContext(); }

    @Override
    public void handleAction(String action, Bundle bundle) {
        if (ACTION_BARCODE.equals(action)) {
            try {
                Class<?> manager = Class.forName("app.valratec.ValraTecManager");
                Object instance = manager.getMethod("getInstance", Context.class).invoke(null, context);
                manager.getMethod("handleBarcode2", Bundle.class).invoke(instance, bundle);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no release manager", e);
            }
        } else {
            Log.i("ValraTec", "handleAction " + action + ": " + bundle);
        }
    }

    @Override
    public int processRpcResult(Bundle bundle, IDynamicReleaseCallback callback) {
        Log.i("ValraTec", "processRpcResult: no tools process; " + bundle);
        return 0;
    }

    @Override
    public boolean cancel(int token) { return false; }
}
