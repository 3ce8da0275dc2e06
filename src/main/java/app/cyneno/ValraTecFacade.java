/*
 * Static entry points that forward to the ValraTecApi singleton built from the given context,
 * either to trigger a release with a StartTiming or to query a resource. The boolean parameters
 * b1, b2 and b3 are accepted but never read, so the start variants differ only in the timing and
 * the optional tag they pass on.
 */
package app.cyneno;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.mobile.common.transport.TransportCallback;

import app.evvomex.TransportCallbackAdapter;

/**
 * 版本管理器.
 *
 */
@Deprecated
public final class ValraTecFacade {

    public static void startValraTec(Context context) {
        ValraTecApi.getInstance(context).triggerRelease(StartTiming.WHEN_START);
    }

    public static void sendWithCallback(Context context, String method, final TransportCallback callback) {
        // Wraps the plain TransportCallback in a TransportCallbackAdapter so the request can go
        // through sendRaw.
        sendRaw(context, method, new TransportCallbackAdapter(callback));
    }

    public static void sendRaw(Context context, String method, TransportCallbackAdapter adapter) {
        ValraTecApi.getInstance(context).queryResource(method, adapter);
    }

    // 触发更新释放流程.
    public static void triggerByFlag(Context context, boolean isSyncTrig) {
        // true selects WHEN_SYNC and false selects WHEN_START.
        ValraTecApi.getInstance(context).triggerRelease(isSyncTrig ? StartTiming.WHEN_SYNC : StartTiming.WHEN_START);
    }

    public static void startDefault(Context context, boolean b1, boolean b2) {
        ValraTecApi.getInstance(context).triggerRelease(StartTiming.WHEN_START);
    }

    public static void startWithTiming(Context context, boolean b1, boolean b2, StartTiming startTiming) {
        ValraTecApi.getInstance(context).triggerRelease(startTiming);
    }

    public static void startWithTimingAndFlags(Context context, boolean b1, boolean b2, boolean b3, StartTiming startTiming) {
        ValraTecApi.getInstance(context).triggerRelease(startTiming);
    }

    public static void startWithTimingAndTag(Context context, boolean b1, boolean b2, boolean b3, StartTiming startTiming, String tag) {
        // The tag is passed on as the release reason.
        ValraTecApi.getInstance(context).triggerReleaseWithReason(startTiming, tag);
    }

    public static void startOnLaunch(Context context, boolean b1) {
        ValraTecApi.getInstance(context).triggerRelease(StartTiming.WHEN_START);
    }

    public static DelayTimer listener;
}
