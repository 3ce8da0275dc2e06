// Stand-in for mPaaS's SQLite wrapper (host ORM): told of a corrupt database.
package com.alibaba.mpaasdb;

public interface MPDatabaseErrorHandler {
}
