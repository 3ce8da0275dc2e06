/*
 * Continues a failed POST after checkCertAndRetry answers. On true it resends the same params once
 * under the "SSLHandshakeException" tag, which blocks another refresh; otherwise it reports the
 * stored failure.
 */
package com.mivitro.http;

public class PostRetryListener extends CancelableCallback {
    public final PostCallback outer;

    public PostRetryListener(PostCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(boolean succeeded, String result) {
        if (succeeded) {
            outer.client.postAsync("SSLHandshakeException", outer.params, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onResult(PostCallback.isSucceeded(outer), PostCallback.getErrorMessage(outer));
            }
        }
    }
}
