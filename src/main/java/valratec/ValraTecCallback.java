/*
 * Forwards transport lifecycle events for one bundle download to an IDynamicReleaseCallback,
 * adding bundleName and the silent flag to each. Every event is logged first. The listener is
 * optional, and anything it throws is logged as a warning and swallowed, so it never reaches the
 * transport. Progress updates are throttled through the progress field, which keeps the last value
 * forwarded.
 */
package valratec;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.quinox.utils.TraceLogger;

import transport.TransportRequest;
import transport.RpcResponse;

public class ValraTecCallback implements TransportCallback {
    public final String bundleName;
    public final boolean silent;
    /**
     * May be null; every handler checks it before forwarding.
     */
    public final IDynamicReleaseCallback callback;

    public ValraTecCallback(String bundleName, boolean silent, IDynamicReleaseCallback callback) {
        this.callback = callback;
        this.bundleName = bundleName;
        this.silent = silent;
    }

    @Override
    public void onCancelled(TransportRequest transportRequest) {
        TraceLogger.i("ValraTec", "onCancelled(request=" + transportRequest + ")");
        if (this.callback != null) {
            try {
                this.callback.onDownloadCancelled(this.bundleName, this.silent);
            } catch (Throwable th) {
                TraceLogger.w("ValraTec", th);
            }
        }
    }

    /**
     * The transport's code and msg are passed on unchanged, together with bundleName and silent.
     */
    @Override
    public void onFailed(TransportRequest transportRequest, int code, String msg) {
        TraceLogger.w("ValraTec", "onFailed(request=" + transportRequest + ", code=" + code + ", msg=" + msg + ")");
        if (this.callback != null) {
            try {
                this.callback.onDownloadFailed(this.bundleName, code, msg, this.silent);
            } catch (Throwable th) {
                TraceLogger.w("ValraTec", th);
            }
        }
    }

    /**
     * The response is only logged; the listener gets just bundleName and silent.
     */
    @Override
    public void onPostExecute(TransportRequest transportRequest, RpcResponse rpcResponse) {
        TraceLogger.d("ValraTec", "onPostExecute(request=" + transportRequest + ", response=" + rpcResponse + ")");
        if (this.callback != null) {
            try {
                this.callback.onPostDownload(this.bundleName, this.silent);
            } catch (Throwable th) {
                TraceLogger.w("ValraTec", th);
            }
        }
    }

    @Override
    public void onPreExecute(TransportRequest transportRequest) {
        TraceLogger.d("ValraTec", "onPreExecute(request=" + transportRequest + ")");
        if (this.callback != null) {
            try {
                this.callback.onPreDownload(this.bundleName, this.silent);
            } catch (Throwable th) {
                TraceLogger.w("ValraTec", th);
            }
        }
    }

    /**
     * Last progress value forwarded to the listener, starting at 0.0; it changes only when an
     * update is forwarded, not on every call.
     */
    public double progress = 0.0d;

    /**
     * Steps are measured from the last forwarded value, so small ones add up: starting from 0.0,
     * updates of 0.005 and 0.008 are dropped and 0.012 is forwarded, becoming the new base. Any
     * value of about 0.9999 or more is always forwarded, even when repeated.
     */
    @Override
    public void onProgressUpdate(TransportRequest transportRequest, double newProgress) {
        // Only report noticeable steps or near-completion
        if (newProgress - this.progress > 0.009999999776482582 || newProgress >= 0.9998999834060669) {
            // Stored before the listener runs, so a listener that throws does not cause the same
            // step to be sent again.
            this.progress = newProgress;
            if (this.callback != null) {
                try {
                    this.callback.onDownloadProgressUpdate(this.bundleName, newProgress, this.silent);
                } catch (Throwable th) {
                    TraceLogger.w("ValraTec", th);
                }
            }
        }
    }
}
