/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): ads can't be had here. Only the listener types
 * that ads/AdListenerHelper tells apart; nothing loads an ad, so none of their callbacks is ever called.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    interface FeedAdListener {
    }

    interface DrawFeedAdListener {
    }

    interface NativeAdListener {
    }

    interface CSJSplashAdListener {
    }

    interface RewardVideoAdListener {
    }

    interface FullScreenVideoAdListener {
    }

    interface NativeExpressAdListener {
    }
}
