/*
 * Collects the outcome of one asynchronous POST started by SecureHttpClient.postAsync. The outcome
 * callbacks only record succeeded and errorMessage. onFinished then either passes the response to
 * the caller or hands the failure to checkCertAndRetry with a PostRetryListener. The same
 * RequestParams are kept so that a retry can resend them.
 */
package com.mivitro.http;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class PostCallback implements Callback.CommonCallback<String> {
    public boolean succeeded;
    public String errorMessage;

    public final SecureHttpClient client;
    public final String tag;
    public final CancelableCallback callback;
    public final RequestParams params;

    public PostCallback(final SecureHttpClient client, final String tag,
                        final CancelableCallback callback, final RequestParams params) {
        this.client = client;
        this.tag = tag;
        this.callback = callback;
        this.params = params;
        this.succeeded = false;
        this.errorMessage = null;
    }

    public static boolean isSucceeded(PostCallback postCallback) {
        return postCallback.succeeded;
    }

    public static String getErrorMessage(PostCallback postCallback) {
        return postCallback.errorMessage;
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.i(tag + " requestResult:success()\nresult:" + result);
        succeeded = true;
        // On success errorMessage holds the response body, which onFinished passes on as the
        // result.
        errorMessage = result;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.i(tag + " requestResult:error()\nresult:" + ex.toString());
        succeeded = false;
        // Only the exception's localized message is kept, even for HTTP errors; checkCertAndRetry
        // scans that text for SSL error names.
        errorMessage = ex.getLocalizedMessage();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogUtil.i(tag + " requestResult:onCancelled()\nresult:" + cex.toString());
        succeeded = false;
    }

    @Override
    public void onFinished() {
        if (succeeded) {
            if (callback != null) {
                callback.onResult(succeeded, errorMessage);
            }
        } else {
            SecureHttpClient.retryWithSsl(client, tag, errorMessage, new PostRetryListener(this));
        }
    }
}
