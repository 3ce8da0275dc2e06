/*
 * Stand-in for Glide (com.bumptech.glide, an AAR with Google Maven dependencies): a resource id is set on the
 * ImageView directly; a URL is not fetched (the error image, if one is given, is shown instead).
 */
package com.bumptech.glide;

public class RequestManager {
    public RequestBuilder load(String url) {
        return new RequestBuilder(null);
    }

    public RequestBuilder load(Integer resId) {
        return new RequestBuilder(resId);
    }
}
