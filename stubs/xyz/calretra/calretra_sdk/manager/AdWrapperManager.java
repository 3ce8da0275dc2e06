/*
 * Stand-in for the AMPS ads Flutter plugin (xyz.calretra.calretra_sdk): the native ad views loaded for the Dart
 * side, by ad id. The ad SDK stand-in loads none, so no view is ever held.
 */
package xyz.calretra.calretra_sdk.manager;

import android.view.View;

public class AdWrapperManager {
    private static final AdWrapperManager INSTANCE = new AdWrapperManager();

    public static AdWrapperManager getInstance() {
        return INSTANCE;
    }

    public View getAdView(String adId) {
        return null;
    }
}
