/*
 * Acts as the receiving side of the release-processor interface for this process. A single
 * instance, loaded by reflection, keeps processors and pending release entities keyed by drt and
 * hands release requests to the abstract executeRelease. When a processor registers, any entities
 * held for its drt are taken out and run once. An RPC limit stores a DelayTimer in
 * ValraTecFacade.listener and schedules a task that clears it and triggers a background release.
 */
package app.cyneno;

import android.content.Context;
import android.os.Parcelable;
import android.os.RemoteException;

import com.alipay.android.phone.mobilecommon.dynamicrelease.ValraTecProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process.IDynamicReleaseProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class ValraTecContext extends IDynamicReleaseProcessor.a_2 {

    public static final String CONTEXT_IMPL_CLASS = "app.valratec.ValraTecContext";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile ValraTecContext instance = null;

    public Context context;

    public HashMap<String, ValraTecProcessor> processors = new HashMap<>();
    /**
     * Entities and extras waiting for a processor, keyed by drt; registerProcessor removes and
     * runs them.
     */
    public HashMap<String, List<DynamicReleaseEntity>> pendingEntities = new HashMap<>();
    public HashMap<String, List<DynamicReleaseEntity>> pendingExtraEntities = new HashMap<>();

    public static ValraTecContext getInstance(Context context) {
        if (instance == null) {
            synchronized (ValraTecContext.class) {
                if (instance == null) {
                    try {
                        // The implementation class is named by CONTEXT_IMPL_CLASS and loaded
                        // through this class's own loader, and the context is passed as given.
                        instance = (ValraTecContext)ValraTecContext.class.getClassLoader()
                                .loadClass(CONTEXT_IMPL_CLASS)
                                .getConstructor(Context.class)
                                .newInstance(context);
                    } catch (Throwable t) {
                        // Failure leaves instance null, so getInstance returns null and retries on
                        // the next call.
                        TraceLogger.e("ValraTec", t);
                    }
                }
            }
        }
        return instance;
    }

    public void onProcessResult(String drt, List<DynamicReleaseEntity> entities, List<DynamicReleaseEntity> extras, Parcelable resultObject) {
        // Reports the result with when 0; the Parcelable must be a DynamicReleaseProcessResult or
        // the cast throws ClassCastException.
        notifyResult(drt, 0, entities, extras, (DynamicReleaseProcessResult) resultObject);
    }

    public void registerProcessor(String drt, ValraTecProcessor processor) {
        processors.put(drt, processor);

        // Removing rather than reading means held entities run at most once for each registration.
        List<DynamicReleaseEntity> entities = pendingEntities.remove(drt);
        List<DynamicReleaseEntity> extras = pendingExtraEntities.remove(drt);

        LoggerFactory.getTraceLogger().debug("ValraTec", "ValraTecContext.registerValraTecProcessor(drt=" + drt
                + ", processor=" + processor + ")");
        // Runs when either list has items, so extras alone are enough.
        if ((entities != null && !entities.isEmpty()) || (extras != null && !extras.isEmpty())) {
            try {
                // The returned result is dropped and a failure is only logged, so the processor
                // stays registered.
                executeRelease(drt, 0, entities, extras, null);
            } catch (Throwable t) {
                TraceLogger.w("ValraTec", t);
            }
        }
    }

    public void unregisterProcessor(String drt) {
        processors.remove(drt);
    }

    @Override
    public DynamicReleaseProcessResult processValraTec(String drt, int when, List<DynamicReleaseEntity> entities, List<DynamicReleaseEntity> extras, String actionId) throws RemoteException {
        return executeRelease(drt, when, entities, extras, actionId);
    }

    @Override
    public void processRpcLimit(long limit) throws RemoteException {
        // A limit of zero or less changes nothing and keeps any timer already set.
        if (limit <= 0) {
            return;
        }
        // The limit is in seconds for both the DelayTimer and the schedule: for limit 30, listener
        // is set now and cleared 30 seconds later, followed by a background release.
        ValraTecFacade.listener = new DelayTimer(limit);
        TraceLogger.d("ValraTec", "processRpcLimit : limit=" + limit + ", delay=" + ValraTecFacade.listener);
        AsyncTaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                TraceLogger.d("ValraTec", "processRpcLimit : delay=" + ValraTecFacade.listener + " => null.");
                ValraTecFacade.listener = null;
                ValraTecApi.getInstance(context).triggerRelease(StartTiming.WHEN_BACKGROUND);
            }
        }, "time_limit_rpc", limit, TimeUnit.SECONDS);
    }

    @Override
    public boolean unzip(String zipFile, String targetDir) throws RemoteException {

        boolean bRet = true;
        try {
            // Refer to nebula uc
            ClassLoader classLoader = LauncherApplicationAgent.getInstance().getBundleContext()
                    .findClassLoaderByBundleName("android-phone-wallet-nebulauc");
            // The class and method are looked up by name, so a missing bundle, class or method is
            // caught below and gives false.
            Class<?> clazz = classLoader.loadClass("com.uc.webview.export.extension.UCCore");
            Method method = clazz.getMethod("extractWebCoreLibraryIfNeeded",
                    new Class[]{Context.class, String.class, String.class, boolean.class});
            bRet = true;
            method.setAccessible(true);
            method.invoke(clazz, context, zipFile, targetDir, Boolean.FALSE);
        } catch (Throwable t) {
            // Log the error, and return a failure.
            Exception ex = new RuntimeException("Failed to unzip(" + zipFile + ") to " + targetDir, t);
            ValraTecLogger.writeExceptionLog2("UC7ZUnzipFail", t.getMessage(), ex);
            // Any Throwable from lookup or invocation ends here, so callers see false rather than
            // an exception.
            bRet = false;
        }
        TraceLogger.d("ValraTec", "unzip(zipFile=" + zipFile + ", tarPath=" + targetDir + "), bRet=" + bRet);
        return bRet;
    }

    /**
     * Subclasses deliver a processed result; onProcessResult calls this with when 0.
     */
    public abstract void notifyResult(String drt, int when, List<DynamicReleaseEntity> entities, List<DynamicReleaseEntity> extras, DynamicReleaseProcessResult result);

    /**
     * Subclasses perform the release for a drt; both processValraTec and the pending replay in
     * registerProcessor end here.
     */
    public abstract DynamicReleaseProcessResult executeRelease(String drt, int when, List<DynamicReleaseEntity> entities, List<DynamicReleaseEntity> extras, String actionId) throws RemoteException;
}
