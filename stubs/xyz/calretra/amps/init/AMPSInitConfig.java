/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps.init;

import xyz.calretra.amps.config.AMPSPrivacyConfig;

public class AMPSInitConfig {
    public String appId, appName;
    public AMPSPrivacyConfig privacyConfig;

    public static class Builder {
        private final AMPSInitConfig c = new AMPSInitConfig();

        public Builder setAppId(String appId) {
            c.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            c.appName = appName;
            return this;
        }

        public Builder setAMPSPrivacyConfig(AMPSPrivacyConfig config) {
            c.privacyConfig = config;
            return this;
        }

        public AMPSInitConfig build() {
            return c;
        }
    }
}
