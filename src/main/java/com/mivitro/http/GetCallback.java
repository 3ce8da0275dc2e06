/*
 * Collects the outcome of one asynchronous GET started by SecureHttpClient.getInternal, then
 * either hands the response to the caller or starts the certificate-refresh path. onSuccess,
 * onError and onCancelled only record state in succeeded and errorMessage. xUtils calls onFinished
 * after them, and it reads that state to pick the branch.
 */
package com.mivitro.http;

import com.mivitro.logassitant.DebugLog;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;

public class GetCallback implements Callback.CommonCallback<String> {
    /**
     * Set by whichever outcome callback ran; read in onFinished and, through isSucceeded, by
     * GetRetryListener.
     */
    public boolean succeeded;
    public String errorMessage;

    public final SecureHttpClient client;
    public final String tag;
    public final CancelableCallback callback;
    public final String url;

    public GetCallback(final SecureHttpClient client, final String tag,
                       final CancelableCallback callback, final String url) {
        this.client = client;
        this.tag = tag;
        this.callback = callback;
        this.url = url;
        this.succeeded = false;
        this.errorMessage = null;
    }

    public static boolean isSucceeded(GetCallback getCallback) {
        return getCallback.succeeded;
    }

    public static String getErrorMessage(GetCallback getCallback) {
        return getCallback.errorMessage;
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.i(tag + " requestResult:success()\nresult:" + result);
        succeeded = true;
        // On success this field carries the response body, which onFinished forwards to the caller
        // as the result.
        errorMessage = result;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        DebugLog.logDebug("请求失败 " + ex);
        succeeded = false;
        if (ex instanceof HttpException) { // HTTP错误
            // For an HTTP status error the server's response text is kept instead of the exception
            // text.
            errorMessage = ((HttpException) ex).getResult();
        } else { // 其他错误
            errorMessage = ex.getLocalizedMessage();
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogUtil.i(tag + " requestResult:onCancelled()\nresult:" + cex.toString());
        // errorMessage is left as it was, normally null, so the refresh path receives a null
        // message and reports false without downloading a certificate.
        succeeded = false;
    }

    @Override
    public void onFinished() {
        if (succeeded) {
            if (callback != null) {
                callback.onResult(true, errorMessage);
            }
        } else {
            // Every failure, cancellation included, goes to checkCertAndRetry, which only
            // refetches the certificate when the message names an SSL trust error.
            SecureHttpClient.retryWithSsl(client, tag, errorMessage, new GetRetryListener(this));
        }
    }
}
