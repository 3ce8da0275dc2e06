/*
 * Runs on the "ValraTecRPC" serial queue. It copies a SerialStartTask's fields into a new
 * LaunchRequest and calls the launcher's requestResource with runtime info taken from the current
 * log context.
 */
package app.valratec;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class RequestTask implements Runnable {

    public final SerialStartTask serialTask;

    public RequestTask(SerialStartTask serialTask) {
        this.serialTask = serialTask;
    }

    @Override
    public void run() {
        // token is not set here, so main-process requests keep 0.
        LaunchRequest request = new LaunchRequest();
        request.when = serialTask.when;
        request.trigger = serialTask.trigger;
        request.idList = com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.a_2.f(serialTask.launcher.context).k(serialTask.when);
        request.resIds = serialTask.resIds;
        request.location = serialTask.location;
        RuntimeInfo runInfo = new RuntimeInfo(LoggerFactory.getLogContext());
        serialTask.launcher.requestResource(runInfo, serialTask.launcher.rpcService, request, serialTask.callback);
    }
}
