/*
 * Stand-in for ORMLite's PreparedQuery (repackaged by mPaaS): a WHERE clause with its arguments.
 */
package com.alibaba.j256.ormlite.stmt;

public class PreparedQuery<T> {
    final String selection;
    final String[] selectionArgs;

    PreparedQuery(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }
}
