/*
 * Stand-in for the Nebula container's H5Page: one web page with its context, web view, content view, params and
 * page data.
 */
package com.alipay.mobile.h5container.api;

import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.nebula.webview.APWebView;

public interface H5Page {
    H5Context getContext();

    APWebView getWebView();

    View getContentView();

    Bundle getParams();

    /** A page made without page data has none. */
    default H5PageData getPageData() {
        return null;
    }
}
