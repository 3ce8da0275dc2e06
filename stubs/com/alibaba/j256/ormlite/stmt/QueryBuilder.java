/*
 * Stand-in for ORMLite's QueryBuilder (repackaged by mPaaS).
 */
package com.alibaba.j256.ormlite.stmt;

public class QueryBuilder<T, ID> {
    public Where<T, ID> where() {
        return new Where<>();
    }
}
