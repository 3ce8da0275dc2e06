/*
 * Stand-in for the Nebula container's back/forward list; c(int) is the item at an index.
 */
package com.alipay.mobile.nebula.webview;

public interface APWebBackForwardList {
    int getCurrentIndex();

    APWebHistoryItem getCurrentItem();

    APWebHistoryItem c(int index);

    int getSize();
}
