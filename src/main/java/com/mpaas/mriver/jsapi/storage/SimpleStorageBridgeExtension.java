/*
 * Serves a mini-program key-value storage API over the bridge, with set, get, remove, clear and
 * info actions. Each action builds a storage namespace from the app's start parameters plus the
 * current user id, fetches the StorageDatabase for that pair, and runs its query and change steps
 * while synchronized on that database object. Keys and values are encrypted before they are stored
 * whenever the security class can be loaded and the database does not report its own security;
 * lookups encrypt the requested key the same way so it matches stored rows. Writes keep a running
 * character count in the database, so per-item and total limits can be checked before anything is
 * stored. The last database bound by any action is closed when the extension is finalized, and
 * launches marked as debug or inspect push a snapshot of the table to the remote debugger after
 * changes.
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
import com.mpaas.mriver.base.setup.MRSetupComposer;
import com.mpaas.mriver.jsapi.R;
import com.mpaas.mriver.jsapi.util.MRResStringUtils;
import com.mpaas.mriver.resource.api.util.MRAccountUtil;
import com.mpaas.mriver.resource.api.util.MRAppUtil;

import app.security.CryptoUtil;
import app.velreria.StorageDatabase;
import app.velreria.StorageDatabaseManager;
import app.velreria.VelreRiaRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleStorageBridgeExtension extends SimpleBridgeExtension {

    public static final String TAG = "SimpleStorageBridgeExtension";
    /**
     * Last database handed over by bindStorageHelper, and the one that onFinalized closes. It is
     * volatile so the close task, which runs on another thread, reads the latest value written by
     * IO-thread actions. Only one reference is held, so when actions touch several app/user
     * databases only the most recently bound one is closed here.
     */
    private volatile StorageDatabase storageHelper;
    /**
     * Static cache for hasWirelessSecurity. Once this is true, the class lookup is not repeated
     * and the stored availability is returned to every instance for the life of the process.
     */
    private static boolean wirelessSecurityChecked;
    private static boolean wirelessSecurityAvailable;
    /**
     * Per-app limit overrides parsed in onInitialized. It stays null when nothing parses, and
     * getStorageLimits then uses 200 KB per item and 10 MB in total.
     */
    private JSONObject storageSizeConfig = null;
    /**
     * Together with closeDelayTime, this chooses between closing the database at once or after a
     * delay in onFinalized. With the initial values (false and 0), the close goes straight to the
     * IO executor.
     */
    private Boolean delayCloseEnabled = false;
    private long closeDelayTime = 0;

    public static final String SET_TINY_LOCAL_STORAGE = "setTinyLocalStorage";
    public static final String REMOVE_TINY_LOCAL_STORAGE = "removeTinyLocalStorage";
    public static final String GET_TINY_LOCAL_STORAGE = "getTinyLocalStorage";
    public static final String CLEAR_TINY_LOCAL_STORAGE = "clearTinyLocalStorage";
    public static final String GET_TINY_LOCAL_STORAGE_INFO = "getTinyLocalStorageInfo";

    @Override
    public void onInitialized() {
        loadStorageSizeConfig();
    }

    private void loadStorageSizeConfig() {
        // A null parse result leaves storageSizeConfig null, so every app falls back to the
        // default limits instead of failing.
        JSONObject config = JSON.parseObject(ConfigCenter.getStorageSizeConfig());
        if (config != null) {
            storageSizeConfig = config;
        }
    }

    @Override
    public void onFinalized() {
        RVLogger.d(TAG, "velreria enter onFinalized");
        RVLogger.d(TAG, "velreria will close enableAutoCloseDB = true");
        // Delayed path: the wait is posted on the current thread's looper, and the close itself is
        // then handed to the IO executor so the looper thread does no database work. The helper is
        // read again when the task runs rather than captured now, so an action that binds another
        // database in the meantime changes which one is closed.
        if (delayCloseEnabled) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 延迟后 异步执行
                    ExecutorUtils.execute(ExecutorType.IO, new Runnable() {
                        @Override
                        public void run() {
                            if (getStorageHelper(SimpleStorageBridgeExtension.this) != null) {
                                getStorageHelper(SimpleStorageBridgeExtension.this).close();
                                RVLogger.d(TAG, "delay velreria did close enableDelayCLoseDB = true，delayTime = " + getCloseDelayTime(SimpleStorageBridgeExtension.this));
                            }
                        }
                    });
                }
            }, closeDelayTime);
        } else {
            // Immediate path: the close runs on the IO executor. The null check covers an
            // extension on which no action ever bound a database.
            ExecutorUtils.execute(ExecutorType.IO, new Runnable() {
                @Override
                public void run() {
                    if (getStorageHelper(SimpleStorageBridgeExtension.this) != null) {
                        getStorageHelper(SimpleStorageBridgeExtension.this).close();
                        RVLogger.d(TAG, "velreria did close enableDelayCLoseDB = false");
                    }
                }
            });
        }
    }

    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Each action method only times and logs its helper. The helper returns true when it answered
     * bad input or missing ids, and false when a database step failed. That boolean feeds only the
     * log line, because the response has already gone out through the callback.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setTinyLocalStorage(@BindingCallback BridgeCallback callback, @BindingRequest JSONObject requestData,
                                    @BindingNode(Page.class) Page page,
                                    @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "setTinyLocalStorage start");
        // elapsedRealtime is monotonic, so the logged cost is not thrown off by wall-clock changes
        // during the call.
        long t = SystemClock.elapsedRealtime();
        boolean success = setItem(app, page, requestData, callback);
        RVLogger.d(TAG, "setTinyLocalStorage end, " + "success: " + success + ", cost: " + (SystemClock.elapsedRealtime() - t));
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void removeTinyLocalStorage(@BindingCallback BridgeCallback callback, @BindingRequest JSONObject requestData,
                                       @BindingNode(Page.class) Page page,
                                       @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "removeTinyLocalStorage start");
        long t = SystemClock.elapsedRealtime();
        boolean success = removeItem(app, page, requestData, callback);
        RVLogger.d(TAG, "removeTinyLocalStorage end, " + "success: " + success + ", cost: " + (SystemClock.elapsedRealtime() - t));
    }

    /**
     * Picks the storage namespace. An embed tag wins, taken from embed_webview_flag and, if that
     * is empty, from MINI-PROGRAM-WEB-VIEW-TAG; "_embed" is appended, so tag "abc" gives
     * "abc_embed". Next comes parentAppId, so every app launched with the same parentAppId shares
     * one store. Otherwise the app's own appId is used. A null app yields "", which
     * resolveAppAndUser rejects.
     */
    private static String getStorageAppId(App app) {

        if (null == app) {
            return "";
        }
        Bundle startParams = app.getStartParams();

        String parentAppId = BundleUtils.getString(startParams, "parentAppId");
        String embedWebTag = BundleUtils.getString(startParams, "embed_webview_flag");
        if (TextUtils.isEmpty(embedWebTag)) {
            embedWebTag = BundleUtils.getString(startParams, "MINI-PROGRAM-WEB-VIEW-TAG");
        }
        String appId;
        if (!TextUtils.isEmpty(embedWebTag)) {
            appId = embedWebTag + "_embed";
        } else if (!TextUtils.isEmpty(parentAppId)) {
            appId = parentAppId;
        } else {
            appId = BundleUtils.getString(startParams, "appId");
        }

        RVLogger.d(TAG, "appId = " + appId);
        return appId;
    }

    private static String getCurrentUserId() {
        return MRAccountUtil.getUserId();
    }

    /**
     * Returns the (appId, userId) pair or null. When it returns null, an error-2 response has
     * already been sent, so callers must return without answering again. The key argument is used
     * only in the log line.
     */
    private static Pair<String, String> resolveAppAndUser(App app, BridgeCallback callback, String method, String key) {
        String appId = getStorageAppId(app);
        if (TextUtils.isEmpty(appId)) {
            JSONObject returnValue = new JSONObject();
            returnValue.put("success", false);
            returnValue.put("error", 2);
            returnValue.put("errorMessage", "velreria id is empty");
            callback.sendJSONResponse(returnValue);
            logResult("", method, key, false, 2, "invalid appId");
            return null;
        }
        String userId = getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            JSONObject returnValue = new JSONObject();
            returnValue.put("success", false);
            returnValue.put("error", 2);
            returnValue.put("errorMessage", "user id is empty");
            callback.sendJSONResponse(returnValue);
            logResult(appId, method, key, false, 2, "invalid userId");
            return null;
        }
        RVLogger.d(TAG, "获取到的小程序ID为：" + appId + "，获取到的用户ID为：" + userId);
        return new Pair<String, String>(appId, userId);
    }

    private boolean removeItem(App app, Page page, JSONObject requestData, BridgeCallback callback) {
        JSONObject returnValue;
        // A request without a "key" field falls through to the error-2 answer at the end of the
        // method. A key that is present but empty is answered with error 2 right here.
        if (requestData.containsKey("key")) {
            String key = JSONUtils.getString(requestData, "key", "");
            if (TextUtils.isEmpty(key)) {
                returnValue = new JSONObject();
                returnValue.put("success", false);
                returnValue.put("error", 2);
                returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
                callback.sendJSONResponse(returnValue);
                logResult("", "removeTinyLocalStorage", key, false, 2, "invalid param key");
                return true;
            }

            Pair<String, String> storageKey = resolveAppAndUser(app, callback, "removeTinyLocalStorage", key);
            if (storageKey == null) {
                return true;
            }

            // The manager may return no database. In that case bindStorageHelper answers error 18,
            // and this method returns false without touching the table.
            StorageDatabase sqliteOpenHelper = getSqliteOpenHelper(storageKey.first, storageKey.second);
            if (!bindStorageHelper(sqliteOpenHelper, callback)) {
                return false;
            }

            // Locking on the helper keeps one action's query, delete and size update from
            // interleaving with another action that received the same helper instance on another
            // IO thread.
            synchronized (sqliteOpenHelper) {
                try {
                    // The key is encrypted the same way setItem stored it. The lookup finds the
                    // row only if encrypting the same key yields the same string as it did at
                    // write time.
                    String encryptKey = encryptValue(key, sqliteOpenHelper);
                    Dao<VelreRiaRecord, Integer> velreRiaDao = sqliteOpenHelper.getDao();
                    VelreRiaRecord velreRiaEntry = null;
                    List<VelreRiaRecord> list = velreRiaDao.query(velreRiaDao.queryBuilder().where().eq("key", encryptKey).prepare());
                    if (list != null) {
                        // A key that is not stored is reported as success, so removing the same
                        // key twice gives the caller the same answer both times.
                        if (list.size() == 0) {
                            returnValue = new JSONObject();
                            //表里没有这个key，直接返回成功
                            returnValue.put("success", true);
                            returnValue.put("error", 0);
                            callback.sendJSONResponse(returnValue);
                            logResult(storageKey.first, "removeTinyLocalStorage", key, true, 0, "remove success");
                            return true;
                        } else if (list.size() > 1) {
                            int multiSize = 0;
                            for (VelreRiaRecord record : list) {
                                multiSize = multiSize + record.getKey().length() + record.getValue().length();
                            }
                            velreRiaDao.delete(list);

                            returnValue = new JSONObject();
                            returnValue.put("success", true);
                            returnValue.put("error", 0);
                            callback.sendJSONResponse(returnValue);

                            sqliteOpenHelper.updateSize(-multiSize);
                            logResult(storageKey.first, "removeTinyLocalStorage", key, true, 0, "remove success");

                            return true;
                        } else {
                            velreRiaEntry = list.get(0);
                        }
                    } else {
                        returnValue = new JSONObject();
                        returnValue.put("success", false);
                        returnValue.put("error", 18);
                        returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_query_exception));
                        callback.sendJSONResponse(returnValue);
                        logResult(storageKey.first, "removeTinyLocalStorage", key, false, 18, "query result returns null");
                        return false;
                    }

                    // The size is measured on the stored strings, which may be ciphertext. This
                    // matches how setItem added it, so the running total stays consistent.
                    int size = velreRiaEntry.getKey().length() + velreRiaEntry.getValue().length();

                    velreRiaDao.delete(velreRiaEntry);
                    returnValue = new JSONObject();
                    returnValue.put("success", true);
                    returnValue.put("error", 0);
                    callback.sendJSONResponse(returnValue);

                    sqliteOpenHelper.updateSize(-size);

                    sendStorageToRemoteDebug(storageKey, app, page);
                    logResult(storageKey.first, "removeTinyLocalStorage", key, true, 0, "remove success");
                    return true;
                } catch (Exception e) {
                    returnValue = new JSONObject();
                    returnValue.put("success", false);
                    returnValue.put("error", 15);
                    returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_delete_exception));
                    callback.sendJSONResponse(returnValue);
                    logError(storageKey.first, "removeTinyLocalStorage", key, 15, "exception ", e);
                    return false;
                }
            }
        }
        returnValue = new JSONObject();
        returnValue.put("success", false);
        returnValue.put("error", 2);
        returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
        callback.sendJSONResponse(returnValue);
        logResult("", "removeTinyLocalStorage", "", false, 2, "invalid param key");
        return true;
    }

    /**
     * Publishes the helper to the field that onFinalized closes. With a null callback, as
     * sendStorageToRemoteDebug passes through initStorageHelper, a missing database just returns
     * false and sends no response.
     */
    private boolean bindStorageHelper(StorageDatabase sqliteOpenHelper, BridgeCallback callback) {
        if (sqliteOpenHelper == null) {
            if (null != callback) {
                JSONObject returnValue = new JSONObject();
                returnValue.put("success", false);
                returnValue.put("error", 18);
                returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_database_initialization_exception));
                callback.sendJSONResponse(returnValue);
            }

            return false;
        }

        storageHelper = sqliteOpenHelper;

        return true;
    }

    private static boolean initStorageHelper(SimpleStorageBridgeExtension simpleStorageBridgeExtension, StorageDatabase sqliteOpenHelper) {
        return simpleStorageBridgeExtension.bindStorageHelper(sqliteOpenHelper, null);
    }

    private boolean setItem(App app, Page page, JSONObject requestData, BridgeCallback callback) {
        JSONObject tmpReturnValue;
        // Validation runs in this order: "key" is present and non-empty, "data" is present and
        // non-empty, and data that parses as JSON carries a non-empty "APDataStorage". Each
        // failure is answered with error 2 and returns true.
        if (requestData.containsKey("key")) {
            String key = JSONUtils.getString(requestData, "key", "");
            if (TextUtils.isEmpty(key)) {
                tmpReturnValue = new JSONObject();
                tmpReturnValue.put("success", false);
                tmpReturnValue.put("error", 2);
                tmpReturnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
                callback.sendJSONResponse(tmpReturnValue);
                logResult("", "setTinyLocalStorage", key, false, 2, "invalid param key");
                return true;
            }

            if (requestData.containsKey("data")) {
                String data = JSONUtils.getString(requestData, "data", "");
                if (TextUtils.isEmpty(data)) {
                    tmpReturnValue = new JSONObject();
                    tmpReturnValue.put("success", false);
                    tmpReturnValue.put("error", 2);
                    tmpReturnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
                    callback.sendJSONResponse(tmpReturnValue);
                    logResult("", "setTinyLocalStorage", data, false, 2, "invalid param data");
                    return true;
                } else {
                    try {
                        // If data is not valid JSON, the parse exception is only logged and the
                        // write goes ahead. The APDataStorage check therefore applies only to data
                        // that parses.
                        JSONObject jsonObject = JSON.parseObject(data);
                        String appData = JSONUtils.getString(jsonObject, "APDataStorage", "");
                        if (TextUtils.isEmpty(appData)) {
                            tmpReturnValue = new JSONObject();
                            tmpReturnValue.put("success", false);
                            tmpReturnValue.put("error", 2);
                            tmpReturnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
                            callback.sendJSONResponse(tmpReturnValue);
                            logResult("", "setTinyLocalStorage", data, false, 2, "invalid param data");
                            return true;
                        }
                    } catch (Exception e) {
                        RVLogger.e(TAG, "get storage data error!! error = " + e.toString());
                    }
                }
                Pair<String, String> storageKey = resolveAppAndUser(app, callback, "setTinyLocalStorage", key);
                if (storageKey == null) {
                    return true;
                }

                //从配置中读取
                Pair<Integer, Integer> limitSize = getStorageLimits(storageKey.first);

                // limitSize.first is the per-item cap in KB and limitSize.second is the total cap
                // in MB, as the checks below scale them.
                StorageDatabase sqliteOpenHelper = getSqliteOpenHelper(storageKey.first, storageKey.second);

                if (!bindStorageHelper(sqliteOpenHelper, callback)) {
                    return false;
                }

                synchronized (sqliteOpenHelper) {
                    // The per-item cap is checked on the raw data length in characters, before
                    // encryption. The default of 200 gives 200 * 1024 = 204800, so data of 204801
                    // characters is answered with error 14.
                    if (data.length() <= limitSize.first * 1024) {
                        // insertSize is counted on the strings that will be stored. When
                        // encryption applies, these can be longer than the input that passed the
                        // per-item check.
                        Pair<String, String> entryKeyValuePair = encryptKeyPair(key, data, sqliteOpenHelper);

                        int insertSize = entryKeyValuePair.first.length() + entryKeyValuePair.second.length();

                        try {
                            JSONObject returnValue;
                            Dao<VelreRiaRecord, Integer> velreRiaDao = sqliteOpenHelper.getDao();
                            List<VelreRiaRecord> list = velreRiaDao.query(velreRiaDao.queryBuilder().where().eq("key", entryKeyValuePair.first).prepare());
                            if (list == null) {
                                returnValue = new JSONObject();
                                returnValue.put("success", false);
                                returnValue.put("error", 18);
                                returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_query_exception));
                                callback.sendJSONResponse(returnValue);
                                logResult(storageKey.first, "setTinyLocalStorage", key, false, 18, "query result returns null");
                                return false;
                            } else if (list.size() == 1) {
                                VelreRiaRecord entry = list.get(0);
                                int updateSize = entry.getKey().length() + entry.getValue().length();
                                // Replacing one row: the total after the swap must be at most
                                // total * 1024 * 1024, which is 10485760 for the default of 10.
                                // For example, a current size of 10485700 with an old row of 100
                                // and a new row of 150 gives 10485750 and passes, while a new row
                                // of 200 gives 10485800, is refused with error 12, and keeps the
                                // old row.
                                if (sqliteOpenHelper.getCurrentSize() - updateSize + insertSize <= limitSize.second * 1024 * 1024) {
                                    //update
                                    velreRiaDao.delete(list);
                                    saveEntry(page, app, callback, entryKeyValuePair.first, entryKeyValuePair.second, storageKey, sqliteOpenHelper, insertSize, velreRiaDao, -updateSize);
                                } else {
                                    returnValue = new JSONObject();
                                    returnValue.put("success", false);
                                    returnValue.put("error", 12);
                                    returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_database_storage_limit_reached));
                                    callback.sendJSONResponse(returnValue);
                                    logResult(storageKey.first, "setTinyLocalStorage", key, false, 12, "database reach max size,do not allow update");
                                }
                            } else if (list.size() == 0) {
                                // New key: the sum must stay strictly below the cap. A current
                                // size of 10485700 plus 59 passes, while plus 60, which reaches
                                // exactly 10485760, is refused with error 12.
                                boolean inLimits = sqliteOpenHelper.getCurrentSize() + insertSize < limitSize.second * 1024 * 1024;
                                if (inLimits) {
                                    saveEntry(page, app, callback, entryKeyValuePair.first, entryKeyValuePair.second, storageKey, sqliteOpenHelper, insertSize, velreRiaDao, 0);
                                } else {
                                    returnValue = new JSONObject();
                                    returnValue.put("success", false);
                                    returnValue.put("error", 12);
                                    returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_database_storage_limit_reached));
                                    callback.sendJSONResponse(returnValue);
                                    logResult(storageKey.first, "setTinyLocalStorage", key, false, 12, "database reach max size,do not allow insert");
                                }
                            } else {
                                // Duplicate rows for the key are all removed, and their combined
                                // length is credited back in the size check and the final size
                                // update, before the single new row is written.
                                returnValue = new JSONObject();
                                int multiSize = 0;
                                for (VelreRiaRecord record : list) {
                                    multiSize = multiSize + record.getKey().length() + record.getValue().length();
                                }
                                if (sqliteOpenHelper.getCurrentSize() - multiSize + insertSize <= limitSize.second * 1024 * 1024) {
                                    // delete multi data repair
                                    velreRiaDao.delete(list);
                                    saveEntry(page, app, callback, entryKeyValuePair.first, entryKeyValuePair.second, storageKey, sqliteOpenHelper, insertSize, velreRiaDao, -multiSize);
                                } else {
                                    returnValue.put("success", false);
                                    returnValue.put("error", 12);
                                    returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_database_storage_limit_reached));
                                    callback.sendJSONResponse(returnValue);
                                    logResult(storageKey.first, "setTinyLocalStorage", key, false, 12, "database reach max size,do not allow update");
                                }
                            }
                        } catch (SQLException sqlException) {
                            // Only SQLException is caught here. It is answered with error 13 and
                            // returns false, with the running size not yet updated.
                            tmpReturnValue = new JSONObject();
                            tmpReturnValue.put("success", false);
                            tmpReturnValue.put("error", 13);
                            tmpReturnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_storage_exception));
                            callback.sendJSONResponse(tmpReturnValue);
                            logError(storageKey.first, "setTinyLocalStorage", key, 13, "exception ", sqlException);
                            return false;
                        }
                    } else {
                        // Oversized data is answered with error 14 without opening a query on the
                        // table.
                        tmpReturnValue = new JSONObject();
                        tmpReturnValue.put("success", false);
                        tmpReturnValue.put("error", 14);
                        tmpReturnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_length_exceeded));
                        callback.sendJSONResponse(tmpReturnValue);
                        logResult(storageKey.first, "setTinyLocalStorage", key, false, 14, "param data length over 200k, length = " + data.length());
                    }
                }
            } else {
                tmpReturnValue = new JSONObject();
                tmpReturnValue.put("success", false);
                tmpReturnValue.put("error", 2);
                tmpReturnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
                callback.sendJSONResponse(tmpReturnValue);
                logResult("", "setTinyLocalStorage", "", false, 2, "invalid param data");
            }
        } else {
            tmpReturnValue = new JSONObject();
            tmpReturnValue.put("success", false);
            tmpReturnValue.put("error", 2);
            tmpReturnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
            callback.sendJSONResponse(tmpReturnValue);
            logResult("", "setTinyLocalStorage", "", false, 2, "invalid param key");
        }
        // Reached by every answered path that did not return earlier, including limit rejections
        // and successful writes, so they all report true.
        return true;
    }

    /**
     * Encryption runs only when the security class is present and the database does not report its
     * own security. A throw or an empty result keeps the plaintext, so in that case the key is
     * looked up exactly as given.
     */
    private static String encryptValue(String value, StorageDatabase sqliteOpenHelper) {
        String encryptValue = value;

        long t = System.currentTimeMillis();

        if (!hasWirelessSecurity()) {
            RVLogger.d(TAG, "missing wireless security");
        } else if (sqliteOpenHelper.hasSecurity()) {
            RVLogger.d(TAG, "already has security");
        } else {
            String encrypted = null;
            try {
                encrypted = CryptoUtil.encrypt(MRSetupComposer.current().getApplicationContext(), value);
            } catch (Throwable throwable) {
                RVLogger.w(TAG, "encrypt error" + throwable.toString());
            } finally {
                if (!TextUtils.isEmpty(encrypted)) {
                    encryptValue = encrypted;
                } else {
                    RVLogger.w(TAG, "encrypt failed");
                }
                RVLogger.d(TAG, "encrypt coast: " + (System.currentTimeMillis() - t));
            }
        }

        return encryptValue;
    }

    /**
     * Both encryptions must succeed. If either fails, both key and value stay plaintext, so a
     * stored row never pairs an encrypted key with a plain value.
     */
    private static Pair<String, String> encryptKeyPair(String key, String value, StorageDatabase sqliteOpenHelper) {
        String encryptKey = key;
        String encryptValue = value;

        long t = System.currentTimeMillis();

        if (!hasWirelessSecurity()) {
            RVLogger.d(TAG, "missing wireless security");
        } else if (sqliteOpenHelper.hasSecurity()) {
            RVLogger.d(TAG, "already has security");
        } else {
            String encryptedKey = null;
            String encryptedValue = null;
            try {
                encryptedKey = CryptoUtil.encrypt(MRSetupComposer.current().getApplicationContext(), key);
                encryptedValue = CryptoUtil.encrypt(MRSetupComposer.current().getApplicationContext(), value);
            } catch (Throwable throwable) {
                RVLogger.w(TAG, "encrypt error" + throwable.toString());
            } finally {
                if (!TextUtils.isEmpty(encryptedKey) && !TextUtils.isEmpty(encryptedValue)) {
                    encryptKey = encryptedKey;
                    encryptValue = encryptedValue;
                } else {
                    RVLogger.w(TAG, "encrypt failed");
                }
                RVLogger.d(TAG, "encrypt coast: " + (System.currentTimeMillis() - t));
            }
        }

        return new Pair<String, String>(encryptKey, encryptValue);
    }

    /**
     * Writes the row, and pushes the table to the remote debugger only when endOp reports that a
     * row was created.
     */
    private void saveEntry(Page page, App app, BridgeCallback callback,
                           String encryptKey, String encryptValue,
                           Pair<String, String> storageKey, StorageDatabase sqliteOpenHelper,
                           int insertSize, Dao<VelreRiaRecord, Integer> velreRiaDao, int updateSize) throws SQLException {
        if (endOp(callback, encryptKey, encryptValue, storageKey, sqliteOpenHelper, insertSize, velreRiaDao, updateSize)) {
            sendStorageToRemoteDebug(storageKey, app, page);
        }
    }

    /**
     * The size change is insertSize plus updateSize, where updateSize is 0 for a new key or the
     * negative length of the rows removed just before. For example, replacing a 30-character row
     * with a 60-character one gives +30. When createOrUpdate reports no creation, error 13 is sent
     * and the running size is left as it was.
     */
    private boolean endOp(BridgeCallback callback, String encryptKey, String encryptValue, Pair<String, String> storageKey, StorageDatabase sqliteOpenHelper, int insertSize, Dao<VelreRiaRecord, Integer> velreRiaDao, int updateSize) throws SQLException {
        JSONObject returnValue;
        boolean isCreate = velreRiaDao.createOrUpdate(new VelreRiaRecord(encryptKey, encryptValue)).isCreated();
        if (isCreate) {
            returnValue = new JSONObject();
            returnValue.put("success", true);
            returnValue.put("error", 0);

            callback.sendJSONResponse(returnValue);
            // The logged key and data are the stored strings, which are ciphertext when encryption
            // applied.
            logResult(storageKey.first, "setTinyLocalStorage", encryptKey, true, 0, "key = " + encryptKey + " , data = " + encryptValue);
            sqliteOpenHelper.updateSize(insertSize + updateSize);
        } else {
            returnValue = new JSONObject();
            returnValue.put("success", false);
            returnValue.put("error", 13);
            returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_storage_exception));
            callback.sendJSONResponse(returnValue);
            logResult(storageKey.first, "setTinyLocalStorage", encryptKey, false, 13, "key = " + encryptKey + " , data = " + encryptValue + ", isCreate returns false");
        }
        return isCreate;
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getTinyLocalStorage(@BindingCallback BridgeCallback callback, @BindingRequest JSONObject requestData,
                                    @BindingNode(Page.class) Page page,
                                    @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "getTinyLocalStorage start");
        long t = SystemClock.elapsedRealtime();
        boolean success = getItem(app, requestData, callback);
        RVLogger.d(TAG, "getTinyLocalStorage end, " + "success: " + success + ", cost: " + (SystemClock.elapsedRealtime() - t));
    }

    private boolean getItem(App app, JSONObject requestData, BridgeCallback callback) {
        JSONObject returnValue;
        // A request without "key" falls through to the error-2 answer at the end. An empty key is
        // answered with error 2 here.
        if (requestData.containsKey("key")) {
            String key = JSONUtils.getString(requestData, "key", "");
            if (TextUtils.isEmpty(key)) {
                returnValue = new JSONObject();
                returnValue.put("success", false);
                returnValue.put("error", 2);
                returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
                callback.sendJSONResponse(returnValue);
                logResult("", "getTinyLocalStorage", key, false, 2, "invalid param key");
                return true;
            }

            Pair<String, String> storageKey = resolveAppAndUser(app, callback, "getTinyLocalStorage", key);
            if (storageKey == null) {
                return true;
            }

            boolean isAppFirstPage = false;

            if (requestData.containsKey("isAppFirstPage") && requestData.getBoolean("isAppFirstPage") != null) {
                isAppFirstPage = requestData.getBoolean("isAppFirstPage");
            }

            StorageDatabase sqliteOpenHelper = getSqliteOpenHelper(storageKey.first, storageKey.second);

            if (!bindStorageHelper(sqliteOpenHelper, callback)) {
                return false;
            }

            synchronized (sqliteOpenHelper) {
                try {
                    // The requested key is encrypted so it matches the form setItem stored, under
                    // the same conditions as at write time.
                    String encryptKey = encryptValue(key, sqliteOpenHelper);
                    Dao<VelreRiaRecord, Integer> velreRiaStorageDao = sqliteOpenHelper.getDao();
                    VelreRiaRecord velreRiaEntry = null;
                    List<VelreRiaRecord> list = velreRiaStorageDao.query(velreRiaStorageDao.queryBuilder().where().eq("key", encryptKey).prepare());
                    if (list != null) {
                        // Unlike removeItem, a missing key is a failure here: error 11 with
                        // success false, but the method still returns true because the request was
                        // answered.
                        if (list.size() == 0) {
                            returnValue = new JSONObject();
                            returnValue.put("success", false);
                            returnValue.put("error", 11);
                            returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_no_such_entry));
                            callback.sendJSONResponse(returnValue);
                            logResult(storageKey.first, "getTinyLocalStorage", key, false, 11, "there is no key");
                            return true;
                        } else if (list.size() > 1) {
                            velreRiaEntry = list.remove(list.size() - 1);

                            int updateSize = 0;
                            for (VelreRiaRecord record : list) {
                                updateSize = updateSize + record.getKey().length() + record.getValue().length();
                            }

                            velreRiaStorageDao.delete(list);

                            returnValue = new JSONObject();
                            returnValue.put("success", true);
                            returnValue.put("error", 0);
                            returnValue.put("data", decryptValue(velreRiaEntry.getValue(), sqliteOpenHelper));
                            callback.sendJSONResponse(returnValue);

                            sqliteOpenHelper.updateSize(-updateSize);
                            logResult(storageKey.first, "getTinyLocalStorage", key, true, 0, "get data success, duplicate key, return new result, delete others");

                            return true;
                        } else {
                            velreRiaEntry = list.get(0);
                        }
                    } else {
                        returnValue = new JSONObject();
                        returnValue.put("success", false);
                        returnValue.put("error", 18);
                        returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_query_exception));
                        callback.sendJSONResponse(returnValue);
                        logResult(storageKey.first, "getTinyLocalStorage", key, false, 18, "query result returns null");
                        return false;
                    }

                    // Decryption falls back to the stored string when it fails, so rows written
                    // while encryption was unavailable still read back as written.
                    String data = decryptValue(velreRiaEntry.getValue(), sqliteOpenHelper);

                    returnValue = new JSONObject();
                    returnValue.put("success", true);
                    returnValue.put("error", 0);
                    returnValue.put("data", data);
                    callback.sendJSONResponse(returnValue);

                    logResult(storageKey.first, "getTinyLocalStorage", key, true, 0, "get data success");
                    return true;
                } catch (Exception e) {
                    returnValue = new JSONObject();
                    returnValue.put("success", false);
                    returnValue.put("error", 18);
                    returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_query_exception));
                    callback.sendJSONResponse(returnValue);
                    logError(storageKey.first, "getTinyLocalStorage", key, 18, "exception ", e);
                    return false;
                }
            }
        }
        returnValue = new JSONObject();
        returnValue.put("success", false);
        returnValue.put("error", 2);
        returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_required_parameter_empty));
        callback.sendJSONResponse(returnValue);
        logResult("", "getTinyLocalStorage", "", false, 2, "invalid param key");
        return true;
    }

    /**
     * Applies the same two conditions as encryptValue. A throw or an empty result returns the
     * stored string unchanged rather than an error.
     */
    private static String decryptValue(String encryptValue, StorageDatabase sqliteOpenHelper) {
        String value = encryptValue;

        long t = System.currentTimeMillis();

        if (!hasWirelessSecurity()) {
            RVLogger.d(TAG, "missing wireless security");
        } else if (sqliteOpenHelper.hasSecurity()) {
            RVLogger.d(TAG, "already has security");
        } else {
            String decrypted = null;
            try {
                decrypted = CryptoUtil.decrypt(MRSetupComposer.current().getApplicationContext(), encryptValue);
            } catch (Throwable throwable) {
                RVLogger.w(TAG, "decrypt error" + throwable.toString());
            } finally {
                if (TextUtils.isEmpty(decrypted)) {
                    RVLogger.w(TAG, "decrypt failed");
                } else {
                    value = decrypted;
                }
                RVLogger.d(TAG, "decrypt coast: " + (System.currentTimeMillis() - t));
            }
        }

        return value;
    }

    //clear
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void clearTinyLocalStorage(@BindingCallback BridgeCallback callback, @BindingRequest JSONObject requestData,
                                      @BindingNode(Page.class) Page page,
                                      @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "clearTinyLocalStorage start");
        long t = SystemClock.elapsedRealtime();
        boolean success = clearItems(app, page, callback);
        RVLogger.d(TAG, "clearTinyLocalStorage end, " + "success: " + success + ", cost: " + (SystemClock.elapsedRealtime() - t));
    }

    private boolean clearItems(App app, Page page, BridgeCallback callback) {
        JSONObject returnValue;
        // Passes an empty key because clearing has no per-key argument; the key only appears in
        // the log line.
        Pair<String, String> storageKey = resolveAppAndUser(app, callback, "clearTinyLocalStorage", "");
        if (storageKey == null) {
            return true;
        }

        StorageDatabase sqliteOpenHelper = getSqliteOpenHelper(storageKey.first, storageKey.second);
        if (!bindStorageHelper(sqliteOpenHelper, callback)) {
            return false;
        }

        synchronized (sqliteOpenHelper) {
            try {
                Dao<VelreRiaRecord, Integer> velreRiaDao = sqliteOpenHelper.getDao();
                // Deletes every row, reads the table again and deletes anything still returned.
                // The answer is success whether or not the second pass found rows.
                velreRiaDao.delete(velreRiaDao.queryForAll());
                List<VelreRiaRecord> list = velreRiaDao.queryForAll();
                if (list != null) {
                    if (list.size() > 0) {
                        velreRiaDao.delete(list);
                        returnValue = new JSONObject();
                        returnValue.put("success", true);
                        returnValue.put("error", 0);
                        callback.sendJSONResponse(returnValue);
                    } else {
                        returnValue = new JSONObject();
                        //返回成功
                        returnValue.put("success", true);
                        returnValue.put("error", 0);
                        callback.sendJSONResponse(returnValue);
                    }
                    logResult(storageKey.first, "clearTinyLocalStorage", "", true, 0, "clear success");
                }

                // The remote-debug push happens after the clear, whether or not the re-query
                // returned a list.
                sendStorageToRemoteDebug(storageKey, app, page);

            } catch (Exception e) {
                returnValue = new JSONObject();
                returnValue.put("success", false);
                returnValue.put("error", 16);
                returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_clear_failed));
                callback.sendJSONResponse(returnValue);
                logError(storageKey.first, "clearTinyLocalStorage", "", 16, "exception ", e);
                RVLogger.e(TAG, "clearTinyLocalStorage exception ", e);
                return false;
            }
        }

        return true;
    }


    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getTinyLocalStorageInfo(@BindingCallback BridgeCallback callback, @BindingRequest JSONObject requestData,
                                        @BindingNode(Page.class) Page page,
                                        @BindingNode(App.class) App app) {
        RVLogger.d(TAG, "getTinyLocalStorageInfo start");
        long t = SystemClock.elapsedRealtime();
        boolean success = getItemInfo(app, callback);
        RVLogger.d(TAG, "getTinyLocalStorageInfo end, " + "success: " + success + ", cost: " + (SystemClock.elapsedRealtime() - t));
    }

    //getInfo
    private boolean getItemInfo(App app, BridgeCallback callback) {
        // Answers with the decrypted keys, the current size in KB and the total limit in KB.
        JSONObject returnValue;
        Pair<String, String> storageKey = resolveAppAndUser(app, callback, "getTinyLocalStorageInfo", "");
        if (storageKey == null) {
            return true;
        }
        //从配置中读取
        Pair<Integer, Integer> limitSize = getStorageLimits(storageKey.first);

        StorageDatabase sqliteOpenHelper = getSqliteOpenHelper(storageKey.first, storageKey.second);
        if (!bindStorageHelper(sqliteOpenHelper, callback)) {
            return false;
        }
        synchronized (sqliteOpenHelper) {
            try {
                List<VelreRiaRecord> results = sqliteOpenHelper.getDao().queryForAll();

                List<String> keyList = new ArrayList<String>();

                for (int i = 0; i < results.size(); i++) {
                    VelreRiaRecord result = results.get(i);
                    // The database's reserved key row is hidden from the caller. The comparison
                    // uses the stored key string, before decryption.
                    if (!result.getKey().equals(sqliteOpenHelper.getReservedKey())) {
                        keyList.add(decryptValue(result.getKey(), sqliteOpenHelper));
                    }
                }

                String[] keys = keyList.toArray(new String[keyList.size()]);
                float currentSize = sqliteOpenHelper.getCurrentSize();

                // Converts characters to KB and rounds to two decimals. For example, 1536 gives
                // 1.5, and 1000 gives 0.9765625, which round(97.65625) turns into 98 and then
                // 0.98.
                float size = currentSize / 1024;
                size = Math.round(size * 100) / 100f;
                returnValue = new JSONObject();
                returnValue.put("success", true);
                returnValue.put("error", 0);
                returnValue.put("keys", keys);
                // A current size of -1 leaves currentSize out of the response, while keys and
                // limitSize are still sent.
                if(currentSize != -1){
                    returnValue.put("currentSize", size);
                }
                // MB is scaled to bytes and back to KB, so the result is total * 1024: the default
                // of 10 reports 10240.
                returnValue.put("limitSize", limitSize.second * 1024 * 1024 / 1024);
                callback.sendJSONResponse(returnValue);

                logResult(storageKey.first, "getTinyLocalStorageInfo", "", true, 0, "all keys = " + Arrays.toString(keys) + ", current size = " + size + "kb, limit size = " + (limitSize.second * 1024 * 1024 / 1024) + "kb");
            } catch (Exception e) {
                returnValue = new JSONObject();
                returnValue.put("success", false);
                returnValue.put("error", 17);
                returnValue.put("errorMessage", MRResStringUtils.getResString(R.string.mriverjsapi_get_info_failed));
                callback.sendJSONResponse(returnValue);
                logError(storageKey.first, "getTinyLocalStorageInfo", "", 17, "exception ", e);
                return false;
            }
        }
        return true;
    }

    private static void logResult(String appId, String method, String key, boolean success, int error, String errorMessage) {
        RVLogger.d(TAG, "appId = " + appId + ", method = " + method + ", " +
                "key = " + key + ", success = " + success + ", error = " + error + ", errorMessage = " + errorMessage);
    }

    private static void logError(String appId, String method, String key, int error, String errorMessage, Exception e) {
        RVLogger.e(TAG, "appId = " + appId + ", method = " + method + ", " +
                "key = " + key + ", success = false, error = " + error + ", errorMessage = " + errorMessage, e);
    }


    /**
     * Each call asks the manager for the database keyed by this appId and uid. Callers do not
     * cache the result beyond the storageHelper field.
     */
    public static StorageDatabase getSqliteOpenHelper(String appId, String uid) {
        return StorageDatabaseManager.getInstance(MRAppUtil.getAppContext()).getStorage(appId, uid);
    }

    /**
     * Detects the security class by loading it through reflection. A ClassNotFoundException sets
     * the result to false. The result is cached in static fields, so it is computed once per
     * process.
     */
    public static boolean hasWirelessSecurity() {
        if (wirelessSecurityChecked) {
            return wirelessSecurityAvailable;
        } else {
            try {
                Class.forName("com.alibaba.wireless.security.open.SecurityGuardManager");
                wirelessSecurityAvailable = true;
            } catch (Exception e) {
                wirelessSecurityAvailable = false;
            } finally {
                wirelessSecurityChecked = true;
            }
            return wirelessSecurityAvailable;
        }
    }

    /**
     * Returns the stored size; returns -1 when either id is empty and -2 when the lookup or the
     * size read throws.
     */
    public static int getCurrentStorageSize(String appId, String uid) {
        int size;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(uid)) {
            try {
                size = SimpleStorageBridgeExtension.getSqliteOpenHelper(appId, uid).getCurrentSize();
            } catch (Throwable e) {
                RVLogger.e(TAG, "getCurrentStorageSize throws exception ", e);
                size = -2;
            }
        } else {
            size = -1;
        }
        return size;
    }

    /**
     * Static accessors let the anonymous runnables in onFinalized read the current instance fields
     * at the moment they run.
     */
    private static StorageDatabase getStorageHelper(SimpleStorageBridgeExtension extension) {
        return extension.storageHelper;
    }

    private static long getCloseDelayTime(SimpleStorageBridgeExtension extension) {
        return extension.closeDelayTime;
    }

    /**
     * Pushes only for launches whose "nbsource" start parameter is "debug" or "inspect". The
     * snapshot is built later on the IO executor, so the calling action does not wait for it.
     */
    private void sendStorageToRemoteDebug(final Pair<String, String> storageKey, final App app, final Page page) {
        if (null == app) {
            return;
        }
        Bundle startParams = app.getStartParams();
        String uriQuery = BundleUtils.getString(startParams, "nbsource");
        //Debug的非线上版本，才需要通知。
        if (!("debug".equals(uriQuery) || "inspect".equals(uriQuery))) {
            return;
        }

        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IO).execute(new Runnable() {
            @Override
            public void run() {
                if (null == app){
                    return;
                }

                if (null == storageKey || TextUtils.isEmpty(storageKey.first) || TextUtils.isEmpty(storageKey.second)){
                    return ;
                }

                // Fetches and binds the database again, so onFinalized closes this one if it is
                // the last bound. A missing database ends the push silently.
                StorageDatabase sqliteOpenHelper = getSqliteOpenHelper(storageKey.first, storageKey.second);
                if (!initStorageHelper(SimpleStorageBridgeExtension.this, sqliteOpenHelper)) {
                    return;
                }

                try {
                    JSONObject storageData = new JSONObject();
                    List<VelreRiaRecord> results = sqliteOpenHelper.getDao().queryForAll();
                    for (int i = 0; i < results.size(); i++) {
                        VelreRiaRecord result = results.get(i);
                        // Values are sent as stored, not decrypted, so encrypted rows appear as
                        // ciphertext in the debugger.
                        if (!result.getKey().equals(sqliteOpenHelper.getReservedKey())) {
                            String key = result.getKey();
                            String value = result.getValue();
                            storageData.put(key, value);
                        }
                    }
                    JSONObject bodyObj = new JSONObject();
                    bodyObj.put("data",storageData);
                    final String appId = BundleUtils.getString(app.getStartParams(), "appId");
                    if(SimpleStorageBridgeExtension.needSendToRemoteDebugOrVConsole(page)) {
                        RemoteDebugUtils.sendMessageToRemoteDebugOrVConsole(page, "velreRiaRemoteDebug_storage", bodyObj.toJSONString());
                    }
                }catch(Exception e){
                    RVLogger.d(TAG, "sendStorageMsgToRemoteDebug exception " + e);
                }
            }
        });
    }

    public static boolean needSendToRemoteDebugOrVConsole(Page page) {
        // The push is sent if a remote debugger is connected, a debug panel exists, or the page is
        // a remote-X debug page.
        return RemoteDebugUtils.isRemoteDebugConnected(page) || RemoteDebugUtils.isDebugPanelExists(page) || isRemoteDebugPage(page);
    }

    private static boolean  isRemoteDebugPage(Page page){
        // A page qualifies only if it is a debug or inspect version and its start parameters have
        // "isRemoteX" set to true. A missing Bundle counts as not qualifying.
        if (null == page || (!RemoteDebugUtils.isDebugVersion(page) && !RemoteDebugUtils.isInspectVersion(page))) {
            RVLogger.d(TAG, "isRemoteDebugX Page is null or app is not debug version.");
            return false;
        }

        Bundle startParams = page.getStartParams();
        if (startParams == null){
            return false;
        }

        boolean result = BundleUtils.getBoolean(startParams, "isRemoteX", false);

        return result;
    }

    /**
     * Looks up a per-app object holding "single" (KB per item) and "total" (MB overall). An absent
     * config or app entry gives (200, 10), and a missing or 0 field falls back to its own default,
     * so {"single":50} yields (50, 10).
     */
    private Pair<Integer, Integer> getStorageLimits(String appId) {
        Pair<Integer, Integer> limitSize = null;
        if (null == storageSizeConfig) {
            limitSize = new Pair<Integer, Integer>(200, 10);
        } else if (null == storageSizeConfig.get(appId)) {
            limitSize = new Pair<Integer, Integer>(200, 10);
        } else {
            JSONObject jsonObject = (JSONObject) storageSizeConfig.get(appId);

            Integer single = jsonObject.getInteger("single");
            Integer total = jsonObject.getInteger("total");

            if (single == null || single == 0) {
                single = 200;
            }

            if (total == null || total == 0) {
                total = 10;
            }
            limitSize = new Pair<Integer, Integer>(single, total);
        }
        return limitSize;
    }
}
