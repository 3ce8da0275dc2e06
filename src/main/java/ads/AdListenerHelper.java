/*
 * Decides on every call whether ad-loading listeners and position events pass through untouched or
 * are routed through the adlistener wrappers and s0_2.k. Each public method first asks
 * AppIdWatchers for watcher 1. When that watcher reports isAppIdNormal(), wrapListener hands back
 * the caller's own listener and each logCodeN method returns without doing anything. Otherwise
 * wrapListener picks a wrapper by the listener's TTAdNative interface and passes positionId and
 * adType to it, and each logCodeN forwards positionId with its fixed code to s0_2.k. The watcher
 * is asked again on every call, so no decision is cached.
 */
package ads;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.vivo.mobilead.util.s0_2;

import adlistener.DrawFeedAdListenerWrapper;
import adlistener.ExtraDevice;
import adlistener.FeedAdListenerWrapper;
import adlistener.NativeAdListenerWrapper;
import adlistener.NativeExpressAdListenerWrapper;
import adlistener.ResultTypeHelper;
import adlistener.SplashAdListenerWrapper;
import init.AppIdWatchers;

public class AdListenerHelper {

    /**
     * Each constant is the value that the logCodeN method with the same number passes to s0_2.k.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;

    /**
     * A null listener returns null before the watcher is consulted, so callers may pass an absent
     * listener without a check.
     */
    public static <T> T wrapListener(T listener, String positionId, int adType) {
        if (listener == null) {
            return null;
        }

        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return listener;
        }

        // The instanceof tests run in this order and the first match wins, so a listener
        // implementing both FeedAdListener and NativeAdListener gets only a FeedAdListenerWrapper.
        if (listener instanceof TTAdNative.FeedAdListener) {
            return (T) new FeedAdListenerWrapper((TTAdNative.FeedAdListener) listener, positionId, adType);
        } else if (listener instanceof TTAdNative.DrawFeedAdListener) {
            return (T) new DrawFeedAdListenerWrapper((TTAdNative.DrawFeedAdListener) listener, positionId, adType);
        } else if (listener instanceof TTAdNative.NativeAdListener) {
            return (T) new NativeAdListenerWrapper((TTAdNative.NativeAdListener) listener, positionId, adType);
        } else if (listener instanceof TTAdNative.CSJSplashAdListener) {
            return (T) new SplashAdListenerWrapper((TTAdNative.CSJSplashAdListener) listener, positionId, adType);
        } else if (listener instanceof TTAdNative.RewardVideoAdListener) {
            return (T) new ResultTypeHelper((TTAdNative.RewardVideoAdListener) listener, positionId, adType);
        } else if (listener instanceof TTAdNative.FullScreenVideoAdListener) {
            return (T) new ExtraDevice((TTAdNative.FullScreenVideoAdListener) listener, positionId, adType);
        } else if (listener instanceof TTAdNative.NativeExpressAdListener) {
            return (T) new NativeExpressAdListenerWrapper((TTAdNative.NativeExpressAdListener) listener, positionId, adType);
        } else {
            // Listeners of any other type come back unchanged, the same result as the
            // normal-app-id case.
            return listener;
        }
    }

    /**
     * A normal app id makes this a no-op. Otherwise positionId goes to s0_2.k with CODE_12. The
     * logCodeN methods below differ only in the code sent.
     */
    public static void logCode12(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_12);
    }

    public static void logCode3(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_3);
    }

    public static void logCode11(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_11);
    }

    public static void logCode1(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_1);
    }

    public static void logCode9(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_9);
    }

    public static void logCode4(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_4);
    }

    public static void logCode10(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_10);
    }

    public static void logCode8(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_8);
    }

    public static void logCode7(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_7);
    }

    /**
     * Adding a new code means adding a constant plus a copy of this guard-and-forward pair.
     */
    public static void logCode2(String positionId) {
        if (AppIdWatchers.getInstance().getWatcher(1).isAppIdNormal()) {
            return;
        }
        s0_2.k(positionId, CODE_2);
    }

}
