/*
 * Stand-in for the mPaaS multimedia image service interface: load an image (path or bytes) into a view, drop it
 * from the cache, upload one.
 */
package com.alipay.android.phone.mobilecommon.multimedia.api.interf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUpRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;

public interface APMultimediaImageServiceProtocol {
    APMultimediaTaskModel loadImage(byte[] data, ImageView view, Drawable loading, int width, int height,
                                    APImageDownLoadCallback callback, DisplayImageOptions options, String business);

    APMultimediaTaskModel loadImage(String path, ImageView view, DisplayImageOptions options,
                                    APImageDownLoadCallback callback, String business);

    int deleteCache(String path);

    APMultimediaTaskModel uploadImage(APImageUpRequest request, String business);
}
