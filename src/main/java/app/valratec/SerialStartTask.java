/*
 * Runs when the scheduled delay ends and moves the request onto a serial queue, so the delay and
 * the RPC ordering are separate steps. RequestTask reads these fields later.
 */
package app.valratec;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;

import java.util.List;

public class SerialStartTask implements Runnable {
    public final MainValraTecLauncher launcher;
    public final int when;
    public final String trigger;
    /**
     * A raw List holding the resource id strings from the start Bundle. It is null when the Bundle
     * lacked them.
     */
    public final List resIds;
    public final String location;
    public final IDynamicReleaseCallback callback;

    public SerialStartTask(MainValraTecLauncher launcher, int when, String trigger, List resIds, String location, IDynamicReleaseCallback callback) {
        this.launcher = launcher;
        this.when = when;
        this.trigger = trigger;
        this.resIds = resIds;
        this.location = location;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Every main-process request shares the queue name "ValraTecRPC", while the tools
        // side uses one name per timing.
        AsyncTaskExecutor.getInstance().executeSerially(new RequestTask(this), "ValraTecRPC");
    }
}
