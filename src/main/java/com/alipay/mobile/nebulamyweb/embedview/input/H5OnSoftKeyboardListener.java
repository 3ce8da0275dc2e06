package com.alipay.mobile.nebulamyweb.embedview.input;

/**
 * What an embedded input hears from its edit text and the page's keyboards.
 */
public interface H5OnSoftKeyboardListener {
    void onCustomKeyboardHide();

    void onKeyPreIme();

    void onSoftKeyboardShown();

    void onPushWindow();
}
