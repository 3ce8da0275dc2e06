package bitmaputil;

import android.graphics.BitmapFactory;

/**
 * Chooses a power-of-two sample size that brings a picture's longer side down to at most maxSize.
 */
public class BitmapSampler {

    /** What a decode did to a picture: its size, the sample size, the size decoded, the bitmap config. */
    public static class BitmapInfo {
        public int sampleSize;
        public int width;
        public int height;
        public int scaledWidth;
        public int scaledHeight;
        public String configName;
    }

    public static int calculateSampleSize(BitmapFactory.Options options, int maxSize) {
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
