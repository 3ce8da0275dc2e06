/*
 * Stand-in for the vivo ad SDK's app-id watchers (init): whether the ad platform accepted the app id. The ad
 * service can't be had here, so no app id is ever confirmed normal.
 */
package init;

public class AppIdWatchers {
    private static final AppIdWatchers INSTANCE = new AppIdWatchers();

    public static AppIdWatchers getInstance() {
        return INSTANCE;
    }

    public Watcher getWatcher(int platform) {
        return new Watcher();
    }

    public static class Watcher {
        public boolean isAppIdNormal() {
            return false;
        }
    }
}
