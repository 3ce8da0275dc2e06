package web.cookie;

import android.content.Context;

import com.alipay.mobile.cookie.IAlipayCookieSyncManager;

/**
 * Manages the cookie synchronization through an injectable {@link IAlipayCookieSyncManager},
 * by default backed by {@link android.webkit.CookieSyncManager}.
 */
public class CookieSyncFacade {
    /**
     * syncManager is static, so building a facade installs the default manager only when none
     * is set yet, keeping one injected earlier through setSyncManager.
     */
    public CookieSyncFacade(){
        if (syncManager == null){
            syncManager=new CookieSyncManagerAdapter();
        }
    }

    public static class InstanceHolder{
        public static final CookieSyncFacade instance=new CookieSyncFacade();

        public static CookieSyncFacade getInstance() {
            return instance;
        }
    }

    public static CookieSyncFacade getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Shared by all facades. The constructor fills it when unset; setSyncManager overwrites it.
     */
    public static IAlipayCookieSyncManager syncManager;

    /**
     * Creates the CookieSyncManager instance.
     *
     * @param context application context
     */
    public static void createSyncInstance(Context context) {
        // syncManager must already be set, by getInstance() or a constructed facade. initialize
        // guarantees this before calling here.
        syncManager.createInstance(context);
    }

    /**
     * Initialize the CookieSyncManager instance
     *
     */
    public static CookieSyncFacade initialize(Context context){
        // getInstance() fills syncManager only as a side effect of the holder's first
        // initialization. Once the holder exists, a null set through setSyncManager stays null.
        if (syncManager == null){
            getInstance();
        }
        // The platform CookieSyncManager.getInstance throws IllegalStateException unless
        // createInstance has run, so this must precede getSyncInstance.
        createSyncInstance(context);
        return getInstance();
    }


    /**
     * Gets the CookieSyncManager instance.
     *
     */
    public static CookieSyncFacade getSyncInstance(){
        if (syncManager == null){
            getInstance();
        }
        // Refreshes the adapter's platform reference. The caller receives the facade singleton,
        // not the platform object.
        syncManager.getInstance();
        return getInstance();
    }

    /**
     * Resets the sync timer.
     */
    public void resetSync(){
        syncManager.resetSync();
    }

    /**
     * Runs the sync operation.
     */
    public void runSync(){
        syncManager.run();
    }

    /**
     * Injected {@link IAlipayCookieSyncManager}
     *
     * @param syncMgr the manager to use
     */
    public synchronized void setSyncManager(IAlipayCookieSyncManager syncMgr){
        syncManager=syncMgr;
    }

    /**
     * Starts the sync.
     */
    public void startSync(){
        syncManager.startSync();
    }

    /**
     * Stops the sync.
     */
    public void stopSync(){
        syncManager.stopSync();
    }

    /**
     * Tells the CookieManager to sync now.
     */
    public void sync(){
        syncManager.sync();
    }
}
