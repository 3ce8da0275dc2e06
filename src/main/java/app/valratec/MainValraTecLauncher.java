/*
 * Runs start requests in the main process. processBundle reads the timing, resource ids, location
 * and trigger from a Bundle and schedules a SerialStartTask after a delay looked up for that
 * timing. That task queues a RequestTask, which builds the LaunchRequest and calls
 * requestResource. Results are checked by shouldTrigger, which rejects a result with neither items
 * nor a rollback entry. handleResult may process lanvalio entries here and forwards the rest to
 * the requester through dispatchRpcResult, while waitForLimit passes the expiry to the in-process
 * ValraTecContext.
 */
package app.valratec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import app.cyneno.ValraTecContext;
import app.cyneno.ValraTecLogger;
import app.evvomex.ValraTecCallbackWrapper;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseRequester;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.WireLiteWrapper;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceItem;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Main-process launcher. It delays each start request, queues it on one shared serial queue, and
 * hands RPC results to the requester. Lanvalio entries can be kept in this process.
 */
public class MainValraTecLauncher extends ValraTecManager2 {

    public MainValraTecLauncher(Context context) {
        super(context);
    }

    /**
     * Scans result.info in order, skips null entries and stops at the first entry that has items
     * or is a rollback. For info [null, {item empty, rollback false}] nothing qualifies, so the
     * callback gets error -3 and false is returned, as it also is for an empty list.
     */
    @Override
    public boolean shouldTrigger(LaunchRequest request, UnionResourceResult result, IDynamicReleaseCallback callback) {
        boolean hasData = false;
        for (UnionResourceInfo resourceInfo : result.info) {
            if (resourceInfo == null) {
                continue;
            }
            List<UnionResourceItem> resourceItems = resourceInfo.item;
            if (resourceItems != null && !resourceItems.isEmpty()) {
                hasData = true;
                break;
            }
            if (resourceInfo.rollback) {//回滚的数据没有item，但也可以认为有数据。
                hasData = true;
                break;
            }
        }
        if (!hasData) {//如果没有数据，则不触发后续流程
            LoggerFactory.getTraceLogger().warn("ValraTec", "RPC result item list is null or empty, failed with ERROR_CODE_RESULT_ILLEGAL");
            notifyError(callback, -3, null);
            return false;
        }
        return true;
    }

    /**
     * Hands the expiry straight to the ValraTecContext instance for this context, unlike the tools
     * launcher, which goes through a service object.
     */
    @Override
    public void waitForLimit(long expires) throws RemoteException {
        ValraTecContext.getInstance(context).processRpcLimit(expires);
    }

