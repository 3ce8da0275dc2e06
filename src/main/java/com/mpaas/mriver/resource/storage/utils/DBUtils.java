package com.mpaas.mriver.resource.storage.utils;

import android.database.SQLException;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.mpaasdb.MPSQLiteDatabase;

/**
 * Runs one schema statement; one that fails (such as a column added twice) is logged and the caller goes on.
 */
class DBUtils {
    public static void safeExecSQL(MPSQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            RVLogger.e("MRV.AriverRes:DBHelper", "safeExecSQL failed: " + sql, e);
        }
    }
}
