/*
 * Stand-in for Glide (com.bumptech.glide, an AAR with Google Maven dependencies): a resource id is set on the
 * ImageView directly; a URL is not fetched (the error image, if one is given, is shown instead).
 */
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

public class RequestBuilder {
    private final Integer resId;
    private int errorId;

    RequestBuilder(Integer resId) {
        this.resId = resId;
    }

    public RequestBuilder error(int resId) {
        errorId = resId;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        return this;
    }

    public void into(ImageView view) {
        if (resId != null) {
            view.setImageResource(resId);
        } else if (errorId != 0) {
            view.setImageResource(errorId);
        }
    }
}
