/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps.config;

public class AMPSPrivacyConfig {
    public boolean isCanUseWifiState() {
        return true;
    }
}
