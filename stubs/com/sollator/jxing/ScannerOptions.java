/*
 * Stand-in for the scanner view library the app calls as com.sollator.jxing (the API of Android-ZXingScanner,
 * renamed): a camera preview whose frames are decoded by zxing core (QR codes); a decoded code is reported once
 * through OnScannerCompletionListener, until restartPreviewAfterDelay. Laser/finder drawing is not done.
 */
package com.sollator.jxing;

public class ScannerOptions {
    public enum LaserStyle {
        COLOR_LINE, RES_LINE, RES_GRID
    }

    int mediaResId;
    boolean laserLineVisible, finderVisible, cornerVisible;
    int laserMoveSpeed, cornerLength, laserResId;
    LaserStyle laserStyle = LaserStyle.COLOR_LINE;

    public static class Builder {
        private final ScannerOptions o = new ScannerOptions();

        public Builder setMediaResId(int resId) {
            o.mediaResId = resId;
            return this;
        }

        public Builder setLaserLineVisible(boolean visible) {
            o.laserLineVisible = visible;
            return this;
        }

        public Builder setFinderVisible(boolean visible) {
            o.finderVisible = visible;
            return this;
        }

        public Builder setCornerVisible(boolean visible) {
            o.cornerVisible = visible;
            return this;
        }

        public Builder setLaserMoveSpeed(int speed) {
            o.laserMoveSpeed = speed;
            return this;
        }

        public Builder setCornerLength(int length) {
            o.cornerLength = length;
            return this;
        }

        public Builder setLaserStyle(LaserStyle style, int resId) {
            o.laserStyle = style;
            o.laserResId = resId;
            return this;
        }

        public ScannerOptions build() {
            return o;
        }
    }
}
