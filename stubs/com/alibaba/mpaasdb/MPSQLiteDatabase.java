// Stand-in for mPaaS's SQLite wrapper (host ORM): the cursor factory type the helpers take, and a database that runs
// SQL on the Android database it wraps.
package com.alibaba.mpaasdb;

import android.database.sqlite.SQLiteDatabase;

public class MPSQLiteDatabase {
    public interface MPCursorFactory {
    }

    private final SQLiteDatabase database;

    public MPSQLiteDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }
}
