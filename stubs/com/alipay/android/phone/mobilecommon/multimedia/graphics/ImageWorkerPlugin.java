/*
 * Stand-in for the mPaaS multimedia service's image processor: the service runs it on each loaded bitmap.
 */
package com.alipay.android.phone.mobilecommon.multimedia.graphics;

import android.graphics.Bitmap;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;

public abstract class ImageWorkerPlugin {
    public abstract String getPluginKey();

    public abstract Bitmap process(APMultimediaTaskModel model, Bitmap bitmap);
}
