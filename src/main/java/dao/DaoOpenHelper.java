/*
 * Extends the OrmLite open helper with a per-helper cache of statistics-recording DAO proxies.
 * getDaoProxy builds a key from the entity class, database name and table name and returns the
 * cached entry when the key is present. Otherwise createDaoProxy fetches the plain DAO from getDao
 * and wraps it in a java.lang.reflect.Proxy driven by DaoInvocationHandler. Each constructor runs
 * initContext, so daoMap exists before any lookup; close empties the cache, and getDaoProxy
 * recreates it when it is null.
 */
package dao;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.mpaasdb.MPDatabaseErrorHandler;
import com.alibaba.mpaasdb.MPSQLiteDatabase;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public abstract class DaoOpenHelper extends OrmLiteSqliteOpenHelper {

    public Context appContext;
    public Map<String, Dao<?, ?>> daoMap;


    public DaoOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        initContext(context);
    }

    public DaoOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion, int configFileId) {
        super(context, databaseName, factory, databaseVersion, configFileId);
        initContext(context);
    }

    public DaoOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion, File file) {
        super(context, databaseName, factory, databaseVersion, file);
        initContext(context);
    }

    public DaoOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion, InputStream inputStream) {
        super(context, databaseName, factory, databaseVersion, inputStream);
        initContext(context);
    }

    public DaoOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion, MPDatabaseErrorHandler errorHandler) {
        super(context, databaseName, factory, databaseVersion, errorHandler);
        initContext(context);
    }

    /**
     * Called from every constructor right after super; it replaces daoMap with a fresh empty map.
     */
    public final void initContext(Context context) {
        this.appContext = context;
        this.daoMap = new HashMap();
    }
    @Override
    public void close() {
        super.close();
        // An empty map is left in place, while a non-empty one is cleared and set to null, so
        // getDaoProxy must check for null.
        if (daoMap != null && !daoMap.isEmpty()) {
            daoMap.clear();
            daoMap = null;
        }
    }

    /**
     * Synchronized so two threads can't both miss the cache and build separate proxies for the
     * same key.
     */
    public synchronized <D extends Dao<T, ?>, T> D getDaoProxy(Class<T> cls, String tableName) {
        if (cls == null) {
            LoggerFactory.getTraceLogger().info("getDaoProxy", "cls is null");
            return null;
        }
        String simpleName;
        // With entity com.example.User, database "app.db" and a null tableName, the key is
        // "com.example.User_app.db_User"; tableName "users" gives "com.example.User_app.db_users".
        // The same key becomes the stats key in ProxyInfo.
        if (TextUtils.isEmpty(tableName)) {
            simpleName = cls.getSimpleName();
        } else {
            simpleName = tableName;
        }
        String key = cls.getName() + "_" + getDatabaseName() + "_" + simpleName;
        LoggerFactory.getTraceLogger().info("getDaoProxy", "key=" + key);
        if (this.daoMap == null) {
            this.daoMap = new HashMap();
        }
        // containsKey, not get, decides a hit, so a null stored after a failed createDaoProxy is
        // returned as is; the log reports whether the cached value is null.
        if (this.daoMap.containsKey(key)) {
            LoggerFactory.getTraceLogger().info("getDaoProxy", "in daoMap cache, equals null=" + (this.daoMap.get(key) == null));
            return (D) this.daoMap.get(key);
        }
        Dao createDaoProxy = createDaoProxy(cls, key);
        this.daoMap.put(key, createDaoProxy);
        return (D) createDaoProxy;
    }

    /**
     * Returns null instead of throwing when getDao or proxy creation fails. The proxy implements
     * only the Dao interface, so it casts to Dao but not to a concrete DAO class.
     */
    public final <D extends Dao<T, ?>, T> D createDaoProxy(Class<T> cls, String key) {
        try {
            D dao = getDao(cls);
            InvocationHandler daoInvocationHandler = new DaoInvocationHandler(dao, createProxyInfo(cls.getName(), key));
            return (D) Proxy.newProxyInstance(Dao.class.getClassLoader(), new Class<?>[]{Dao.class}, daoInvocationHandler);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("getDaoProxy", "error="+e);
            return null;
        }
    }

    /**
     * databaseName comes from this helper; entityClass is the fully qualified class name passed
     * in.
     */
    public final DaoInvocationHandler.ProxyInfo createProxyInfo(String entityClass, String key) {
        DaoInvocationHandler.ProxyInfo proxyInfo = new DaoInvocationHandler.ProxyInfo();
        proxyInfo.key = key;
        proxyInfo.databaseName = getDatabaseName();
        proxyInfo.entityClass = entityClass;
        return proxyInfo;
    }

    /**
     * Returns the plain DAO from OrmLite, so calls made through it bypass DaoInvocationHandler and
     * record no statistics.
     */
    @Override
    @Deprecated
    public <D extends Dao<T, ?>, T> D getDao(Class<T> cls) throws SQLException {
        return super.getDao(cls);
    }

}