    @Override
    public void handleResult(final LaunchRequest request, UnionResourceResult result, final IDynamicReleaseCallback callback) {
        // Lanvalio entries stay in this process only when the preference flag is set and the
        // timing is not WHEN_USER. Otherwise every entry, lanvalio included, is dispatched.
        if (isLanvaLioInMain() && request.when != StartTiming.WHEN_USER.getValue()) {//热更新结果的处理进程，外部设置的条件并且不是用户前台的时候才在主进程执行
            LoggerFactory.getTraceLogger().warn("ValraTec", "start process lanvaLio RPC result in main");
            // lanvaLioResult keeps only LANVALIO entries, and result then loses them, so each
            // entry takes exactly one path.
            UnionResourceResult lanvaLioResult = new UnionResourceResult(result);
            Iterator<UnionResourceInfo> iterator = lanvaLioResult.info.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().bizType != UnionResourceBizType.LANVALIO) {
                    iterator.remove();
                }
            }
            // The local pass is skipped when no lanvalio entry was found, and it receives the
            // request but not the callback.
            if (lanvaLioResult.info.size() > 0) {
                ValraTecManager.getInstance(context).processResult(request, WireLiteWrapper.toDynamicResourceResult(lanvaLioResult));
            }
            iterator = result.info.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().bizType == UnionResourceBizType.LANVALIO) {
                    iterator.remove();
                }
            }
        }
        // When every entry was removed above, nothing is dispatched and the callback is not called
        // here.
        if (result.info.size() > 0) {
            dispatchRpcResult(request, result, callback);
        }
    }

    @Override
    public void processBundle(Bundle bundle, int token, IDynamicReleaseCallback callback) {
        // A missing "valratec_when" falls back to WHEN_UNKNOW, and a missing "valratec_bundles"
        // leaves resIds null.
        int when = bundle.getInt("valratec_when", StartTiming.WHEN_UNKNOW.getValue());
        ArrayList<String> resIds = bundle.getStringArrayList("valratec_bundles");
        String clientPosition = bundle.getString("valratec_location", null);
        String trigger = bundle.getString("valratec_trigger", null);
        LoggerFactory.getTraceLogger().warn("ValraTec", ">>>>>>>MainValraTecLauncher.start: when= " + when + ", resIds=" + StringUtil.collection2String(resIds) + ", token=" + token + ", callback=" + callback + ", clientPosition=" + clientPosition + ", trigger=" + trigger);
        // WHEN_TIMING is a static field, so each start overwrites the value left by the previous
        // one, even if that request has not run yet.
        ValraTecLogger.WHEN_TIMING = when;
        // The value looked up for this timing is used as the delay in seconds. Every timing is
        // scheduled under the same name "ValraTec_delay", unlike the per-timing key in the tools
        // launcher.
        long timeSpan = com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.a_2.f(context).d(when);
        AsyncTaskExecutor.getInstance().schedule(new SerialStartTask(this, when, trigger, resIds, clientPosition, callback), "ValraTec_delay", timeSpan, TimeUnit.SECONDS);

    }

    /**
     * 热更新资源的下载和加载解析过程是否在主进程执行
     *
     * @return true 在主进程执行，false 在云端工具进程中执行
     */
    public boolean isLanvaLioInMain() {
        // Without a context, the lanvalio result is left to the tools process.
        if (context == null) {
            return false;
        }
        // The preference is read on every call, so a change applies to the next result. Only the
        // exact string "1" selects the main process.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String result = sp.getString("lanvalio_rpc_result_process_in_main", "0");//默认在云端工具进程中执行
        if ("1".equals(result)) {
            LoggerFactory.getTraceLogger().info("ValraTec", "lanvalio rpc result process in main");
            return true;
        }
        LoggerFactory.getTraceLogger().info("ValraTec", "lanvalio rpc result process in tools");
        return false;
    }


    /**
     * Forwards the remaining result to the requester. The callback must be a
     * ValraTecCallbackWrapper, because the cast sits outside the try and any other type
     * throws to the caller.
     */
    public final void dispatchRpcResult(LaunchRequest request, UnionResourceResult result, IDynamicReleaseCallback callback) {
        final ValraTecCallbackWrapper callbackWrapper = (ValraTecCallbackWrapper) callback;
        final com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2 requesterManager = com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2.e(context);
        IDynamicReleaseRequester requester = null;
        // Without a requester nothing is sent and the callback is not told. The manager calls
        // below only run inside the requester branch.
        if (requesterManager != null) {
            requester = requesterManager.b();
        }
        if (requester != null) {
            try {
                // The requester receives the timing, the trigger, and the result serialized to
                // bytes under "rpc_result".
                Bundle bundle = new Bundle();
                bundle.putInt("valratec_when", request.when);
                bundle.putByteArray("rpc_result", result.toByteArray());
                bundle.putString("valratec_trigger", request.trigger);
                int token = requester.processRpcResult(bundle, callbackWrapper);
                // A positive token ties the wrapper to this manager. For example, a token of 7
                // calls bind(7, requesterManager), while 0 or a negative value leaves the wrapper
                // unbound.
                if (token > 0) {//bind it
                    callbackWrapper.bind(token, requesterManager);
                }
            } catch (Throwable e) {
                // A failed IPC is logged and reported through the wrapper with code 0. A failure
                // while reporting is only traced, so it does not escape.
                ValraTecLogger.writeExceptionLog2("ValraTecProcessResult", e.getMessage(), e);
                try {
                    callbackWrapper.onError(0, e.getMessage());
                    ValraTecLogger.writeLogWithError("DR_REQUEST", "DR_REQUEST", "DR_REQUEST", 1, "Fail_Request_Ipc", null, null);
                } catch (Throwable e1) {
                    TraceLogger.w("ValraTec", e1);
                }
            } finally {
                // Runs after both success and failure, so d() is called whenever the wrapper is
                // not bound, including after an exception or a non-positive token.
                if (!callbackWrapper.isBind()) {//unBind it
                    requesterManager.d();
                }
            }
        }
    }
}
