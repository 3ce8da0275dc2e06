/*
 * Stand-in for the MYWeb kernel's history item, shaped as android.webkit.WebHistoryItem.
 */
package com.alipay.mywebview.sdk;

import android.graphics.Bitmap;

public interface WebHistoryItem {
    String getUrl();

    String getOriginalUrl();

    String getTitle();

    Bitmap getFavicon();
}
