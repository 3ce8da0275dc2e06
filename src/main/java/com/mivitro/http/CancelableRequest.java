/*
 * Base for a handler whose onComplete gets the result text, its URL and a from-cache flag, with
 * optional error and cancel hooks and a stored xUtils Cancelable.
 */
package com.mivitro.http;

import org.xutils.common.Callback;

public abstract class CancelableRequest {

    public Callback.Cancelable cancelable = null;

    public abstract boolean onComplete(boolean is_cache, String url, String result);

    public void onError(String message) {

    }

    public void onCancel() {

    }

    public Callback.Cancelable getCancelable() {
        return cancelable;
    }

    public int getCancelableHash() {
        return cancelable == null ? -1 : cancelable.hashCode();
    }

    /**
     * The url argument is not kept; only the cancelable is stored.
     */
    public void setCancelable(String url, Callback.Cancelable value) {
        cancelable = value;
    }
}
