/*
 * Tracks a smoothed level and mean deviation of measurements, combining them into estimate;
 * estimate stays 500 until the first update.
 */
package com.alipay.mobile.common.transport.utils;

/**
 * 平滑评估器
 */
public class SmoothedEstimator {
    public double level = 0;
    public double deviation = 0;
    public double estimate = 500;

    /**
     * 更新评估器
     */
    public void update(double measure) {
        if (level == 0) {
            //首次初始赋值
            level = measure;
            deviation = measure * 0.25;
            // A first measure of 1000 gives deviation 250, raised to 500, so estimate is 1000 + 4
            // * 500 = 3000.
            if (!(deviation > 500)) {
                deviation = 500;
            }
        } else {
            // A next measure of 2000 gives level 1100, delta 900, deviation 600 and estimate 3500.
            level += (measure - level) * 0.1;
            double delta = measure - level;
            if (delta < 0) {
                delta = -delta;
            }
            deviation = deviation * 0.75 + delta * 0.25;
        }
        estimate = level * 1 + deviation * 4;
    }

    /**
     * 清理评估器
     */
    public void reset() {
        estimate = 0;
        deviation = 0;
        level = 0;
    }

}
