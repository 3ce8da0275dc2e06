// Stand-in for the host ORM's table access: the rows of one entity class, kept in memory; a row is the same row
// when equals says so.
package com.alibaba.j256.ormlite.dao;

import java.util.ArrayList;
import java.util.List;

public class MemoryDao<T, ID> implements Dao<T, ID> {
    private final List<T> rows = new ArrayList<>();

    @Override
    public synchronized List<T> queryForAll() { return new ArrayList<>(rows); }

    @Override
    public synchronized CreateOrUpdateStatus createOrUpdate(T data) {
        int i = rows.indexOf(data);
        if (i >= 0) {
            rows.set(i, data);
            return new CreateOrUpdateStatus(false);
        }
        rows.add(data);
        return new CreateOrUpdateStatus(true);
    }

    @Override
    public synchronized int delete(T data) { return rows.remove(data) ? 1 : 0; }
}
