// Stand-in for the ORMLite Dao repackaged in mPaaS (host ORM): the members the app calls.
package com.alibaba.j256.ormlite.dao;

import java.sql.SQLException;
import java.util.List;

public interface Dao<T, ID> {
    List<T> queryForAll() throws SQLException;

    CreateOrUpdateStatus createOrUpdate(T data) throws SQLException;

    int delete(T data) throws SQLException;

    final class CreateOrUpdateStatus {
        private final boolean created;

        public CreateOrUpdateStatus(boolean created) { this.created = created; }

        public boolean isCreated() { return created; }
    }
}
