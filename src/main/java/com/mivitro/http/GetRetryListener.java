/*
 * Continues a failed GET after checkCertAndRetry answers. On true it reissues the request once
 * under a tag that blocks a further refresh; otherwise it reports the original failure to the
 * caller.
 */
package com.mivitro.http;

public class GetRetryListener extends CancelableCallback {
    public final GetCallback outer;

    public GetRetryListener(GetCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(boolean succeeded, String result) {
        if (succeeded) {
            outer.client.get2("SSLHandshakeException", outer.url, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onResult(GetCallback.isSucceeded(outer), GetCallback.getErrorMessage(outer));
            }
        }
    }
}
