/*
 * Stand-in for the Nebula container's H5InputBoardProvider: a provider of custom keyboards for page inputs, each
 * registered under a keyboard type and shown through its listener.
 */
package com.alipay.mobile.nebula.provider;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alipay.mobile.nebula.webview.APWebView;

public interface H5InputBoardProvider {
    interface OnKeyboardEventListener {
        View getKeyboard();

        boolean isKeyboardShown();

        void setTextChanged(boolean hasTextChange);

        boolean onHide();

        boolean onRelease();

        boolean onShow(Activity activity, APWebView webView);
    }

    View getCurrentKeyboard();

    void hideKeyboard();

    void init(Context context, APWebView webView);

    boolean hasVisibleKeyboard();

    void release();

    void registerListener(String type, OnKeyboardEventListener listener);

    void setKeyboardFlag(boolean flag);

    void switchListener(String type);
}
