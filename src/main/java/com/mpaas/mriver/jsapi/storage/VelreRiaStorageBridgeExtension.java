/*
 * Serves mini-program key-value storage bridge actions, keeping entries in one database per app id
 * and user id obtained from StorageDatabaseManager. Each tiny-storage action may first post a
 * background migration pass. Most then hand off to a do* helper that validates params, resolves
 * both ids, fetches the database and records it in storageDb. The helper runs ORMLite DAO work
 * while locked on that database object and answers through the BridgeCallback with success or an
 * error code. Writes and deletes adjust a size counter by key plus value character counts, and
 * writes are checked against per-app limits. Lifecycle hooks load config, set antKVEnabled at app
 * start and close the last bound database when finalized.
 */
package com.mpaas.mriver.jsapi.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.commonability.file.MD5Util;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.SimpleBridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.remotedebug.utils.RemoteDebugUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.stmt.PreparedQuery;
import com.alibaba.j256.ormlite.stmt.QueryBuilder;
import com.alibaba.j256.ormlite.stmt.Where;
import com.mpaas.mriver.jsapi.R;
import com.mpaas.mriver.jsapi.util.MRResStringUtils;
import com.mpaas.mriver.resource.api.util.MRAccountUtil;
import com.mpaas.mriver.resource.api.util.MRAppUtil;

import app.velreria.StorageDatabase;
import app.velreria.StorageDatabaseManager;
import app.velreria.VelreRiaRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Implements AppStartPoint as well as being a bridge extension, so the same instance receives
 * onAppStart, onInitialized and onFinalized and handles the storage actions. Its mutable fields
 * are shared across those calls and across IO threads: storageDb holds the database to close
 * later, migrating guards a single migration task, and the config-derived flags and limits are
 * read by every action.
 */
