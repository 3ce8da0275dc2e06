/*
 * Forwards a launch Bundle to a dynamic-release requester on a background task, but only in
 * debuggable builds or when a config switch allows it. onCreate keeps the creation Bundle so that
 * onStart can hand it to processBarcode, while onRestart passes on the Bundle it receives. onStop
 * and onDestroy do nothing. processBarcode does its service lookups and the handleAction call
 * inside a Runnable given to AsyncTaskExecutor, so none of that work runs on the calling thread.
 */
package app.barcode;

import android.app.Application;
import android.os.Bundle;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseRequester;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.LoggingUtil;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;

/**
 * barcode动态发布App.
 */
public class BarcodeReleaseApp extends ActivityApplication {
    public static final String APP_ID = "21000001";
    public static final String BARCODE_CONFIG_KEY = "valratec_barcode";
    /**
     * Set only in onCreate and read by onStart, so it is still null if onStart runs before any
     * onCreate.
     */
    public Bundle savedBundle;

    @Override
    public void onCreate(Bundle bundle) {
        savedBundle = bundle;
    }

    @Override
    public void onStart() {
        processBarcode(savedBundle);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy(Bundle bundle) {
    }

    @Override
    public void onRestart(Bundle bundle) {
        processBarcode(bundle);
    }

    @Override
    public String getEntryClassName() {
        return null;
    }

    public final void processBarcode(final Bundle bundle) {
        AsyncTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final MicroApplicationContext appContext = getMicroApplicationContext();
                final Application context = getMicroApplicationContext().getApplicationContext();
                ConfigService config = (ConfigService)appContext.findServiceByInterface(ConfigService.class.getName());
                // Proceeds if the app is debuggable or if config.h(BARCODE_CONFIG_KEY) is exactly
                // "true". A null result counts as off, because equals is called on the literal.
                if (LoggingUtil.isDebuggable(context) || "true".equals(config.h(BARCODE_CONFIG_KEY))) {
                    com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2 provider =
                            com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2.e(context);
                    IDynamicReleaseRequester requester = provider == null ? null : provider.b();
                    if (requester != null) {
                        try {
                            requester.handleAction("action.dynamic.release.barcode", bundle);
                        } catch (Throwable throwable) {
                            LoggerFactory.getTraceLogger().error("ValraTec", throwable);
                        } finally {
                            // Runs whether handleAction returns or throws, so d() is called on
                            // every provider that yielded a requester. It is not called when the
                            // provider or the requester is null.
                            provider.d();
                        }
                    }
                } else {
                    LoggerFactory.getTraceLogger().error("ValraTec", "processBarcode skip");
                }
            }
        }, BARCODE_CONFIG_KEY);
    }
}
