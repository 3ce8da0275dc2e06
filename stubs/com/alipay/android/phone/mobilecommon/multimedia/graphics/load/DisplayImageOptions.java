/*
 * Stand-in for the mPaaS multimedia service's display options: target size, placeholder, processor, memory cache.
 */
package com.alipay.android.phone.mobilecommon.multimedia.graphics.load;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.ImageWorkerPlugin;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CutScaleType;

public class DisplayImageOptions {
    public int width;
    public int height;
    public Drawable loadingImage;
    public CutScaleType scaleType;
    public ImageWorkerPlugin processor;
    public boolean cacheInMem;

    public static class Builder {
        private final DisplayImageOptions options = new DisplayImageOptions();

        public Builder setContext(Context context) {
            return this;
        }

        public Builder width(int width) {
            options.width = width;
            return this;
        }

        public Builder height(int height) {
            options.height = height;
            return this;
        }

        public Builder showImageOnLoading(Drawable drawable) {
            options.loadingImage = drawable;
            return this;
        }

        public Builder imageScaleType(CutScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public Builder setProcessor(ImageWorkerPlugin processor) {
            options.processor = processor;
            return this;
        }

        public Builder cacheInMem(boolean cacheInMem) {
            options.cacheInMem = cacheInMem;
            return this;
        }

        public DisplayImageOptions build() {
            return options;
        }
    }
}
