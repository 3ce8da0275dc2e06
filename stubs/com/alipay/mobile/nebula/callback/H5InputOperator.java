/*
 * Stand-in for the Nebula container's H5InputOperator: the page input a custom keyboard types into.
 */
package com.alipay.mobile.nebula.callback;

public interface H5InputOperator {
    void resizeAndHideKeyboard();

    void onKeyboardConfirm();
}
