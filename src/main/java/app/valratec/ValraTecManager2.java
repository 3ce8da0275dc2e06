/*
 * Holds a process-wide singleton that builds the app's RPC service and sends union resource
 * requests. The constructor reads the app key from manifest meta-data, creates the RPC service
 * with an RpcConfig, and registers a request-parameter provider per business type. requestResource
 * turns a LaunchRequest's type ids into parameters through those providers and fills the request
 * with device and runtime data. It then calls the facade and either reports an error through the
 * callback or passes the result to the subclass's handleResult. Subclasses supply the rate-limit
 * wait, result handling and bundle processing.
 */
package app.valratec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.CookieSyncManager;

import com.alipay.android.phone.mobilecommon.dynamicrelease.ValraTecRequestParameter;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.android.phone.mobilecommon.valratec.utils.NetUtil;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.RpcHeaderListener;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.rpc.h_2;
import com.alipay.mobile.common.rpc.i;
import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.UnionResourceFacade;
import com.alipay.mobileappcommon.biz.rpc.dynamic.WireLiteWrapper;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionPlatformType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceLimit;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceParam;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceRequest;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceParam;
import birdnest.BirdNestRequestParameter;
import app.quatedor.BundleRequestParameter;
import app.cyneno.ValraTecLogger;
import state.RequestState;
import util.VmUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ValraTecManager2 {

    /**
     * Set once under the class lock in getInstance. It is volatile so that a thread which sees it
     * non-null also sees a fully built object.
     */
    public static volatile ValraTecManager2 instance;
    public Context context;
    /**
     * Keyed by business type value. Registering the same type again replaces the earlier provider,
     * and getResourceParams2 skips any type that has no entry.
     */
    public final SparseArray<ValraTecRequestParameter> requestParameters = new SparseArray<>();
    public static final String APP_KEY_META_KEY = "appkey";
    /**
     * Static, so it is shared by every instance in the process. Once the header listener sets it,
     * later Server-Time headers are no longer stored.
     */
    public static boolean serverTimeSynced = false;
    public h_2 rpcService;
    /**
     * When setOverrideRequestInfo has set this, requestResource uses overrideRequestInfo instead
     * of the RuntimeInfo it is given.
     */
    public boolean useOverrideRequestInfo = false;
    public RuntimeInfo overrideRequestInfo;
    public Map<Integer, LaunchRequest> pendingRequests = new ConcurrentHashMap<>();

    /**
     * The tools process gets ToolsValraTecLauncher and every other process gets
     * MainValraTecLauncher. The application context is passed so the singleton never holds
     * on to an Activity.
     */
    static public ValraTecManager2 getInstance(Context context) {
        // Double-checked locking. The unlocked check skips the lock once the instance exists, and
        // the locked check stops two threads from both constructing it. Only the first caller's
        // context is used; contexts passed later are ignored.
        if (instance == null) {
            synchronized (ValraTecManager2.class) {
                if (instance == null) {
                    if (LoggerFactory.getProcessInfo().isToolsProcess()) {
                        instance = new ToolsValraTecLauncher(context.getApplicationContext());
                    } else {
                        LoggerFactory.getTraceLogger().warn("ValraTec", "init ValraTec with process:" + LoggerFactory.getProcessInfo().getProcessName());
                        instance = new MainValraTecLauncher(context.getApplicationContext());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Runs inside subclass constructors before their own field initializers. initRpc and
     * registerRequestParameters are final, so they must not depend on subclass state.
     */
    public ValraTecManager2(Context context) {
        this.context = context;
        AppInfo.createInstance(context);
        DeviceInfo.createInstance(context);
        CookieSyncManager.createInstance(context);
        String appKey = null;
        {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                ApplicationInfo appInfoFromPM = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
                if (appInfoFromPM != null && appInfoFromPM.metaData != null) {
                    // Meta-data values arrive typed as declared in the manifest. For example, a
                    // numeric appkey of 12345 arrives as an Integer and becomes "12345"; any other
                    // type falls back to toString.
                    if (appInfoFromPM.metaData.containsKey(APP_KEY_META_KEY)) {
                        Object obj = appInfoFromPM.metaData.get(APP_KEY_META_KEY);
                        if (obj != null) {
                            if (obj instanceof String) {
                                appKey = (String) obj;
                            } else if (obj instanceof Integer) {
                                appKey = String.valueOf(obj);
                            } else if (obj instanceof Long) {
                                appKey = String.valueOf(obj);
                            } else {
                                appKey = obj.toString();
                            }
                        }
                    }
                }
                LoggerFactory.getTraceLogger().info("ValraTec", "MetaData." + APP_KEY_META_KEY + "=" + appKey);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn("ValraTec", e);
            }
            // A missing key, a null value or a failed lookup all leave appKey null, and it is
            // turned into an empty string so RpcConfig never receives null.
            if (TextUtils.isEmpty(appKey)) {
                appKey = "";
            }
        }

        LoggerFactory.getTraceLogger().info("ValraTec", APP_KEY_META_KEY + "=" + appKey);
        // RPC setup comes before provider registration, and both finish inside the constructor, so
        // a built instance is ready for requestResource.
        initRpc(context, appKey);
        registerRequestParameters(context);
    }

    /**
     * The base class returns false for every type.
     */
    public boolean isTypeEnabled(int type){
        return false;
    }

    /**
     * Lanvalio and cmd providers are loaded by reflection and skipped with a log if their classes
     * are absent or fail to build. Bundle and birdnest are always registered.
     */
    public final void registerRequestParameters(Context context) {
        // Any failure here, including a missing class, is caught and logged, so the remaining
        // providers still register.
        try {
            Class<?> clazz = Class.forName("com.alipay.android.phone.mobilecommon.dynamicrelease.processor.lanvalio.LanvalioRequestParameter");
            final Constructor<?> constructor = clazz.getConstructor(Context.class);
            constructor.setAccessible(true);
            final ValraTecRequestParameter lanvalioRequestParameter = (ValraTecRequestParameter) constructor.newInstance(context);
            if (lanvalioRequestParameter != null) {
                LoggerFactory.getTraceLogger().debug("ValraTec", "register LanvalioRequestParameter");
                registerRequestParameter(DynamicResourceBizType.LANVALIO.getValue(), lanvalioRequestParameter);
            } else {
                LoggerFactory.getTraceLogger().debug("ValraTec", "Failed to crate LanvalioRequestParameter");
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("ValraTec", "Failed to register LanvalioRequestParameter", e);
        }

        registerRequestParameter(DynamicResourceBizType.BUNDLE.getValue(), new BundleRequestParameter(context));
        registerRequestParameter(DynamicResourceBizType.BIRDNEST.getValue(), new BirdNestRequestParameter(context));

        try {
            // The cmd provider comes from a static create(Context) method looked up by name. A
            // null result is logged and skipped.
            final ValraTecRequestParameter cmdRequestParameter = (ValraTecRequestParameter) ReflectUtil.invokeMethod("com.alipay.android.phone.mobilesdk.cmd.CmdRequestParameter", "create", new Class[]{Context.class}, new Object[]{context});
            if (cmdRequestParameter != null) {
                LoggerFactory.getTraceLogger().debug("ValraTec", "register CmdRequestParameter");
                registerRequestParameter(DynamicResourceBizType.CMD.getValue(), cmdRequestParameter);
            } else {
                LoggerFactory.getTraceLogger().debug("ValraTec", "Failed to crate CmdRequestParameter");
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("ValraTec", "Failed to register CmdRequestParameter" + e.getMessage());
        }

    }

    public final void registerRequestParameter(int type, ValraTecRequestParameter parameter) {
        LoggerFactory.getTraceLogger().debug("ValraTec", "registerValraTecRequestParameter type = " + type);
        requestParameters.put(type, parameter);
    }

    public final void initRpc(final Context context, String appKey) {
        RpcConfig rpcConfig = new RpcConfig(this, context, appKey);
        // rpcService is replaced on each call, and the listener below is attached only to the new
        // service.
        rpcService = new h_2(rpcConfig);
        rpcService.addRpcHeaderListener(new RpcHeaderListener() {
            @Override
            public void onRpcHeaderUpdateEvent(i headerEvent) {
                // Captures the first non-empty Server-Time header seen on any response made
                // through this service.
                if (headerEvent != null) {
                    try {
                        HttpUrlHeader headers = headerEvent.b;
                        if (headers != null && !serverTimeSynced) {
                            final String rpcTime = headers.getHead("Server-Time");

                            // An empty header returns without setting serverTimeSynced, so a later
                            // response can still supply the time.
                            if (TextUtils.isEmpty(rpcTime)) {
                                return;
                            }
                            LoggerFactory.getTraceLogger().info("ValraTec", "ValraTecLauncher rpc time: " + rpcTime);

                            // Mode 4 is Context.MODE_MULTI_PROCESS. ctoken holds the raw server
                            // time string and ntoken the elapsedRealtime reading taken on receipt,
                            // so the two can be read as a pair. apply writes asynchronously.
                            SharedPreferences sharedPreferences = context.getSharedPreferences("social_card_t", 4);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("ctoken", rpcTime);
                            edit.putString("ntoken", SystemClock.elapsedRealtime() + "");
                            edit.apply();

                            // Set only after the write is queued. An exception above leaves the
                            // flag false, and the next header tries again.
                            serverTimeSynced = true;
                        }
                    } catch (Exception exception) {
                        LoggerFactory.getTraceLogger().warn("ValraTec", exception);
                    }
                }

            }
        });
        rpcService.setContext(context);
    }

    /**
     * Runs the RPC on the calling thread, and waitForLimit may also block that thread. The
     * callback gets -2 for an empty result list and -1 for any thrown failure, including a null,
     * unsuccessful or rate-limited result.
     */
    public void requestResource(RuntimeInfo requestInfo, h_2 rpcService, LaunchRequest bundleRequest, IDynamicReleaseCallback callback) {
        List<Integer> types = bundleRequest.idList;
        // Returns before the try block, so the RequestState requesting flag is left as it was and
        // the callback is not called.
        if (types == null || types.size() == 0) {
            TraceLogger.w("ValraTec", "requestInfo.types is empty");
            return;
        }
        // Once setOverrideRequestInfo has been called, the override replaces the caller's
        // RuntimeInfo on every request.
        if (useOverrideRequestInfo && overrideRequestInfo != null) {
            requestInfo = overrideRequestInfo;
        }
        final UnionResourceRequest unionResourceRequest = new UnionResourceRequest();
        unionResourceRequest.platform = UnionPlatformType.android;
        unionResourceRequest.productId = requestInfo.getProductId();
        unionResourceRequest.productVersion = requestInfo.getProductVersion();
        unionResourceRequest.releaseVersion = LoggerFactory.getLogContext().getReleaseCode();
        unionResourceRequest.utdid = DeviceInfo.createInstance(context).getmDid();
        unionResourceRequest.clientId = DeviceInfo.createInstance(context).getClientId();
        unionResourceRequest.phoneBrand = Build.BRAND;
        unionResourceRequest.phoneModel = Build.MODEL;
        unionResourceRequest.vmType = WireLiteWrapper.toUnionAndroidVmType(VmUtils.getVmType());
        unionResourceRequest.channel = requestInfo.getChannelId();
        // Sent as a string; for example, SDK_INT 30 becomes "30".
        unionResourceRequest.apiLevel = Build.VERSION.SDK_INT + "";
        unionResourceRequest.netType = NetUtil.getNetworkType(context);
        unionResourceRequest.uid = requestInfo.getUserId();
        unionResourceRequest.extraInfo = requestInfo.getExtraInfo();
        // May hold fewer entries than idList, because types without a usable provider are dropped.
        unionResourceRequest.resourceParam = getResourceParams2(bundleRequest);
        unionResourceRequest.rpcVersion = "1.1";
        unionResourceRequest.osVersion = Build.VERSION.RELEASE;
        LoggerFactory.getTraceLogger().warn("ValraTec", "rpc request: " + unionResourceRequest);

        // the request state stays set once the result has been handed to handleResult
        boolean handedOff = false;
        try {
            final UnionResourceFacade unionResourceFacade = rpcService.getBgRpcProxy(UnionResourceFacade.class);
            RpcInvokeContext invokeContext = rpcService.getRpcInvokeContext(unionResourceFacade);
            try {
                String uid = LoggerFactory.getLogContext().getUserId();
                // The header value is the two characters before the last one. For example, uid
                // "abcdef" (length 6) gives substring(3, 5) = "de". A uid shorter than 3
                // characters gets no header.
                if (!TextUtils.isEmpty(uid) && uid.length() >= 3) {
                    String ldcMicName = uid.substring(uid.length() - 3, uid.length() - 1);
                    Map<String, String> header = new HashMap<>();
                    header.put("x-mgs-ldc-uid", ldcMicName);
                    invokeContext.setRequestHeaders(header);
                }
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn("ValraTec", e);
            }
            final UnionResourceResult unionResource = unionResourceFacade.getUnionResource(unionResourceRequest);
            LoggerFactory.getTraceLogger().warn("ValraTec", "rpc result: " + unionResource);
            // Both of these throws land in the catch below and are reported with code -1.
            if (unionResource == null) {
                throw new IllegalStateException("RPC result is null");
            }
            if (!unionResource.success) {
                throw new IllegalStateException("RPC result is failed");
            }

            UnionResourceLimit limit = unionResource.limit;
            if (limit != null) {
                Random random = new Random();
                // Adds a random extra in [0, randomtime) to waittime. For example, waittime 1000
                // and randomtime 500 give 1000 to 1499. A randomtime of 0 or less adds nothing,
                // which also keeps nextInt from getting a non-positive bound.
                long waitTime = limit.waittime + (unionResource.limit.randomtime > 0 ? random.nextInt(unionResource.limit.randomtime) : 0);
                if (waitTime > 0) {
                    // Only requests not started by the user wait; user-started ones fail at once.
                    // Either way the throw below reports code -1 with the message "RPC is
                    // limiting".
                    if (bundleRequest.when != StartTiming.WHEN_USER.getValue()) {
                        waitForLimit(waitTime);
                    }
                    throw new IllegalStateException("RPC is limiting");
                }
            } else {
                // The empty-info check runs only when there is no limit object. A limit whose
                // total wait is 0 or less goes straight on to shouldTrigger.
                List<UnionResourceInfo> resourceInfos = unionResource.info;
                if (resourceInfos == null || resourceInfos.isEmpty()) {
                    LoggerFactory.getTraceLogger().warn("ValraTec", "RPC result info is null or empty, failed with ERROR_CODE_RESULT_EMPTY");
                    // Returns through finally, which clears the requesting flag.
                    notifyError(callback, -2, null);
                    return;
                }
            }

            // If shouldTrigger returns false, nothing is reported to the callback and finally
            // clears the flag.
            if (shouldTrigger(bundleRequest, unionResource, callback)) {
                TraceLogger.w("ValraTec", "RPC request,trigger is " + bundleRequest.trigger);
                handleResult(bundleRequest, unionResource, callback);
                // Set only after handleResult returns. If handleResult throws, the catch reports
                // -1 and finally clears the flag.
                handedOff = true;
            }
        } catch (Throwable exception) {
            // Throwable is caught, so failures from the proxy, the limit wait and handleResult all
            // end up here.
            LoggerFactory.getTraceLogger().error("ValraTec", exception);
            notifyError(callback, -1, exception.getMessage());
            ValraTecLogger.writeLogWithError("DR_REQUEST", "DR_REQUEST",
                    "DR_REQUEST", 1, "Fail_Request_Rpc", null, null);
        } finally {
            if (!handedOff) {
                RequestState.setRequesting(context, false);
            }
        }
    }

    /**
     * Called with the computed wait before the limit failure is thrown. A RemoteException from it
     * is caught in requestResource and reported as -1.
     */
    public abstract void waitForLimit(long waitTime) throws RemoteException;

    public abstract void handleResult(LaunchRequest bundleRequest, UnionResourceResult unionResource, IDynamicReleaseCallback callback);

    public abstract void processBundle(Bundle savedInstanceState, int delay, IDynamicReleaseCallback callback);

    /**
     * The base class lets every result through, and a subclass can override this to skip
     * handleResult.
     */
    public boolean shouldTrigger(LaunchRequest bundleRequest, UnionResourceResult unionResource, IDynamicReleaseCallback callback) {
        return true;
    }

    /**
     * A null callback is ignored. Anything the callback throws is logged here and never reaches
     * requestResource.
     */
    public void notifyError(IDynamicReleaseCallback callback, int code, String msg) {
        try {
            if (callback != null) {
                callback.onError(code, msg);
            }
        } catch (Throwable throwable) {
            LoggerFactory.getTraceLogger().warn("ValraTec", throwable);
        }
    }

    /**
     * Walks idList in order, asks each registered provider for its parameter and converts it;
     * duplicate ids produce duplicate entries. A missing provider, a null parameter or an
     * exception affects only that one type, which is skipped.
     */
    public final List<UnionResourceParam> getResourceParams2(LaunchRequest bundleRequest) {
        LoggerFactory.getTraceLogger().info("ValraTec", "getResourceParams(): types=" + StringUtil.collection2String(bundleRequest.idList));
        List<UnionResourceParam> resourceParams = new ArrayList<>(bundleRequest.idList.size());
        for (Integer type : bundleRequest.idList) {
            ValraTecRequestParameter requestParameter = requestParameters.get(type);
            if (requestParameter == null) {
                LoggerFactory.getTraceLogger().error("ValraTec", "Failed to get requestParameter(null) for type: " + type);
                continue;
            }
            try {
                final DynamicResourceParam dynamicResourceParam = requestParameter.getRequestParam();
                if (dynamicResourceParam == null) {
                    LoggerFactory.getTraceLogger().error("ValraTec", "Failed to get dynamicResourceParam(null) for type: " + type);
                    continue;
                }
                final UnionResourceParam unionResourceParam = WireLiteWrapper.toUnionResourceParam(dynamicResourceParam);
                // Only the bundle type carries the request's resIds, as bizScene.
                if (type == DynamicResourceBizType.BUNDLE.getValue()) {
                    LoggerFactory.getTraceLogger().info("ValraTec", "bizScene = " + StringUtil.collection2String(bundleRequest.resIds));
                    unionResourceParam.bizScene = bundleRequest.resIds;
                }
                resourceParams.add(unionResourceParam);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().error("ValraTec", "Failed to get requestParameter for type: " + type, e);
            }
        }
        return resourceParams;
    }

    /**
     * Sets the flag for the rest of this instance's life, and each later call replaces the stored
     * RuntimeInfo.
     */
    public void setOverrideRequestInfo(String productId, String relaseVersion, String userId, String channelId, String extraInfo) {
        useOverrideRequestInfo = true;
        overrideRequestInfo = new RuntimeInfo(productId, relaseVersion, userId, channelId, extraInfo);
    }
}
