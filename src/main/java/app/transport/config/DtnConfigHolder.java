/*
 * onConfigUpdated returns the single DtnSettings-derived instance, building it on first call under
 * a lock on DtnSettings.class; the volatile field publishes it fully built.
 */
package app.transport.config;

public class DtnConfigHolder extends DtnSettings {
    public static final String DTN_NAME = "android_dtn";
    public static volatile DtnConfigHolder instance;

    public static DtnConfigHolder onConfigUpdated() {
        if (instance == null) {
            synchronized (DtnSettings.class) {
                if (instance == null) {
                    instance = new DtnConfigHolder();
                }
            }
        }

        return instance;
    }
}
