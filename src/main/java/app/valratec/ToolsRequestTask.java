/*
 * Builds a LaunchRequest for the tools process from a ToolsSerialStartTask and calls the
 * launcher's requestResource. Unlike the main-process task, it carries the token.
 */
package app.valratec;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class ToolsRequestTask implements Runnable {

    public final ToolsSerialStartTask serialTask;

    public ToolsRequestTask(ToolsSerialStartTask serialTask) {
        this.serialTask = serialTask;
    }

    @Override
    public void run() {
        LaunchRequest request = new LaunchRequest();
        request.when = serialTask.when;
        request.trigger = serialTask.trigger;
        request.idList = com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.a_2.f(serialTask.launcher.context).k(serialTask.when);
        request.resIds = serialTask.resIds;
        request.token = serialTask.token;
        request.location = serialTask.location;
        RuntimeInfo runInfo = new RuntimeInfo(LoggerFactory.getLogContext());
        // A null or empty user id from the log context is replaced by the "user_id" value from the
        // start Bundle, which may itself be null.
        if (TextUtils.isEmpty(runInfo.getUserId())) {
            runInfo.setUserId(serialTask.userId);
        }
        serialTask.launcher.requestResource(runInfo, serialTask.launcher.rpcService, request, serialTask.callback);
    }
}
