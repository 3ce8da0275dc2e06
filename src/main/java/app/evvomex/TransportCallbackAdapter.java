/*
 * Forwards download lifecycle events to an optional TransportCallback. It passes null wherever the
 * callback expects a request or response object, and it logs anything the callback throws instead
 * of passing it on. onStart, onInstall and onFinish have empty bodies and are left for subclasses
 * to override.
 */
package app.evvomex;

import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.List;

/**
 * 这里是指接口的进度回调，主要是做一些转接处理
 */
@Deprecated
public class TransportCallbackAdapter {
    /**
     * May be null, and every forwarding method checks it before calling, so an adapter built with
     * the no-argument constructor silently drops all events.
     */
    public TransportCallback callback;

    public TransportCallbackAdapter() {
    }

    @Deprecated
    public TransportCallbackAdapter(TransportCallback callback) {
        this.callback = callback;
    }

    public void onStart(List<String> bundles, List<Long> packageLenghs, long totalLength) {
    }

    /**
     * 下载启动前回调
     */
    public void onPreExecute() {
        if (callback != null) {
            try {
                // Catching Throwable here means an exception from the callback is logged and never
                // reaches the code that reported the event.
                callback.onPreExecute(null);
            } catch (Throwable e) {
                TraceLogger.w("ValraTec", e);
            }
        }
    }

    /**
     * 下载过程进度更新回调<br>
     *
     * @param progress 当前的下载进度，百分比
     */
    public void onProgressUpdate(double progress) {
        if (callback != null) {
            try {
                // The value is passed on unchanged; when ValraTecSession drives this adapter it is
                // the accumulated overall percentage, not a single bundle's.
                callback.onProgressUpdate(null, progress);
            } catch (Throwable e) {
                TraceLogger.w("ValraTec", e);
            }
        }
    }

    /**
     * 下载成功后回调
     */
    public void onPostExecute() {
        if (callback != null) {
            try {
                callback.onPostExecute(null, null);
            } catch (Throwable e) {
                TraceLogger.w("ValraTec", e);
            }
        }
    }

    public void onInstall() {
    }

    /**
     * 下载失败回调
     *
     * @param failCode    错误码
     * @param responseMsg 错误信息
     */
    public void onFailed(int failCode, String responseMsg) {
        if (callback != null) {
            try {
                callback.onFailed(null, failCode, responseMsg);
            } catch (Throwable e) {
                TraceLogger.w("ValraTec", e);
            }
        }
    }

    public void onCancelled() {
        if (callback != null) {
            try {
                callback.onCancelled(null);
            } catch (Throwable e) {
                TraceLogger.w("ValraTec", e);
            }
        }
    }

    /**
     * Empty, yet ValraTecSession.onFinish calls it, so completion is visible to a subclass that
     * overrides it.
     */
    public void onFinish() {
    }
}
