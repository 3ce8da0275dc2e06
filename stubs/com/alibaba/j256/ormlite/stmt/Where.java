/*
 * Stand-in for ORMLite's Where (repackaged by mPaaS): column equality terms joined by AND.
 */
package com.alibaba.j256.ormlite.stmt;

import java.util.ArrayList;
import java.util.List;

public class Where<T, ID> {
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    /**
     * Unlike ORMLite, where a second term needs and() first, each eq here is joined by AND.
     */
    public Where<T, ID> eq(String columnName, Object value) {
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append('"').append(columnName).append("\" = ?");
        args.add(String.valueOf(value));
        return this;
    }

    public PreparedQuery<T> prepare() {
        return new PreparedQuery<>(selection.toString(), args.toArray(new String[0]));
    }
}