public class VelreRiaStorageBridgeExtension extends SimpleBridgeExtension implements AppStartPoint {
    /**
     * Action names, each string equal to the name of the public handler method below it in this
     * class, from clearPluginStorage through setTinyLocalStorage.
     */
    public static final String CLEAR_PLUGIN_STORAGE = "clearPluginStorage";
    public static final String CLEAR_TINY_LOCAL_STORAGE = "clearTinyLocalStorage";
    public static final String GET_PLUGIN_STORAGE = "getPluginStorage";
    public static final String GET_PLUGIN_STORAGE_INFO = "getPluginStorageInfo";
    public static final String GET_TINY_LOCAL_STORAGE = "getTinyLocalStorage";
    public static final String GET_TINY_LOCAL_STORAGE_INFO = "getTinyLocalStorageInfo";
    public static final String REMOVE_PLUGIN_STORAGE = "removePluginStorage";
    public static final String REMOVE_TINY_LOCAL_STORAGE = "removeTinyLocalStorage";
    public static final String SEND_TINY_LOCAL_STORAGE_TO_IDE = "sendTinyLocalStorageToIDE";
    public static final String SET_PLUGIN_STORAGE = "setPluginStorage";
    public static final String SET_TINY_LOCAL_STORAGE = "setTinyLocalStorage";
    /**
     * Last database that passed checkStorageAvailable, overwritten on each successful check.
     * onFinalized closes whatever it holds when its close task runs. It is volatile because the
     * close task and the remote-debug task read or write it from IO threads.
     */
    private volatile StorageDatabase storageDb;
    /**
     * Set per app id in onAppStart. When true, every tiny-storage action starts runDataMigration
     * first, and onFinalized leaves the database open instead of closing storageDb.
     */
    private boolean antKVEnabled;
    public static final String TAG = "VelreRiaStorageBridgeExtension";
    public static final String TA_EXT_PLA = "ta_ext_pla_";
    public static final String VELRERIA_DATA_MIGRATION_INTERNAL_ANTKV = "VELRERIA_DATA_MIGRATION_INTERNAL_ANTKV";
    /**
     * Defaults to true and is replaced from config in onInitialized. isMiniServiceApp reads it to
     * decide whether tinySource is stripped from the app's start params after being read.
     */
    private Boolean shouldRemoveVelreRiaSource = Boolean.TRUE;
    /**
     * Both flags start false, because enableDelayCloseDB is initialized from the same Boolean, and
     * both are replaced from config in onInitialized. enableDelayCloseDB picks between the delayed
     * and the immediate close path in onFinalized.
     */
    private Boolean enableAutoCloseDB = Boolean.FALSE;
    private Boolean enableDelayCloseDB = this.enableAutoCloseDB;
    /**
     * Delay in milliseconds handed to Handler.postDelayed in onFinalized. A value of 0 still goes
     * through the Handler, then closes on the IO executor.
     */
    private long delayCloseDBTime = 0;
    /**
     * Stops a second migration task from being posted while this is true. It is set before the
     * task is queued and cleared only in the task's catch block or by resetMigrationFlag. A pass
     * that completes without an exception therefore leaves it true for the rest of this
     * extension's life.
     */
    private volatile boolean migrating = false;
    /**
     * Parsed storage size config, keyed by app id, where each entry may hold "single" (KB per
     * value) and "total" (MB per database). It stays null until loadStorageSizeConfig gets a
     * non-null parse result, and getStorageLimits then uses the defaults.
     */
    private JSONObject storageSizeConfig = null;
    private boolean enableEncrypt = false;
    /**
     * Apps seen with tinySource "miniservice", held with weak keys so entries vanish once an App
     * is garbage collected. The set keeps the miniservice result after tinySource is stripped from
     * the start params. It is wrapped as synchronized because actions for different apps may call
     * isMiniServiceApp on different IO threads.
     */
    private final Set<App> miniServiceApps = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<App, Boolean>()));

    /**
     * True when either a remote debug connection or a debug panel exists for the page;
     * sendStorageToRemoteDebug only pushes data when this holds.
     */
    private static boolean hasRemoteDebugSession(Page page) {
        return RemoteDebugUtils.isRemoteDebugConnected(page) || RemoteDebugUtils.isDebugPanelExists(page);
    }

    /**
     * Current account's user id; callers treat an empty or null result as a missing parameter and
     * answer with error 2.
     */
    private static String getUserId() {
        return MRAccountUtil.getUserId();
    }

    // Only reports an empty user id; never yields a pair.
    private static Pair<String, String> requireUserId(BridgeCallback bridgeCallback, String method, String key) {
        String userId = getUserId();
        // Error 2 with the required-parameter message is the same response used for a missing key,
        // data or app id, so the code alone does not tell the caller which input was missing.
        if (TextUtils.isEmpty(userId)) {
            JSONObject result = new JSONObject();
            result.put("success", (Object) false);
            result.put("error", (Object) 2);
            result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result);
            logResult(userId, method, key, false, 2, "invalid userId");
            return null;
        }
        return null;
    }

    /**
     * Writes one debug line per outcome. The first argument is printed under the label appId, and
     * the validation paths pass "" because no app id has been resolved yet at that point.
     */
    private static void logResult(String appId, String method, String key, boolean success, int error, String errorMessage) {
        RVLogger.d(TAG, "appId = " + appId + ", method = " + method + ", key = " + key + ", success = " + success + ", error = " + error + ", errorMessage = " + errorMessage);
    }

    /**
     * Error-level counterpart of logResult that always prints success = false and attaches the
     * exception's stack trace.
     */
    private static void logError(String appId, String method, String key, int error, String errorMessage, Exception e) {
        RVLogger.e(TAG, "appId = " + appId + ", method = " + method + ", key = " + key + ", success = false, error = " + error + ", errorMessage = " + errorMessage, e);
    }

    /**
     * Returns (appId, userId) when both are non-empty. Otherwise it has already sent error 2 and
     * returns null, so every caller must return at once without sending a second response. The app
     * id is checked first: when both ids are missing, only the app id failure is reported and
     * logged.
     */
    private Pair<String, String> resolveAppUserPair(App app, BridgeCallback bridgeCallback, String method, String key) {
        String appId = resolveAppId(app);
        if (TextUtils.isEmpty(appId)) {
            JSONObject result = new JSONObject();
            result.put("success", (Object) false);
            result.put("error", (Object) 2);
            result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result);
            logResult("", method, key, false, 2, "invalid appId");
            return null;
        }
        String userId2 = getUserId();
        if (TextUtils.isEmpty(userId2)) {
            JSONObject result2 = new JSONObject();
            result2.put("success", (Object) false);
            result2.put("error", (Object) 2);
            result2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result2);
            logResult(appId, method, key, false, 2, "invalid userId");
            return null;
        }
        RVLogger.d(TAG, "获取到的小程序ID为：" + appId + "，获取到的用户ID为：" + userId2);
        Pair<String, String> pair = new Pair<>(appId, userId2);
        return pair;
    }

    /**
     * Static size lookup needing no extension instance. It returns -1 when either id is empty, -2
     * when anything thrown while opening or reading the database is caught, and otherwise the
     * database's own current size. A null database from the manager ends in -2, because the
     * NullPointerException from getCurrentSize is caught as a Throwable.
     */
    public static int getCurrentStorageSize(String appId, String userId) {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId)) {
            try {
                StorageDatabase helper = StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage(appId, userId);
                return helper.getCurrentSize();
            } catch (Throwable e) {
                RVLogger.e(TAG, "getCurrentStorageSize throws exception ", e);
                return -2;
            }
        }
        return -1;
    }

    /**
     * Null storage yields false and, when a callback is given, error 18 with the initialization
     * message. A non-null storage is remembered in storageDb as a side effect, which is how
     * onFinalized learns what to close. The remote-debug task and bindStorageDb pass a null
     * callback, so they fail without any response.
     */
    private boolean checkStorageAvailable(StorageDatabase storage, BridgeCallback bridgeCallback) {
        if (storage == null) {
            if (bridgeCallback != null) {
                JSONObject result = new JSONObject();
                result.put("success", (Object) false);
                result.put("error", (Object) 18);
                result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_database_initialization_exception));
                bridgeCallback.sendJSONResponse(result);
            }
            return false;
        }
        // Each successful check replaces the previous value, so when one extension instance
        // touches several app and user databases, only the most recently checked one is closed in
        // onFinalized.
        this.storageDb = storage;
        return true;
    }

    /**
     * MD5 hex string of the resolved app id concatenated directly with the user id, for example
     * the hash of "AU" for app id "A" and user id "U". With an empty user id it is the hash of the
     * app id alone.
     */
    public String getAntKVStorageSourceName(App app, Page page, JSONObject params) {
        return MD5Util.getMD5String(resolveAppId(app) + getUserId());
    }

    /**
     * Bridge action run on the IO executor, with the callback, request JSON, page and app injected
     * by the binding annotations. When antKVEnabled is true, the migration task is only queued and
     * is not awaited, so the read below may run before or during it.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getTinyLocalStorage(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "getTinyLocalStorage start");
        if (this.antKVEnabled) {
            getAntKVStorageSourceName(app, page, params);
            runDataMigration(app);
        }
        SystemClock.elapsedRealtime();
        doGetTinyLocalStorage(app, params, bridgeCallback);
        SystemClock.elapsedRealtime();
        RVLogger.d(TAG, "getTinyLocalStorage end");
    }

    /**
     * Same flow as getTinyLocalStorage, but the write goes through doSetTinyLocalStorage, which
     * also enforces the per-value and per-database size limits.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setTinyLocalStorage(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "setTinyLocalStorage start");
        if (this.antKVEnabled) {
            getAntKVStorageSourceName(app, page, params);
            runDataMigration(app);
        }
        SystemClock.elapsedRealtime();
        doSetTinyLocalStorage(app, page, params, bridgeCallback);
        SystemClock.elapsedRealtime();
        RVLogger.d(TAG, "setTinyLocalStorage end");
    }

    /**
     * Same flow as getTinyLocalStorage; doRemoveTinyLocalStorage reports success even when the key
     * has no row.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void removeTinyLocalStorage(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "removeTinyLocalStorage start");
        if (this.antKVEnabled) {
            getAntKVStorageSourceName(app, page, params);
            runDataMigration(app);
        }
        SystemClock.elapsedRealtime();
        doRemoveTinyLocalStorage(app, page, params, bridgeCallback);
        SystemClock.elapsedRealtime();
        RVLogger.d(TAG, "removeTinyLocalStorage end");
    }

    /**
     * Same flow as getTinyLocalStorage; the request params are not passed on, because clearing
     * removes every row of the app and user database.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void clearTinyLocalStorage(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "clearTinyLocalStorage start");
        if (this.antKVEnabled) {
            getAntKVStorageSourceName(app, page, params);
            runDataMigration(app);
        }
        SystemClock.elapsedRealtime();
        doClearTinyLocalStorage(app, page, bridgeCallback);
        SystemClock.elapsedRealtime();
        RVLogger.d(TAG, "clearTinyLocalStorage end");
    }

    /**
     * Same flow as getTinyLocalStorage; doGetTinyLocalStorageInfo needs only the app to report
     * keys, current size and limit.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getTinyLocalStorageInfo(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "getTinyLocalStorageInfo start");
        if (this.antKVEnabled) {
            getAntKVStorageSourceName(app, page, params);
            runDataMigration(app);
        }
        SystemClock.elapsedRealtime();
        doGetTinyLocalStorageInfo(app, bridgeCallback);
        SystemClock.elapsedRealtime();
        RVLogger.d(TAG, "getTinyLocalStorageInfo end");
    }

    /**
     * Checks run in a fixed order: key present, key non-empty, data present, data non-empty, then
     * user id. Each failure sends error 2 and returns, so a request missing both key and data is
     * reported only for the key. The app and page bindings are not read.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setPluginStorage(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        if (!params.containsKey("key")) {
            JSONObject result = new JSONObject();
            result.put("success", (Object) false);
            result.put("error", (Object) 2);
            result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result);
            logResult("", "setPluginStorage", "", false, 2, "invalid param key");
            return;
        }
        // containsKey passes a key that maps to an empty value, so this second check catches that
        // case, as the same pair of checks does for data below.
        String key = JSONUtils.getString(params, "key", "");
        if (TextUtils.isEmpty(key)) {
            JSONObject result2 = new JSONObject();
            result2.put("success", (Object) false);
            result2.put("error", (Object) 2);
            result2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result2);
            logResult("", "setPluginStorage", key, false, 2, "invalid param key");
            return;
        }
        if (!params.containsKey("data")) {
            JSONObject result3 = new JSONObject();
            result3.put("success", (Object) false);
            result3.put("error", (Object) 2);
            result3.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result3);
            logResult("", "setPluginStorage", "", false, 2, "invalid param data");
            return;
        }
        String data = JSONUtils.getString(params, "data", "");
        if (TextUtils.isEmpty(data)) {
            JSONObject result4 = new JSONObject();
            result4.put("success", (Object) false);
            result4.put("error", (Object) 2);
            result4.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result4);
            logResult("", "setPluginStorage", data, false, 2, "invalid param data");
            return;
        }
        requireUserId(bridgeCallback, "setPluginStorage", key);
    }

    /**
     * Validates the key in the same two steps as setPluginStorage and then checks the user id.
     * Error 2 is the only response this method sends.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getPluginStorage(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        if (!params.containsKey("key")) {
            JSONObject result = new JSONObject();
            result.put("success", (Object) false);
            result.put("error", (Object) 2);
            result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result);
            logResult("", "getPluginStorage", "", false, 2, "invalid param key");
            return;
        }
        String key = JSONUtils.getString(params, "key", "");
        if (TextUtils.isEmpty(key)) {
            JSONObject result2 = new JSONObject();
            result2.put("success", (Object) false);
            result2.put("error", (Object) 2);
            result2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result2);
            logResult("", "getPluginStorage", key, false, 2, "invalid param key");
            return;
        }
        requireUserId(bridgeCallback, "getPluginStorage", key);
    }

    /**
     * Same two-step key validation and user id check as getPluginStorage.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void removePluginStorage(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        if (!params.containsKey("key")) {
            JSONObject result = new JSONObject();
            result.put("success", (Object) false);
            result.put("error", (Object) 2);
            result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result);
            logResult("", "removePluginStorage", "", false, 2, "invalid param key");
            return;
        }
        String key = JSONUtils.getString(params, "key", "");
        if (TextUtils.isEmpty(key)) {
            JSONObject result2 = new JSONObject();
            result2.put("success", (Object) false);
            result2.put("error", (Object) 2);
            result2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result2);
            logResult("", "removePluginStorage", key, false, 2, "invalid param key");
            return;
        }
        requireUserId(bridgeCallback, "removePluginStorage", key);
    }

    /**
     * Only the user id is checked, which is why the key passed on is "".
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void clearPluginStorage(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        requireUserId(bridgeCallback, "clearPluginStorage", "");
    }

    /**
     * Only the user id is checked, as in clearPluginStorage.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getPluginStorageInfo(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        requireUserId(bridgeCallback, "getPluginStorageInfo", "");
    }

    /**
     * Follows the same migration prelude as the other tiny-storage actions, then resolves the ids
     * and pushes every entry to the debug channel. When resolution fails and error 2 was sent, the
     * null pair is still passed on. The background task returns early on a null pair, so nothing
     * is pushed.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void sendTinyLocalStorageToIDE(@BindingCallback BridgeCallback bridgeCallback, @BindingRequest JSONObject params, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "sendTinyLocalStorageToIDE start");
        if (this.antKVEnabled) {
            getAntKVStorageSourceName(app, page, params);
            runDataMigration(app);
        }
        SystemClock.elapsedRealtime();
        Pair<String, String> appIdUserIdPair = resolveAppUserPair(app, bridgeCallback, "sendTinyLocalStorageToIDE", "");
        sendStorageToRemoteDebug(appIdUserIdPair, app, page);
        SystemClock.elapsedRealtime();
        RVLogger.d(TAG, "sendTinyLocalStorageToIDE end");
    }

    /**
     * Public static entry to the same debug-session check, used from the remote-debug task.
     */
    public static boolean isRemoteDebugging(Page page) {
        return hasRemoteDebugSession(page);
    }

    /**
     * Returns false when the database is unavailable or an exception occurs, and true otherwise,
     * including the case where error 2 was already sent by resolveAppUserPair. Every branch that
     * runs the DAO work also calls sendStorageToRemoteDebug, so debug sessions see the emptied
     * storage.
     */
    private boolean doClearTinyLocalStorage(App app, Page page, BridgeCallback bridgeCallback) {
        Pair<String, String> appIdUserIdPair = resolveAppUserPair(app, bridgeCallback, "clearTinyLocalStorage", "");
        if (appIdUserIdPair == null) {
            return true;
        }
        String appId = appIdUserIdPair.first;
        String userId = appIdUserIdPair.second;
        StorageDatabase storage = StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage(appId, userId);
        if (!checkStorageAvailable(storage, bridgeCallback)) {
            return false;
        }
        StorageDatabase storage2 = storage;
        // Every helper and the migration task lock the StorageDatabase object itself, so work on
        // the same instance runs one block at a time within this process.
        synchronized (storage2) {
            this.enableAutoCloseDB.booleanValue();
            try {
                Dao<VelreRiaRecord, Integer> storageDao = storage2.getDao();
                // Deletes the full result of queryForAll in one call; the reserved-key row that
                // other methods skip is included here.
                storageDao.delete(storageDao.queryForAll());
                // Rows found again after the first delete are deleted a second time, and the
                // response is success with error 0 in both branches.
                List<VelreRiaRecord> deleteAllResult = storageDao.queryForAll();
                if (deleteAllResult != null) {
                    if (deleteAllResult.size() > 0) {
                        storageDao.delete(deleteAllResult);
                        JSONObject deleteAllResultError = new JSONObject();
                        deleteAllResultError.put("success", (Object) true);
                        deleteAllResultError.put("error", (Object) 0);
                        bridgeCallback.sendJSONResponse(deleteAllResultError);
                    } else {
                        JSONObject allResult = new JSONObject();
                        allResult.put("success", (Object) true);
                        allResult.put("error", (Object) 0);
                        bridgeCallback.sendJSONResponse(allResult);
                    }
                    logResult(appId, "clearTinyLocalStorage", "", true, 0, "clear success");
                }
                sendStorageToRemoteDebug(appIdUserIdPair, app, page);
            } catch (Exception ex) {
                JSONObject result = new JSONObject();
                result.put("success", (Object) false);
                result.put("error", (Object) 16);
                result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_clear_failed));
                bridgeCallback.sendJSONResponse(result);
                logError(appId, "clearTinyLocalStorage", "", 16, "exception ", ex);
                RVLogger.e(TAG, "clearTinyLocalStorage exception ", ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Answers with the key list, the current size and the limit. The limits are looked up before
     * the database, so a config entry that is not a JSON object fails here, outside the try block.
     */
    private boolean doGetTinyLocalStorageInfo(App app, BridgeCallback bridgeCallback) {
        Pair<String, String> appIdUserIdPair = resolveAppUserPair(app, bridgeCallback, "getTinyLocalStorageInfo", "");
        if (appIdUserIdPair == null) {
            return true;
        }
        String appId = appIdUserIdPair.first;
        String userId = appIdUserIdPair.second;
        Pair<Integer, Integer> storageLimits = getStorageLimits(appId);
        StorageDatabase storage = StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage(appId, userId);
        if (!checkStorageAvailable(storage, bridgeCallback)) {
            return false;
        }
        StorageDatabase storage2 = storage;
        // The lock keeps a concurrent set or remove on the same database object from changing the
        // rows between the key listing and the size read.
        synchronized (storage2) {
            this.enableAutoCloseDB.booleanValue();
            try {
                Dao<VelreRiaRecord, Integer> storageDao = storage2.getDao();
                List<VelreRiaRecord> queryAllResult = storageDao.queryForAll();
                List<String> keyList = new ArrayList<>();
                for (int i = 0; i < queryAllResult.size(); i++) {
                    VelreRiaRecord row = queryAllResult.get(i);
                    // Skips the database's reserved key so internal bookkeeping rows never reach
                    // the caller.
                    if (!row.getKey().equals(storage2.getReservedKey())) {
                        String key = row.getKey();
                        keyList.add(key);
                    }
                }
                String[] keys = (String[]) keyList.toArray(new String[keyList.size()]);
                float currentSize = storage2.getCurrentSize();
                // Converts to KB rounded to two places. For example, 1536 gives 1536/1024 = 1.5,
                // then 150.0, which rounds to 150 and yields 1.5; 1000 gives 97.65625, which
                // rounds to 98 and yields 0.98.
                float currentSizeTM = Math.round((currentSize / 1024.0f) * 100.0f) / 100.0f;
                JSONObject info = new JSONObject();
                info.put("success", (Object) true);
                info.put("error", (Object) 0);
                info.put("keys", (Object) keys);
                // A size of -1 means the size is not known, so currentSize is omitted while keys
                // and limitSize are still returned.
                if (currentSize != -1.0f) {
                    info.put("currentSize", (Object) Float.valueOf(currentSizeTM));
                }
                // The limit is total MB converted to KB, which equals total × 1024; the default of
                // 10 gives 10240. The multiply is done in int, so a total of 2048 or more
                // overflows before the division.
                info.put("limitSize", (Object) Integer.valueOf((storageLimits.second.intValue() * 1048576) / 1024));
                bridgeCallback.sendJSONResponse(info);
                logResult(appId, "getTinyLocalStorageInfo", "", true, 0, "all keys = " + Arrays.toString(keys) + ", current size = " + currentSizeTM + "kb, limit size = " + ((storageLimits.second.intValue() * 1048576) / 1024) + "kb");
            } catch (Exception ex) {
                JSONObject info2 = new JSONObject();
                info2.put("success", (Object) false);
                info2.put("error", (Object) 17);
                info2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_get_info_failed));
                bridgeCallback.sendJSONResponse(info2);
                logError(appId, "getTinyLocalStorageInfo", "", 17, "exception ", ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs only for apps whose start param nbsource is "debug" or "inspect", and then queues the
     * work on the IO executor so the caller's response is not delayed. The task reads the database
     * afresh, so it reflects the state after the caller's change, and it sends nothing unless a
     * debug session is present for the page.
     */
    private void sendStorageToRemoteDebug(final Pair<String, String> appIdUserIdPair, final App app, final Page page) {
        if (app == null) {
            return;
        }
        Bundle startParams = app.getStartParams();
        String nbsource = BundleUtils.getString(startParams, "nbsource");
        if (!"debug".equals(nbsource) && !"inspect".equals(nbsource)) {
            return;
        }
        RVExecutorService executorService = (RVExecutorService) RVProxy.get(RVExecutorService.class);
        executorService.getExecutor(ExecutorType.IO).execute(new Runnable() {
            @Override
            public void run() {
                if (app == null) {
                    return;
                }
                // The pair can be null when resolveAppUserPair failed in
                // sendTinyLocalStorageToIDE, and its ids are checked again because they are read
                // here on another thread.
                if (appIdUserIdPair == null || TextUtils.isEmpty((CharSequence) appIdUserIdPair.first) || TextUtils.isEmpty((CharSequence) appIdUserIdPair.second)) {
                    return;
                }
                StorageDatabase storage = StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage((String) appIdUserIdPair.first, (String) appIdUserIdPair.second);
                // The null callback means an unavailable database is dropped silently. A
                // successful check also rebinds storageDb to this database.
                if (!VelreRiaStorageBridgeExtension.this.checkStorageAvailable(storage, null)) {
                    return;
                }
                VelreRiaStorageBridgeExtension.this.enableAutoCloseDB.booleanValue();
                try {
                    JSONObject data = new JSONObject();
                    List<VelreRiaRecord> queryAllResult = storage.getDao().queryForAll();
                    for (int i = 0; i < queryAllResult.size(); i++) {
                        VelreRiaRecord row = queryAllResult.get(i);
                        if (!row.getKey().equals(storage.getReservedKey())) {
                            String key = row.getKey();
                            String value = row.getValue();
                            // Each key maps to its value in a JSON object. If a key has several
                            // rows, the one read last in query order overwrites the earlier
                            // values.
                            data.put(key, (Object) value);
                        }
                    }
                    JSONObject dataSet = new JSONObject();
                    dataSet.put("data", (Object) data);
                    Bundle startParams2 = app.getStartParams();
                    BundleUtils.getString(startParams2, "appId");
                    // The payload goes out as {"data": {key: value, ...}} under the message name
                    // velreRiaRemoteDebug_storage, and only while a debug session is still
                    // attached to the page.
                    if (VelreRiaStorageBridgeExtension.isRemoteDebugging(page)) {
                        RemoteDebugUtils.sendMessageToRemoteDebugOrVConsole(page, "velreRiaRemoteDebug_storage", dataSet.toJSONString());
                    }
                } catch (Exception e) {
                    RVLogger.d(VelreRiaStorageBridgeExtension.TAG, "sendStorageMsgToRemoteDebug exception " + e);
                }
            }
        });
    }

    /**
     * Returns (single limit in KB, total limit in MB), with defaults of 200 and 10. An app's
     * config entry replaces each default only with a non-null, non-zero value. For example,
     * {"app1": {"single": 50, "total": 0}} gives (50, 10) for "app1", and any other app gets (200,
     * 10).
     */
    private Pair<Integer, Integer> getStorageLimits(String appId) {
        Integer singleSizeLimit = 200;
        Integer totalSizeLimit = 10;
        if (this.storageSizeConfig == null) {
            return new Pair<>(singleSizeLimit, totalSizeLimit);
        }
        if (this.storageSizeConfig.get(appId) == null) {
            return new Pair<>(singleSizeLimit, totalSizeLimit);
        }
        JSONObject limitNode = (JSONObject) this.storageSizeConfig.get(appId);
        Integer singleSizeLimitNode = limitNode.getInteger("single");
        if (singleSizeLimitNode != null && singleSizeLimitNode.intValue() != 0) {
            singleSizeLimit = singleSizeLimitNode;
        }
        Integer totalSizeLimitNode = limitNode.getInteger("total");
        if (totalSizeLimitNode != null && totalSizeLimitNode.intValue() != 0) {
            totalSizeLimit = totalSizeLimitNode;
        }
        return new Pair<>(singleSizeLimit, totalSizeLimit);
    }

    /**
     * At most one migration task is in flight per extension at a time. The ids are captured on the
     * calling thread before posting, so the task works on the app and user that triggered it.
     * resolveAppId may strip tinySource from the start params as a side effect, which is why
     * isMiniServiceApp remembers miniservice apps.
     */
    private void runDataMigration(final App app) {
        if (this.migrating) {
            return;
        }
        this.migrating = true;
        final String userId = getUserId();
        final String appId = resolveAppId(app);
        ExecutorUtils.execute(ExecutorType.IO, new Runnable() {
            @Override
            public void run() {
                SystemClock.elapsedRealtime();
                StorageDatabase helper = StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage(appId, userId);
                if (helper == null) {
                    RVLogger.d(VelreRiaStorageBridgeExtension.TAG, "doing data migration ，helper is null");
                    return;
                }
                RVLogger.d(VelreRiaStorageBridgeExtension.TAG, "doing data migration start");
                try {
                    // The task takes the same lock as the action helpers, so its read of every row
                    // cannot interleave with a concurrent set, remove or clear on this database
                    // object.
                    synchronized (helper) {
                        Dao<VelreRiaRecord, Integer> storageDao = helper.getDao();
                        storageDao.queryForAll();
                    }
                } catch (Exception e) {
                    VelreRiaStorageBridgeExtension.this.migrating = false;
                    if (e instanceof SQLException) {
                        RVLogger.d(VelreRiaStorageBridgeExtension.TAG, "data migration，query all data failed, e = " + e.getMessage());
                        return;
                    }
                    RVLogger.d(VelreRiaStorageBridgeExtension.TAG, "data migration，AntKV operation falied，e = " + e.getMessage());
                }
                RVLogger.d(VelreRiaStorageBridgeExtension.TAG, "doing data migration end");
            }
        });
    }

    /**
     * Returns false only when the database is unavailable, the query returns null or an exception
     * occurs; handled outcomes, including validation failures with error 2, return true. A missing
     * key is answered with error 11, not an empty value.
     */
    private boolean doGetTinyLocalStorage(App app, final JSONObject params, BridgeCallback bridgeCallback) {
        if (!params.containsKey("key")) {
            JSONObject result = new JSONObject();
            result.put("success", (Object) false);
            result.put("error", (Object) 2);
            result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result);
            logResult("", "getTinyLocalStorage", "", false, 2, "invalid param key");
            return true;
        }
        final String key = JSONUtils.getString(params, "key", "");
        if (TextUtils.isEmpty(key)) {
            JSONObject result2 = new JSONObject();
            result2.put("success", (Object) false);
            result2.put("error", (Object) 2);
            result2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result2);
            logResult("", "getTinyLocalStorage", key, false, 2, "invalid param key");
            return true;
        }
        Pair<String, String> appIdUserIdPair = resolveAppUserPair(app, bridgeCallback, "getTinyLocalStorage", key);
        if (appIdUserIdPair == null) {
            return true;
        }
        final String appId = appIdUserIdPair.first;
        final String userId = appIdUserIdPair.second;
        if (params.containsKey("isAppFirstPage") && params.getBoolean("isAppFirstPage") != null) {
            params.getBoolean("isAppFirstPage").booleanValue();
        }
        StorageDatabase storage = StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage(appId, userId);
        if (!checkStorageAvailable(storage, bridgeCallback)) {
            return false;
        }
        StorageDatabase storage2 = storage;
        // Held across the query, the duplicate cleanup and the size update, so another helper
        // cannot insert or remove rows of the same key in between.
        synchronized (storage2) {
            this.enableAutoCloseDB.booleanValue();
            try {
                Dao<VelreRiaRecord, Integer> storageDao = storage2.getDao();
                QueryBuilder<VelreRiaRecord, Integer> queryBuilder = storageDao.queryBuilder();
                Where<VelreRiaRecord, Integer> where = queryBuilder.where();
                // Matches rows whose "key" column equals the requested key exactly; several rows
                // can come back when earlier writes left duplicates.
                Where<VelreRiaRecord, Integer> where2 = where.eq("key", key);
                PreparedQuery<VelreRiaRecord> preparedQuery = where2.prepare();
                List<VelreRiaRecord> queryResult = storageDao.query(preparedQuery);
                if (queryResult != null) {
                    if (queryResult.size() == 0) {
                        JSONObject queryResultError = new JSONObject();
                        queryResultError.put("success", (Object) false);
                        queryResultError.put("error", (Object) 11);
                        queryResultError.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_no_such_entry));
                        bridgeCallback.sendJSONResponse(queryResultError);
                        logResult(appId, "getTinyLocalStorage", key, false, 11, "there is no key");
                        return true;
                    }
                    // With duplicates, the last row in query order is kept and returned, and all
                    // the others are deleted. For example, rows ("k", "aa") and ("k", "bbb")
                    // return "bbb", delete the first row and shrink the counter by 1 + 2 = 3.
                    if (queryResult.size() > 1) {
                        int deleteSize = 0;
                        // Removing the kept row from the list before the delete call is what
                        // spares it, because the rest of the list is passed to delete as is.
                        VelreRiaRecord queryRow = queryResult.remove(queryResult.size() - 1);
                        Iterator<VelreRiaRecord> iterator = queryResult.iterator();
                        while (iterator.hasNext()) {
                            VelreRiaRecord row = iterator.next();
                            deleteSize += row.getKey().length() + row.getValue().length();
                        }
                        storageDao.delete(queryResult);
                        JSONObject queryResult2 = new JSONObject();
                        queryResult2.put("success", (Object) true);
                        queryResult2.put("error", (Object) 0);
                        queryResult2.put("data", (Object) queryRow.getValue());
                        bridgeCallback.sendJSONResponse(queryResult2);
                        // The counter is reduced only by the deleted rows, since the kept row is
                        // still stored; this call runs after the response has been sent.
                        storage2.updateSize(-deleteSize);
                        logResult(appId, "getTinyLocalStorage", key, true, 0, "get data success, duplicate key, return new result, delete others");
                    } else {
                        VelreRiaRecord queryRow2 = queryResult.get(0);
                        JSONObject queryResult3 = new JSONObject();
                        queryResult3.put("success", (Object) true);
                        queryResult3.put("error", (Object) 0);
                        queryResult3.put("data", (Object) queryRow2.getValue());
                        bridgeCallback.sendJSONResponse(queryResult3);
                        logResult(appId, "getTinyLocalStorage", key, true, 0, "get data success");
                    }
                    return true;
                }
                JSONObject queryResultError2 = new JSONObject();
                queryResultError2.put("success", (Object) false);
                queryResultError2.put("error", (Object) 18);
                queryResultError2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_query_exception));
                bridgeCallback.sendJSONResponse(queryResultError2);
                logResult(appId, "getTinyLocalStorage", key, false, 18, "query result returns null");
                return false;
            } catch (Exception ex) {
                JSONObject queryResultError3 = new JSONObject();
                queryResultError3.put("success", (Object) false);
                queryResultError3.put("error", (Object) 18);
                queryResultError3.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_query_exception));
                bridgeCallback.sendJSONResponse(queryResultError3);
                logError(appId, "getTinyLocalStorage", key, 18, "exception ", ex);
                return false;
            }
        }
    }

    /**
     * Removing a key with no rows still succeeds with error 0, so callers can remove the same key
     * twice. The return values follow the same rules as doGetTinyLocalStorage.
     */
    private boolean doRemoveTinyLocalStorage(App app, Page page, JSONObject params, BridgeCallback bridgeCallback) {
        if (!params.containsKey("key")) {
            JSONObject result = new JSONObject();
            result.put("success", (Object) false);
            result.put("error", (Object) 2);
            result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result);
            logResult("", "removeTinyLocalStorage", "", false, 2, "invalid param key");
            return true;
        }
        String key = JSONUtils.getString(params, "key", "");
        if (TextUtils.isEmpty(key)) {
            JSONObject result2 = new JSONObject();
            result2.put("success", (Object) false);
            result2.put("error", (Object) 2);
            result2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result2);
            logResult("", "removeTinyLocalStorage", key, false, 2, "invalid param key");
            return true;
        }
        Pair<String, String> appIdUserIdPair = resolveAppUserPair(app, bridgeCallback, "removeTinyLocalStorage", key);
        if (appIdUserIdPair == null) {
            return true;
        }
        String appId = appIdUserIdPair.first;
        String userId = appIdUserIdPair.second;
        StorageDatabase storage = StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage(appId, userId);
        if (!checkStorageAvailable(storage, bridgeCallback)) {
            return false;
        }
        StorageDatabase storage2 = storage;
        synchronized (storage2) {
            this.enableAutoCloseDB.booleanValue();
            try {
                Dao<VelreRiaRecord, Integer> storageDao = storage2.getDao();
                QueryBuilder<VelreRiaRecord, Integer> queryBuilder = storageDao.queryBuilder();
                Where<VelreRiaRecord, Integer> where = queryBuilder.where();
                Where<VelreRiaRecord, Integer> where2 = where.eq("key", key);
                PreparedQuery<VelreRiaRecord> preparedQuery = where2.prepare();
                List<VelreRiaRecord> queryResult = storageDao.query(preparedQuery);
                if (queryResult != null) {
                    if (queryResult.size() == 0) {
                        JSONObject queryResultError = new JSONObject();
                        queryResultError.put("success", (Object) true);
                        queryResultError.put("error", (Object) 0);
                        bridgeCallback.sendJSONResponse(queryResultError);
                        logResult(appId, "removeTinyLocalStorage", key, true, 0, "remove success");
                        return true;
                    }
                    // Every duplicate row is deleted, and the counter drops by the sum of their
                    // key plus value lengths.
                    if (queryResult.size() > 1) {
                        int deleteSize = 0;
                        Iterator<VelreRiaRecord> iterator = queryResult.iterator();
                        while (iterator.hasNext()) {
                            VelreRiaRecord row = iterator.next();
                            deleteSize += row.getKey().length() + row.getValue().length();
                        }
                        storageDao.delete(queryResult);
                        JSONObject queryResult2 = new JSONObject();
                        queryResult2.put("success", (Object) true);
                        queryResult2.put("error", (Object) 0);
                        bridgeCallback.sendJSONResponse(queryResult2);
                        storage2.updateSize(-deleteSize);
                        logResult(appId, "removeTinyLocalStorage", key, true, 0, "remove success");
                    } else {
                        VelreRiaRecord queryRow = queryResult.get(0);
                        // Counts characters of key plus value. For example, key "name" and value
                        // "Tom" give 4 + 3 = 7, so the counter is updated by -7.
                        int deleteSize2 = queryRow.getKey().length() + queryRow.getValue().length();
                        storageDao.delete(queryRow);
                        JSONObject queryResult3 = new JSONObject();
                        queryResult3.put("success", (Object) true);
                        queryResult3.put("error", (Object) 0);
                        bridgeCallback.sendJSONResponse(queryResult3);
                        storage2.updateSize(-deleteSize2);
                        // Only this single-row branch pushes the updated storage to a debug
                        // session.
                        sendStorageToRemoteDebug(appIdUserIdPair, app, page);
                        logResult(appId, "removeTinyLocalStorage", key, true, 0, "remove success");
                    }
                    return true;
                }
                JSONObject queryResultError3 = new JSONObject();
                queryResultError3.put("success", (Object) false);
                queryResultError3.put("error", (Object) 18);
                queryResultError3.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_query_exception));
                bridgeCallback.sendJSONResponse(queryResultError3);
                logResult(appId, "removeTinyLocalStorage", key, false, 18, "query result returns null");
                return false;
            } catch (Exception ex) {
                JSONObject queryResultError4 = new JSONObject();
                queryResultError4.put("success", (Object) false);
                queryResultError4.put("error", (Object) 15);
                queryResultError4.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_delete_exception));
                bridgeCallback.sendJSONResponse(queryResultError4);
                logError(appId, "removeTinyLocalStorage", key, 15, "exception ", ex);
                return false;
            }
        }
    }

    /**
     * Validates key and data in the same order as setPluginStorage, resolves the ids and loads the
     * limits, then branches on how many rows already hold the key. Each branch decides whether the
     * new total fits before deleting anything, so a rejected write leaves the stored rows and the
     * counter unchanged.
     */
    private boolean doSetTinyLocalStorage(App app, Page page, JSONObject params, BridgeCallback bridgeCallback) {
        if (!params.containsKey("key")) {
            JSONObject result = new JSONObject();
            result.put("success", (Object) false);
            result.put("error", (Object) 2);
            result.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result);
            logResult("", "setTinyLocalStorage", "", false, 2, "invalid param key");
            return true;
        }
        final String key = JSONUtils.getString(params, "key", "");
        if (TextUtils.isEmpty(key)) {
            JSONObject result2 = new JSONObject();
            result2.put("success", (Object) false);
            result2.put("error", (Object) 2);
            result2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result2);
            logResult("", "setTinyLocalStorage", key, false, 2, "invalid param key");
            return true;
        }
        if (!params.containsKey("data")) {
            JSONObject result3 = new JSONObject();
            result3.put("success", (Object) false);
            result3.put("error", (Object) 2);
            result3.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result3);
            logResult("", "setTinyLocalStorage", "", false, 2, "invalid param data");
            return true;
        }
        String data = JSONUtils.getString(params, "data", "");
        if (TextUtils.isEmpty(data)) {
            JSONObject result4 = new JSONObject();
            result4.put("success", (Object) false);
            result4.put("error", (Object) 2);
            result4.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            bridgeCallback.sendJSONResponse(result4);
            logResult("", "setTinyLocalStorage", data, false, 2, "invalid param data");
            return true;
        }
        Pair<String, String> appIdUserIdPair = resolveAppUserPair(app, bridgeCallback, "setTinyLocalStorage", key);
        if (appIdUserIdPair == null) {
            return true;
        }
        final String appId = appIdUserIdPair.first;
        final String userId = appIdUserIdPair.second;
        Pair<Integer, Integer> storageLimits = getStorageLimits(appId);
        StorageDatabase storage = StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage(appId, userId);
        if (!checkStorageAvailable(storage, bridgeCallback)) {
            return false;
        }
        StorageDatabase storage2 = storage;
        // The lock spans the size check, the deletes and the insert, so the limit is checked
        // against a counter no other helper on this database object can change meanwhile.
        synchronized (storage2) {
            this.enableAutoCloseDB.booleanValue();
            // The per-value limit is single KB as characters; the default 200 gives 204800. Data
            // of exactly 204800 characters passes, while 204801 skips to error 14 at the end of
            // the block.
            if (data.length() <= storageLimits.first.intValue() * 1024) {
                // Growth is counted as key plus data characters, the same measure used when rows
                // are removed, so the counter stays consistent across set and remove.
                int increaseSize = key.length() + data.length();
                try {
                    Dao<VelreRiaRecord, Integer> storageDao = storage2.getDao();
                    QueryBuilder<VelreRiaRecord, Integer> queryBuilder = storageDao.queryBuilder();
                    Where<VelreRiaRecord, Integer> where = queryBuilder.where();
                    Where<VelreRiaRecord, Integer> where2 = where.eq("key", key);
                    PreparedQuery<VelreRiaRecord> preparedQuery = where2.prepare();
                    List<VelreRiaRecord> queryResult = storageDao.query(preparedQuery);
                    if (queryResult != null) {
                        if (queryResult.size() == 1) {
                            VelreRiaRecord queryRow = queryResult.get(0);
                            int deleteSize = queryRow.getKey().length() + queryRow.getValue().length();
                            // Replacing one row checks current size minus the old row plus the new
                            // one against total × 1048576, inclusive. For example, with the
                            // default 10485760 and current 10485000, an old row of 1 + 100 and a
                            // new one of 1 + 500 give 10485400, which is allowed.
                            if ((storage2.getCurrentSize() - deleteSize) + increaseSize <= storageLimits.second.intValue() * 1048576) {
                                // The old row is deleted before the new record is created, so the
                                // key ends up with a single row, and the negative old size is
                                // passed along for the counter update.
                                storageDao.delete(queryResult);
                                insertOrUpdateEntry(page, app, bridgeCallback, key, data, appIdUserIdPair, storage2, increaseSize, storageDao, -deleteSize);
                                return true;
                            }
                            JSONObject updateRowsError = new JSONObject();
                            updateRowsError.put("success", (Object) false);
                            updateRowsError.put("error", (Object) 12);
                            updateRowsError.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_database_storage_limit_reached));
                            bridgeCallback.sendJSONResponse(updateRowsError);
                            logResult(appId, "setTinyLocalStorage", key, false, 12, "database reach max size,do not allow update");
                            return true;
                        }
                        if (queryResult.size() == 0) {
                            // A new key must keep the total strictly below the limit, so an insert
                            // landing exactly on total × 1048576 is refused, while the replace
                            // branches accept equality.
                            if (storage2.getCurrentSize() + increaseSize < storageLimits.second.intValue() * 1048576) {
                                insertOrUpdateEntry(page, app, bridgeCallback, key, data, appIdUserIdPair, storage2, increaseSize, storageDao, 0);
                                return true;
                            }
                            JSONObject data2 = new JSONObject();
                            data2.put("success", (Object) false);
                            data2.put("error", (Object) 12);
                            data2.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_database_storage_limit_reached));
                            bridgeCallback.sendJSONResponse(data2);
                            logResult(appId, "setTinyLocalStorage", key, false, 12, "database reach max size,do not allow insert");
                        } else if (queryResult.size() > 1) {
                            JSONObject queryResultError = new JSONObject();
                            int deleteSize2 = 0;
                            Iterator<VelreRiaRecord> iterator = queryResult.iterator();
                            while (iterator.hasNext()) {
                                VelreRiaRecord row = iterator.next();
                                deleteSize2 += row.getKey().length() + row.getValue().length();
                            }
                            if ((storage2.getCurrentSize() - deleteSize2) + increaseSize > storageLimits.second.intValue() * 1048576) {
                                queryResultError.put("success", (Object) false);
                                queryResultError.put("error", (Object) 12);
                                queryResultError.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_database_storage_limit_reached));
                                bridgeCallback.sendJSONResponse(queryResultError);
                                logResult(appId, "setTinyLocalStorage", key, false, 12, "database reach max size,do not allow update");
                            } else {
                                storageDao.delete(queryResult);
                                insertOrUpdateEntry(page, app, bridgeCallback, key, data, appIdUserIdPair, storage2, increaseSize, storageDao, -deleteSize2);
                            }
                        }
                        // Reached after any branch that already answered, including the limit
                        // errors, so true here means the request was handled.
                        return true;
                    }
                    JSONObject recordQueryError = new JSONObject();
                    recordQueryError.put("success", (Object) false);
                    recordQueryError.put("error", (Object) 18);
                    recordQueryError.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_query_exception));
                    bridgeCallback.sendJSONResponse(recordQueryError);
                    logResult(appId, "setTinyLocalStorage", key, false, 18, "query result returns null");
                    return false;
                } catch (SQLException ex) {
                    JSONObject jsonExceptionResult = new JSONObject();
                    jsonExceptionResult.put("success", (Object) false);
                    jsonExceptionResult.put("error", (Object) 13);
                    jsonExceptionResult.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_storage_exception));
                    bridgeCallback.sendJSONResponse(jsonExceptionResult);
                    logError(appId, "setTinyLocalStorage", key, 13, "exception ", ex);
                    return false;
                }
            }
            JSONObject dataExceededError = new JSONObject();
            dataExceededError.put("success", (Object) false);
            dataExceededError.put("error", (Object) 14);
            dataExceededError.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_length_exceeded));
            bridgeCallback.sendJSONResponse(dataExceededError);
            logResult(appId, "setTinyLocalStorage", key, false, 14, "param data length over 200k, length = " + data.length());
            return true;
        }
    }

    /**
     * Writes the new row and counts only a created status as success, sending error 13 otherwise.
     * deleteSize arrives already negative or zero, so the counter moves by the net change. For
     * example, 501 added and -101 passed in give +400. An SQLException propagates to
     * doSetTinyLocalStorage's catch.
     */
    private void insertOrUpdateEntry(Page page, App app, BridgeCallback bridgeCallback, final String key, final String data, Pair<String, String> appIdUserIdPair, StorageDatabase storage, int increaseSize, Dao<VelreRiaRecord, Integer> storageDao, int deleteSize) throws SQLException {
        VelreRiaRecord storageRow = new VelreRiaRecord(key, data);
        Dao.CreateOrUpdateStatus createStatus = storageDao.createOrUpdate(storageRow);
        if (createStatus.isCreated()) {
            JSONObject insertOrUpdateRowsResult = new JSONObject();
            insertOrUpdateRowsResult.put("success", (Object) true);
            insertOrUpdateRowsResult.put("error", (Object) 0);
            bridgeCallback.sendJSONResponse(insertOrUpdateRowsResult);
            logResult(appIdUserIdPair.first, "setTinyLocalStorage", key, true, 0, "key = " + key + " , data = " + data);
            // The counter is updated only after a successful create, so a failed write leaves it
            // unchanged even though the old rows were already deleted by the caller.
            storage.updateSize(increaseSize + deleteSize);
            sendStorageToRemoteDebug(appIdUserIdPair, app, page);
            return;
        }
        JSONObject insertOrUpdateRowsError = new JSONObject();
        insertOrUpdateRowsError.put("success", (Object) false);
        insertOrUpdateRowsError.put("error", (Object) 13);
        insertOrUpdateRowsError.put("errorMessage", (Object) MRResStringUtils.getResString(R.string.mriverjsapi_storage_exception));
        bridgeCallback.sendJSONResponse(insertOrUpdateRowsError);
        logResult(appIdUserIdPair.first, "setTinyLocalStorage", key, false, 13, "key = " + key + " , data = " + data + ", isCreate returns false");
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onAppStart(App app) {
        String appId = resolveAppId(app);
        this.antKVEnabled = ConfigCenter.useAntKVConfig(appId);
        RVLogger.d(TAG, "AntKV status = " + this.antKVEnabled);
    }

    @Override
    public void onFinalized() {
        RVLogger.d(TAG, "velreria enter onFinalized");
        if (!this.antKVEnabled) {
            RVLogger.d(TAG, "velreria will close enableAutoCloseDB = true");
            if (this.enableDelayCloseDB.booleanValue()) {
                Looper looper = Looper.myLooper();
                // The Handler is bound to the finalizing thread's Looper; only the wait happens
                // there, and the close itself is handed to the IO executor.
                new Handler(looper).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExecutorUtils.execute(ExecutorType.IO, new Runnable() {
                            @Override
                            public void run() {
                                if (VelreRiaStorageBridgeExtension.this.storageDb != null) {
                                    VelreRiaStorageBridgeExtension.this.storageDb.close();
                                    RVLogger.d(VelreRiaStorageBridgeExtension.TAG, "delay velreria did close enableDelayCLoseDB = true，delayTime = " + VelreRiaStorageBridgeExtension.this.delayCloseDBTime);
                                }
                            }
                        });
                    }
                }, this.delayCloseDBTime);
            } else {
                ExecutorUtils.execute(ExecutorType.IO, new Runnable() {
                    @Override
                    public void run() {
                        if (VelreRiaStorageBridgeExtension.this.storageDb != null) {
                            VelreRiaStorageBridgeExtension.this.storageDb.close();
                            RVLogger.d(VelreRiaStorageBridgeExtension.TAG, "velreria did close enableDelayCLoseDB = false");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onInitialized() {
        this.shouldRemoveVelreRiaSource = ConfigCenter.shouldRemoveVelreRiaSource();
        this.enableAutoCloseDB = ConfigCenter.enableAutoCloseDBConnection();
        this.enableDelayCloseDB = ConfigCenter.enableDelayCloseDBConnection();
        this.delayCloseDBTime = ConfigCenter.getDelayCloseDBTime();
        this.enableEncrypt = ConfigCenter.enableEncryptString();
        RVLogger.d(TAG, "AntKV enableEncrypt status = " + this.enableEncrypt);
        loadStorageSizeConfig();
    }

    /**
     * Keeps the previous value when the parse yields null, so a config that parses to nothing
     * leaves the limits at their defaults.
     */
    private void loadStorageSizeConfig() {
        String contentStr = ConfigCenter.getStorageSizeConfig();
        JSONObject jsonObject = JSON.parseObject(contentStr);
        if (jsonObject != null) {
            this.storageSizeConfig = jsonObject;
        }
    }

    /**
     * Chooses the storage id by precedence: null app gives "". A miniservice app gets parentAppId
     * + "_" + appId, or parentAppId alone when its appId is empty. Otherwise an embed flag gives
     * flag + "_embed"; with no parent the start param appId is used; else the parent id is used.
     * For example, parent "P" with child "C" gives "P_C", and embed flag "E" gives "E_embed".
     */
    private String resolveAppId(App app) {
        String currentAppId;
        if (app == null) {
            return "";
        }
        Bundle startParams = app.getStartParams();
        String parentAppId = BundleUtils.getString(startParams, "parentAppId");
        // embed_webview_flag wins over MINI-PROGRAM-WEB-VIEW-TAG, and either one is used only when
        // the app is not a miniservice.
        String embedWebviewCustomContentId = BundleUtils.getString(startParams, "embed_webview_flag");
        if (TextUtils.isEmpty(embedWebviewCustomContentId)) {
            embedWebviewCustomContentId = BundleUtils.getString(startParams, "MINI-PROGRAM-WEB-VIEW-TAG");
        }
        String appId = "";
        // This call may remove tinySource from the start params, so it has to run through
        // isMiniServiceApp, which remembers the result, instead of reading the param directly.
        if (isMiniServiceApp(app)) {
            currentAppId = BundleUtils.getString(startParams, "appId");
            if (TextUtils.isEmpty(currentAppId)) {
                RVLogger.d(TAG, "currentAppId is null, " + parentAppId);
                return parentAppId;
            }
            appId = parentAppId + "_" + currentAppId;
        } else if (!TextUtils.isEmpty(embedWebviewCustomContentId)) {
            appId = embedWebviewCustomContentId + "_embed";
        } else if (TextUtils.isEmpty(parentAppId)) {
            currentAppId = BundleUtils.getString(startParams, "appId");
            appId = currentAppId;
        } else {
            appId = parentAppId;
        }
        RVLogger.d(TAG, "appId = " + appId);
        return appId;
    }

    /**
     * Records the app when tinySource is "miniservice" and then answers from the remembered set.
     * An app whose tinySource was already stripped by an earlier call is still reported as a
     * miniservice.
     */
    private boolean isMiniServiceApp(App app) {
        if (app == null) {
            return false;
        }
        Bundle startParams = app.getStartParams();
        String tinySource = BundleUtils.getString(startParams, "tinySource");
        if ("miniservice".equals(tinySource)) {
            this.miniServiceApps.add(app);
        }
        // When shouldRemoveVelreRiaSource is set, tinySource is removed from the start params after
        // being read. The result is remembered for this app, so later calls still see it as a
        // miniservice.
        if (this.shouldRemoveVelreRiaSource && startParams != null) {
            startParams.remove("tinySource");
        }
        return this.miniServiceApps.contains(app);
    }

    /**
     * Static hook that binds a database as storageDb without sending any response. It returns
     * false for null, and true after storing a non-null database.
     */
    public static boolean bindStorageDb(VelreRiaStorageBridgeExtension velreRiaStorageBridgeExtension, StorageDatabase storageDatabase) {
        return velreRiaStorageBridgeExtension.checkStorageAvailable(storageDatabase, null);
    }

    /**
     * Returns whichever database was most recently bound, or null if none has passed
     * checkStorageAvailable yet.
     */
    public static StorageDatabase getStorageDb(VelreRiaStorageBridgeExtension velreRiaStorageBridgeExtension) {
        return velreRiaStorageBridgeExtension.storageDb;
    }

    /**
     * Returns the close delay in milliseconds that onFinalized uses, as loaded in onInitialized.
     */
    public static long getDelayCloseDBTime(VelreRiaStorageBridgeExtension velreRiaStorageBridgeExtension) {
        return velreRiaStorageBridgeExtension.delayCloseDBTime;
    }

    /**
     * Returns the auto-close flag as loaded from config, or false before onInitialized has run.
     */
    public static Boolean getEnableAutoCloseDB(VelreRiaStorageBridgeExtension velreRiaStorageBridgeExtension) {
        return velreRiaStorageBridgeExtension.enableAutoCloseDB;
    }

    /**
     * Clears the migration guard so the next storage action queues runDataMigration again; the
     * return value is always false.
     */
    public static boolean resetMigrationFlag(VelreRiaStorageBridgeExtension velreRiaStorageBridgeExtension) {
        velreRiaStorageBridgeExtension.migrating = false;
        return false;
    }
}
