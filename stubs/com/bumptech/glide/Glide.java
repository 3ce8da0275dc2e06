/*
 * Stand-in for Glide (com.bumptech.glide, an AAR with Google Maven dependencies): a resource id is set on the
 * ImageView directly; a URL is not fetched (the error image, if one is given, is shown instead).
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static RequestManager with(androidx.fragment.app.Fragment fragment) {
        return new RequestManager();
    }

    public static RequestManager with(android.app.Fragment fragment) {
        return new RequestManager();
    }
}
