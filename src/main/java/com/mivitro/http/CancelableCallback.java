/*
 * Base for a callback that gets a success flag and message, with an optional onStart hook, and
 * holds an xUtils Cancelable that can be set and read.
 */
package com.mivitro.http;

import org.xutils.common.Callback;

public abstract class CancelableCallback {

    public Callback.Cancelable cancelable = null;

    public abstract void onResult(boolean success, String message);

    public void onStart() {
    }

    public Callback.Cancelable getCancelable() {
        return cancelable;
    }

    public int getCancelableHash() {
        // -1 stands for no cancelable being set.
        return cancelable == null ? -1 : cancelable.hashCode();
    }

    public void setCancelable(Callback.Cancelable value) {
        cancelable = value;
    }
}
