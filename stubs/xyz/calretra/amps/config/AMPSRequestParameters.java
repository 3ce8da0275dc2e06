/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps.config;

public class AMPSRequestParameters {
    public String spaceId;
    public int timeOut, width, height, adCount;

    public static class Builder {
        private final AMPSRequestParameters p = new AMPSRequestParameters();

        public Builder setSpaceId(String spaceId) {
            p.spaceId = spaceId;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            p.timeOut = timeOut;
            return this;
        }

        public Builder setWidth(int width) {
            p.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            p.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            p.adCount = adCount;
            return this;
        }

        public AMPSRequestParameters build() {
            return p;
        }
    }
}
