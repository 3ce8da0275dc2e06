/*
 * Holds the token and requester of one dynamic-release run so that it can be cancelled. It also
 * maps the wrapper's per-bundle events onto TransportCallbackAdapter's simpler calls, dropping the
 * bundle ids. Errors and download failures both become onFailed.
 */
package app.evvomex;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseRequester;
import com.alipay.mobile.quinox.utils.TraceLogger;

/**
 * 会话维护
 */
public class ValraTecSession {

    public IDynamicReleaseRequester requester;
    public TransportCallbackAdapter callback;
    /**
     * Stays 0 until bind, and cancel treats any non-positive token as unbound.
     */
    public int token;

    public ValraTecSession(TransportCallbackAdapter callback) {
        this.callback = callback;
    }

    public ValraTecSession() {
    }

    public void bind(int token, IDynamicReleaseRequester requester) {
        this.token = token;
        this.requester = requester;
    }

    /**
     * Returns true only when a positive token and a requester are present and the cancel call did
     * not throw; the token is kept, so calling again repeats the request.
     */
    public boolean cancel() {
        try {
            if (token > 0 && requester != null) {
                requester.cancel(token);
                return true;
            }
        } catch (Throwable e) {
            TraceLogger.w("ValraTec", e);
        }
        return false;
    }

    public void onStart(int bundleCount, long totalSize) {
    }

    public void onError(int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onFailed(errorCode, errorMsg);
        }
    }

    public void onPreDownload(String taskId) {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    public void onPostDownload(String taskId) {
        if (callback != null) {
            callback.onPostExecute();
        }
    }

    public void onDownloadFailed(String taskId, int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onFailed(errorCode, errorMsg);
        }
    }

    public void onDownloadCancelled(String taskId) {
        if (callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * The single-bundle percents are dropped; totalPercents comes from the wrapper's
     * non-decreasing maximum.
     */
    public void onDownloadProgressUpdate(String taskId, double percents, double totalPercents) {
        if (callback != null) {
            callback.onProgressUpdate(totalPercents);
        }
    }

    /**
     * The restart flag is not passed on, since the adapter's onFinish takes no arguments.
     */
    public void onFinish(boolean restart) {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
