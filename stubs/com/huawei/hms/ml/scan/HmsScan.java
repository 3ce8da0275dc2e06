/*
 * Stand-in for Huawei HMS Scan Kit's HmsScan (served only from Huawei's repository): one decoded code, its text and
 * (when asked for) the picture it was read from.
 */
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

public class HmsScan extends HmsScanBase {
    public String originalValue;
    public Bitmap originalBitmap;

    public HmsScan(String originalValue, Bitmap originalBitmap) {
        this.originalValue = originalValue;
        this.originalBitmap = originalBitmap;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
