// Stand-in for the ORMLite open helper repackaged in mPaaS (host ORM): a named database handing out one Dao per
// entity class (rows kept in memory).
package com.alibaba.j256.ormlite.android.apptools;

import android.content.Context;

import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.dao.MemoryDao;
import com.alibaba.mpaasdb.MPDatabaseErrorHandler;
import com.alibaba.mpaasdb.MPSQLiteDatabase;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public abstract class OrmLiteSqliteOpenHelper {
    private final String databaseName;
    private final Map<Class<?>, Dao<?, ?>> daos = new HashMap<>();

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion) {
        this.databaseName = databaseName;
    }

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion, int configFileId) {
        this(context, databaseName, factory, databaseVersion);
    }

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion, File configFile) {
        this(context, databaseName, factory, databaseVersion);
    }

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion, InputStream stream) {
        this(context, databaseName, factory, databaseVersion);
    }

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory, int databaseVersion, MPDatabaseErrorHandler errorHandler) {
        this(context, databaseName, factory, databaseVersion);
    }

    public String getDatabaseName() { return databaseName; }

    @SuppressWarnings("unchecked")
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> cls) throws SQLException {
        Dao<?, ?> dao = daos.get(cls);
        if (dao == null) {
            dao = new MemoryDao<T, Object>();
            daos.put(cls, dao);
        }
        return (D) dao;
    }

    public void close() { }
}
