// Stand-in for mPaaS's SQLite wrapper (host ORM): only the cursor factory type the helpers take.
package com.alibaba.mpaasdb;

public class MPSQLiteDatabase {
    public interface MPCursorFactory {
    }
}
