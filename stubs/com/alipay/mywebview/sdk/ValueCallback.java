/*
 * Stand-in for the MYWeb kernel's value callback, shaped as android.webkit.ValueCallback.
 */
package com.alipay.mywebview.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
