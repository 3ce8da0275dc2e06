/*
 * Runs when the per-timing delay ends and either queues a ToolsRequestTask serially or runs it at
 * once. It holds the start Bundle, so the serial choice is read at run time rather than at
 * scheduling.
 */
package app.valratec;

import android.os.Bundle;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;

import java.util.List;

public class ToolsSerialStartTask implements Runnable {
    public final ToolsValraTecLauncher launcher;
    public final int when;
    public final String trigger;
    public final List resIds;
    public final IDynamicReleaseCallback callback;
    /**
     * In the shown code this is read only for the "serial_request" flag in run.
     */
    public final Bundle bundle;
    public final String key;
    public final String location;
    public final String userId;
    public final int token;

    public ToolsSerialStartTask(ToolsValraTecLauncher launcher, int when, String trigger, List resIds, int token, String location, String userId, IDynamicReleaseCallback callback, Bundle bundle, String key) {
        this.launcher = launcher;
        this.when = when;
        this.trigger = trigger;
        this.resIds = resIds;
        this.token = token;
        this.location = location;
        this.userId = userId;
        this.callback = callback;
        this.bundle = bundle;
        this.key = key;
    }

    @Override
    public void run() {
        ToolsRequestTask requestTask = new ToolsRequestTask(this);
        // Serial unless the bundle sets "serial_request" to false. The queue name becomes
        // "serially_valratec_rpc_<when>".
        if (bundle.getBoolean("serial_request", true)) {
            AsyncTaskExecutor.getInstance().executeSerially(requestTask, "serially_" + key);
        } else {//非串行请求直接在当前线程处理
            // The request then runs on the thread that ran the scheduled task, so its RPC is not
            // ordered with other requests of the same timing.
            requestTask.run();
        }
    }
}
