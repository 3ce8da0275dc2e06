package com.alipay.mobile.nebulamyweb.embedview;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import java.lang.ref.WeakReference;

/**
 * A native view embedded in a page (same-layer rendering). The page's context is held weakly; createView builds
 * the view.
 */
public abstract class EmbedViewBase {

    public WeakReference<Context> mContext;

    public abstract View createView();

    /** The page scrolled the embed view; a subclass that scrolls moves its content. */
    public void updateScrollPosition(JSONObject params, H5BridgeContext bridgeContext) {
    }
}
