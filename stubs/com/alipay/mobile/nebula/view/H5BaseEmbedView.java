/*
 * Stand-in for the Nebula container's H5BaseEmbedView, the base of a native view rendered inside a page
 * (same-layer rendering). The container calls onCreate with the page, asks for the view, and hands on the page's
 * render params, messages and lifecycle.
 */
package com.alipay.mobile.nebula.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class H5BaseEmbedView {
    public WeakReference<Context> mContext;
    public WeakReference<H5Page> mH5Page;

    public void onCreate(Context context, H5Page h5Page) {
        mContext = new WeakReference<>(context);
        mH5Page = new WeakReference<>(h5Page);
    }

    public abstract View getView2(int ownerWidth, int ownerHeight, String viewId, String type,
                                  Map<String, String> params);

    public abstract View getSpecialRestoreView(int ownerWidth, int ownerHeight, String viewId, String type,
                                               Map<String, String> params);

    public abstract Bitmap getSnapshot(int ownerWidth, int ownerHeight, String viewId, String type,
                                       Map<String, String> params);

    public abstract View getWebViewContent();

    public abstract void onBackPressed();

    public abstract void onEmbedViewAttachedToWebView(int ownerWidth, int ownerHeight, String viewId, String type,
                                                      Map<String, String> params);

    public abstract void onEmbedViewDestroy(int ownerWidth, int ownerHeight, String viewId, String type,
                                            Map<String, String> params);

    public abstract void onEmbedViewDetachedFromWebView(int ownerWidth, int ownerHeight, String viewId, String type,
                                                        Map<String, String> params);

    public abstract void onEmbedViewParamChanged(int ownerWidth, int ownerHeight, String viewId, String type,
                                                 Map<String, String> params, String[] names, String[] values);

    public abstract void onEmbedViewVisibilityChanged(int ownerWidth, int ownerHeight, String viewId, String type,
                                                      Map<String, String> params, int visibility);

    public abstract void onReceivedMessage(String action, JSONObject params, H5BridgeContext bridgeContext);

    public abstract void onReceivedRender(JSONObject params, H5BridgeContext bridgeContext);

    public abstract void onWebViewPause();

    public abstract void onWebViewResume();

    /** Whether the view shows its own keyboard instead of the system one. */
    public abstract boolean displaySoftKeyboard(String type, int flag);
}
