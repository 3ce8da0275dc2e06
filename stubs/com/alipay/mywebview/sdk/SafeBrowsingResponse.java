/*
 * Stand-in for the MYWeb kernel's safe browsing response.
 */
package com.alipay.mywebview.sdk;

public interface SafeBrowsingResponse {
    void showInterstitial(boolean allowReporting);

    void proceed(boolean report);

    void backToSafety(boolean report);
}
