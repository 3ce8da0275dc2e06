/*
 * Holds upload settings: target dimensions, a quality level and a timeout. It turns the dimensions
 * and quality into the library's APImageUploadOption. The timeout is not part of that conversion.
 * MPImageService reads it separately and applies it only when positive.
 */
package com.mpaas.multimedia.adapter.api.image;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadOption;

public class MPImageUploadOptions {
    /**
     * Both dimensions are copied unchanged into the library option as image_x and image_y,
     * including 0 when unset.
     */
    public int imageX;
    public int imageY;
    public Quality quality;
    public int timeout;

    public enum Quality {
        ORIGINAL,
        HIGH,
        MIDDLE,
        LOW,
        WEBP,
        DEFAULT
    }

    public int getImageY() {
        return this.imageY;
    }

    public int getImageX() {
        return this.imageX;
    }

    public Quality getQuality() {
        return this.quality;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setImageY(final int imageY) {
        this.imageY = imageY;
    }

    public void setImageX(final int imageX) {
        this.imageX = imageX;
    }

    public void setQuality(final Quality quality) {
        this.quality = quality;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    /**
     * A null quality is treated as DEFAULT. Every other constant maps to the library constant of
     * the same name.
     */
    public APImageUploadOption toUploadOption() {
        final APImageUploadOption apImageUploadOption = new APImageUploadOption();
        apImageUploadOption.setImage_x(this.imageX);
        apImageUploadOption.setImage_y(this.imageY);
        switch (this.quality == null ? Quality.DEFAULT : this.quality) {
            case ORIGINAL: {
                apImageUploadOption.setQua(APImageUploadOption.QUALITITY.ORIGINAL);
                break;
            }
            case HIGH: {
                apImageUploadOption.setQua(APImageUploadOption.QUALITITY.HIGH);
                break;
            }
            case MIDDLE: {
                apImageUploadOption.setQua(APImageUploadOption.QUALITITY.MIDDLE);
                break;
            }
            case LOW: {
                apImageUploadOption.setQua(APImageUploadOption.QUALITITY.LOW);
                break;
            }
            case WEBP: {
                apImageUploadOption.setQua(APImageUploadOption.QUALITITY.WEBP);
                break;
            }
            default: {
                apImageUploadOption.setQua(APImageUploadOption.QUALITITY.DEFAULT);
                break;
            }
        }
        return apImageUploadOption;
    }
}
