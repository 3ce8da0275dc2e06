/*
 * Stand-in for the AMPS ads Flutter plugin (xyz.calretra.calretra_sdk): the splash ad loaded for the Dart side.
 * The ad SDK stand-in loads none.
 */
package xyz.calretra.calretra_sdk.manager;

import xyz.calretra.amps.ad.splash.AMPSSplashAd;

public class AMPSSplashManager {
    private static final AMPSSplashManager INSTANCE = new AMPSSplashManager();

    public static AMPSSplashManager getInstance() {
        return INSTANCE;
    }

    public AMPSSplashAd getSplashAd() {
        return null;
    }
}
