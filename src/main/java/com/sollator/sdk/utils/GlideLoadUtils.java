/*
 * Loads images into an ImageView with Glide. Each overload first checks that its host (a Context,
 * an Activity, or a support or framework Fragment) is usable; if not, it logs under TAG and starts
 * no request. The class keeps no state besides TAG, and getInstance always returns the same
 * object.
 */
package com.sollator.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideLoadUtils {

    /**
     * The JVM creates INSTANCE when this holder class is first initialized, on the first
     * getInstance call, and class initialization is thread-safe.
     */
    public static class GlideLoadUtilsHolder {
        private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();

        private GlideLoadUtilsHolder() {
        }
    }

    public static GlideLoadUtils getInstance() {
        return GlideLoadUtilsHolder.INSTANCE;
    }

    private String TAG = "ImageLoader";

    /**
     * Only a null Context is rejected here. The error resource id is shown if the URL fails to
     * load.
     */
    public void glideLoad(Context context, String url, ImageView into, int error) {
        if (context != null) {
            Glide.with(context).load(url).error(error).into(into);
        } else {
            Log.i(TAG, "Picture loading failed,context is null");
        }
    }

    /**
     * TargetApi only tells lint that this method relies on API 17, where Activity.isDestroyed
     * exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void glideLoad(Activity context, int resID, ImageView into) {
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            Log.i(TAG, "Picture loading failed,activity is Destroyed");
        } else {
            // DiskCacheStrategy.RESOURCE stores the decoded, transformed result on disk rather
            // than the original data.
            Glide.with(context).load(resID).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(into);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void glideLoad(Activity context, String url, ImageView into, int error) {
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            Log.i(TAG, "Picture loading failed,activity is Destroyed");
        } else {
            Glide.with(context).load(url).error(error).into(into);
        }
    }

    public void glideLoad(Activity context, String url, ImageView into) {
        /*
         Activity.isDestroyed()在API17以上才有添加
         当你的Android设备还是4.2以下的话就不用对context.isDestroyed()进行判空
         *
        */
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            Log.i(TAG, "Picture loading failed,activity is Destroyed");
        } else {
            Glide.with(context).load(url).into(into);
        }
    }

    /**
     * A fragment with no activity is skipped, because Glide.with needs an attached fragment to tie
     * the request to its lifecycle.
     */
    public void glideLoad(Fragment fragment, String url, ImageView into, int error) {
        if (fragment == null || fragment.getActivity() == null) {
            Log.i(TAG, "Picture loading failed,fragment is null");
        } else {
            Glide.with(fragment).load(url).error(error).into(into);
        }
    }

    public void glideLoad(android.app.Fragment fragment, String url, ImageView into, int error) {
        if (fragment == null || fragment.getActivity() == null) {
            Log.i(TAG, "Picture loading failed,android.app.Fragment is null");
        } else {
            Glide.with(fragment).load(url).error(error).into(into);
        }
    }
}
