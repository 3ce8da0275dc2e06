/*
 * Click listener that forwards a click to onMultiClick only when at least 3000 ms have passed
 * since the last forwarded click.
 */
package com.sollator.sdk.utils;

import android.view.View;

/**********************************************************************************************************
 *
 * File : OnMultiClickListener class
 * Description : 防重复点击
 *
 *
 **********************************************************************************************************/
public abstract class OnMultiClickListener implements View.OnClickListener {

    // 两次点击按钮之间的点击间隔不能少于[3000毫秒]
    private static final int MIN_CLICK_DELAY_TIME = 3000;

    private long lastClickTime;

    public abstract void onMultiClick(View v); // 点击事件

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes. For example, clicks at t, t+1000
        // and t+3000 forward the first and third, because dropped clicks do not move the window.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) { // 两次点击时间超过设置值
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

}
