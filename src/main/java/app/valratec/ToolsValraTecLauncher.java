/*
 * Runs start requests in the tools process. processBundle schedules a ToolsSerialStartTask under a
 * per-timing key, which leads to ToolsRequestTask and requestResource. handleResult processes each
 * result on one serial queue and records the request's token in pendingRequests only while
 * processResult runs. During that window, isTypeEnabled can cancel that request's transport
 * listeners.
 */
package app.valratec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import app.cyneno.ValraTecLogger;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.android.phone.mobilecommon.valratec.utils.NetUtil;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.WireLiteWrapper;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;

import app.releasestate.ReleaseStateHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ToolsValraTecLauncher extends ValraTecManager2 {
    public ToolsValraTecLauncher(Context context) {
        super(context);
    }

    @Override
    public boolean isTypeEnabled(int token) {
        // Returns true only while a result with this token is being processed, and in that case it
        // cancels that request's reachable transport requests. A failure while cancelling is
        // traced, but true is still returned.
        LaunchRequest request = pendingRequests.get(token);
        if (request != null) {
            try {
                request.notifyListeners();
            } catch (Throwable e) {
                TraceLogger.e("ValraTec", e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void waitForLimit(long expires) throws RemoteException {
        com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process.a_2 serviceManager = com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process.a_2.c(context);
        // The object from c(context) is passed to b in finally, so that call happens even when
        // processRpcLimit throws. The exception still reaches the caller.
        try {
            serviceManager.a().processRpcLimit(expires);
        } finally {
            com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process.a_2.b(context, serviceManager);
        }
    }

    @Override
    public void handleResult(final LaunchRequest request, UnionResourceResult result, final IDynamicReleaseCallback callback) {
        // Results run one at a time on the "ProcessValraTecResult" queue.
        AsyncTaskExecutor.getInstance().executeSerially(new Runnable() {
            @Override
            public void run() {
                runWifiRecord(ToolsValraTecLauncher.this);
                request.callback = callback;
                // The request is registered by token before processing and removed in finally, so
                // an exception from processResult still clears the entry.
                pendingRequests.put(request.token, request);
                boolean processed;
                try {
                    processed = ValraTecManager.getInstance(context).processResult(request, WireLiteWrapper.toDynamicResourceResult(result));
                } finally {
                    pendingRequests.remove(Integer.valueOf(request.token));
                }
                // Only a false outcome calls updateState with false. An exception from
                // processResult skips this call and leaves the runnable.
                if (!processed) {
                    ReleaseStateHelper.updateState(context, false);
                }
            }
        }, "ProcessValraTecResult");
    }

    @Override
    public void processBundle(Bundle bundle, int token, IDynamicReleaseCallback callback) {
        int when = bundle.getInt("valratec_when", StartTiming.WHEN_UNKNOW.getValue());
        ArrayList<String> resIds = bundle.getStringArrayList("valratec_bundles");
        String clientPosition = bundle.getString("valratec_location", null);
        String trigger = bundle.getString("valratec_trigger", null);
        // Unlike the main launcher, the Bundle may carry "user_id", which is used later when the
        // log context has no user.
        String userId = bundle.getString("user_id", null);
        LoggerFactory.getTraceLogger().warn("ValraTec", ">>>>>>>ToolsValraTecLauncher.start: when= " + when + ", resIds=" + StringUtil.collection2String(resIds) + ", token=" + token + ", callback=" + callback + ", clientPosition=" + clientPosition);
        ValraTecLogger.WHEN_TIMING = when;
        // One key per timing, e.g. when=3 gives "valratec_rpc_3", so different timings don't
        // share a schedule or serial queue name.
        String serialKey = "valratec_rpc_" + when;
        long timeSpan = com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.a_2.f(context).d(when);
        // The comparison ignores case, and a null trigger fails it, which keeps the timing's
        // delay.
        if ("Recovery".equalsIgnoreCase(trigger)) {//恢复模式下立即请求
            timeSpan = 0;
        }
        AsyncTaskExecutor.getInstance().schedule(new ToolsSerialStartTask(this, when, trigger, resIds, token, clientPosition, userId, callback, bundle, serialKey), serialKey, timeSpan, TimeUnit.SECONDS);
    }

    public static void runWifiRecord(ToolsValraTecLauncher toolsValraTecLauncher) {
        toolsValraTecLauncher.recordWifiInterval();
    }

    /**
     * Measures, on Wi-Fi only, the time since the last result processed on Wi-Fi. For example,
     * last_wifi_time 1,000,000 and now 4,600,000 store a wifi_interval of 3,600,000 ms. With no
     * earlier record, the interval counts from client_upgrade_time instead.
     */
    public final void recordWifiInterval() {
        String net = NetUtil.getNetworkType(context);
        boolean isWifiNet = NetUtil.NetLevel.LEVEL_WIFI.getDesc().equals(net);
        if (isWifiNet) {
            SharedPreferences sp = context.getSharedPreferences("ValraTecTools", Context.MODE_PRIVATE);
            long startWifiTime = sp.getLong("last_wifi_time", 0);
            if (startWifiTime != 0) {//存在上次 wifi 网络记录时间值，则计算
                long curTime = System.currentTimeMillis();
                long wifiTime = curTime - startWifiTime;
                sp.edit().putLong("wifi_interval", wifiTime).apply();
            } else {//不存在上次 wifi 网络记录时间值，则，用当前时间 减去 客户端升级时间
                long firstTime = sp.getLong("client_upgrade_time", 0);
                long curTime = System.currentTimeMillis();
                long wifiTime = curTime - firstTime;
                sp.edit().putLong("wifi_interval", wifiTime).apply();
            }
            // The timestamp is written with a synchronous commit after the interval's asynchronous
            // apply, so the next call measures from this run.
            sp.edit().putLong("last_wifi_time", System.currentTimeMillis()).commit();
        }
    }
}
