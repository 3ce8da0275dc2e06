/*
 * Stand-in for the MYWeb kernel's back/forward list, shaped as android.webkit.WebBackForwardList.
 */
package com.alipay.mywebview.sdk;

public interface WebBackForwardList {
    WebHistoryItem getCurrentItem();

    int getCurrentIndex();

    WebHistoryItem getItemAtIndex(int index);

    int getSize();
}
