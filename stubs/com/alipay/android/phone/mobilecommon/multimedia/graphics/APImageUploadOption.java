/*
 * Stand-in for the mPaaS multimedia service's upload options: target size and quality.
 */
package com.alipay.android.phone.mobilecommon.multimedia.graphics;

public class APImageUploadOption {
    public enum QUALITITY {
        ORIGINAL, HIGH, MIDDLE, LOW, WEBP, DEFAULT
    }

    private int imageX;
    private int imageY;
    private QUALITITY qua = QUALITITY.DEFAULT;

    public void setImage_x(int imageX) {
        this.imageX = imageX;
    }

    public void setImage_y(int imageY) {
        this.imageY = imageY;
    }

    public void setQua(QUALITITY qua) {
        this.qua = qua;
    }
}
