/*
 * Declares, without implementing, what an app info service must report: ids for the product,
 * release, channel, tracker and mPaaS app and workspace, flags for release type, debugging and
 * background state, and native library loading. Each subclass decides the values.
 */
package appinfo;

/** The app info service: product, release, channel and mPaaS ids, and the app's foreground state. */
public abstract class AppInfoManager {
    public abstract String getAppIdForMPaaS();
    public abstract String getAppKeyForMPaaS();
    public abstract String getChannelId();
    public abstract String getLastTagId();
    public abstract String getMpaasAppNameForMPaaS();
    public abstract String getProductId();
    public abstract String getProductVersion();
    public abstract String getReleaseCode();
    public abstract String getReleaseType();
    public abstract String getTrackerID();
    public abstract String getWorkspaceIdForMPaaS();
    public abstract String getmAwid();
    public abstract boolean isAppInside();
    public abstract boolean isBackgroundRunning();
    public abstract boolean isDebuggable();
    public abstract boolean isInBackground();
    public abstract boolean isReleaseTypeDev();
    public abstract boolean isReleaseTypeRC();
    /**
     * The time of the last move to the background; the subclass decides its unit.
     */
    public abstract long lastGotoBackgroundTimestamp();
    public abstract void loadLibrary(String libName);
    public abstract String getProductName();
}
