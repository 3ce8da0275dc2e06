/*
 * Holds the display settings for one image load and turns them into the media library's
 * DisplayImageOptions. Callers build an instance through Builder. MPImageService then calls
 * toDisplayImageOptions, which forwards only the values that were actually set. ScaleType maps
 * this API's scale modes onto the library's CutScaleType. A supplied MPImagePlugin is wrapped as
 * an ImageWorkerPlugin, so it can post-process the decoded bitmap.
 */
package com.mpaas.multimedia.adapter.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.ImageWorkerPlugin;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CutScaleType;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;

public class MPImageDisplayOptions {

    /**
     * The int value is only exposed through getValue. The conversion to the library type goes
     * through toCutScaleType.
     */
    public enum ScaleType {
        NONE(0),
        KEEP_RATIO(1),
        CENTER_CROP(2),
        EXACTLY_STRETCHED(3),
        SCALE_AUTO_LIMIT(4);

        private int value;

        ScaleType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }

        /**
         * NONE maps to NONE_SAFE rather than a plain NONE. SCALE_AUTO_LIMIT is reached through
         * default, as is any constant added later.
         */
        public final CutScaleType toCutScaleType() {
            switch (this) {
                case NONE:
                    return CutScaleType.NONE_SAFE;
                case KEEP_RATIO:
                    return CutScaleType.KEEP_RATIO;
                case CENTER_CROP:
                    return CutScaleType.CENTER_CROP;
                case EXACTLY_STRETCHED:
                    return CutScaleType.EXACTLY_STRETCHED;
                default:
                    return CutScaleType.SCALE_AUTO_LIMIT;
            }
        }
    }

    public Drawable loadingImage;
    public int width;
    public int height;
    public ScaleType scaleType;
    public MPImagePlugin plugin;
    public boolean cacheInMemory;

    public MPImageDisplayOptions() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Drawable getLoadingImage() {
        return loadingImage;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public MPImagePlugin getPlugin() {
        return plugin;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    /**
     * Width and height start at -1 to mean "unset". Because toDisplayImageOptions only forwards
     * positive sizes, both -1 and the 0 of a directly constructed instance leave the size to the
     * library.
     */
    public static final class Builder {
        public int width = -1;
        public int height = -1;
        public Drawable loadingImage;
        public ScaleType scaleType;
        public MPImagePlugin plugin;
        public boolean cacheInMemory;

        public final Builder width(int i) {
            this.width = i;
            return this;
        }

        public final Builder height(int i) {
            this.height = i;
            return this;
        }

        public final Builder loadingImage(Drawable drawable) {
            this.loadingImage = drawable;
            return this;
        }

        public final Builder scaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public final Builder plugin(MPImagePlugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public final Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /**
         * Each call copies the builder's current values into a new instance, so one builder can
         * produce several independent option sets.
         */
        public final MPImageDisplayOptions build() {
            MPImageDisplayOptions options = new MPImageDisplayOptions();
            options.plugin = plugin;
            options.loadingImage = loadingImage;
            options.scaleType = scaleType;
            options.width = width;
            options.height = height;
            options.cacheInMemory = cacheInMemory;
            return options;
        }
    }

    /**
     * Each optional value is applied only when meaningful. Example: width 200 with height -1 sets
     * only the width. A null scaleType leaves the library default. The cache flag is the
     * exception: it is always passed, so an unset flag sends false.
     */
    public DisplayImageOptions toDisplayImageOptions(Context context) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (context != null) {
            builder.setContext(context);
        }
        if (width > 0) {
            builder.width(width);
        }
        if (height > 0) {
            builder.height(height);
        }
        if (loadingImage != null) {
            builder.showImageOnLoading(loadingImage);
        }
        if (scaleType != null) {
            builder.imageScaleType(scaleType.toCutScaleType());
        }
        if (plugin != null) {
            // The wrapper calls getPlugin() each time it processes, so it uses whatever plugin the
            // field holds at that moment. The task model argument is ignored, and the plugin key
            // is reported as null.
            builder.setProcessor(new ImageWorkerPlugin() {
                @Override
                public String getPluginKey() {
                    return null;
                }

                @Override
                public Bitmap process(APMultimediaTaskModel model, Bitmap bitmap) {
                    return getPlugin().process(bitmap);
                }
            });
        }
        builder.cacheInMem(cacheInMemory);
        return builder.build();
    }
}
