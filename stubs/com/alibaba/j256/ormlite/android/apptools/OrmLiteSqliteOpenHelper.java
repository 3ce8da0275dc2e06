/*
 * Stand-in for ORMLite's OrmLiteSqliteOpenHelper (repackaged by mPaaS over its MPSQLiteDatabase): an SQLiteOpenHelper
 * for the named database whose getDao(Class) gives a Dao over the class's table (created if missing), mapping its
 * @DatabaseField fields (int, long, String) to columns; a generatedId field is the autoincrement key. The cursor
 * factory, config file and error handler arguments are not used.
 */
package com.alibaba.j256.ormlite.android.apptools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.field.DatabaseField;
import com.alibaba.j256.ormlite.stmt.PreparedQuery;
import com.alibaba.j256.ormlite.stmt.QueryBuilder;
import com.alibaba.j256.ormlite.table.DatabaseTable;
import com.alibaba.mpaasdb.MPDatabaseErrorHandler;
import com.alibaba.mpaasdb.MPSQLiteDatabase;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {
    private final Map<Class<?>, Dao<?, ?>> daos = new HashMap<>();

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory,
                                   int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory,
                                   int databaseVersion, int configFileId) {
        this(context, databaseName, factory, databaseVersion);
    }

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory,
                                   int databaseVersion, File configFile) {
        this(context, databaseName, factory, databaseVersion);
    }

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory,
                                   int databaseVersion, InputStream stream) {
        this(context, databaseName, factory, databaseVersion);
    }

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, MPSQLiteDatabase.MPCursorFactory factory,
                                   int databaseVersion, MPDatabaseErrorHandler errorHandler) {
        this(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @SuppressWarnings("unchecked")
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        Dao<?, ?> dao = daos.get(clazz);
        if (dao == null) {
            dao = new TableDao<>(clazz);
            daos.put(clazz, dao);
        }
        return (D) dao;
    }

    private final class TableDao<T, ID> implements Dao<T, ID> {
        private final Class<T> clazz;
        private final String table;
        private final List<Field> fields = new ArrayList<>();
        private final List<String> columns = new ArrayList<>();
        private Field idField;

        TableDao(Class<T> clazz) throws SQLException {
            this.clazz = clazz;
            DatabaseTable tableAnnotation = clazz.getAnnotation(DatabaseTable.class);
            table = tableAnnotation != null && !tableAnnotation.tableName().isEmpty()
                    ? tableAnnotation.tableName() : clazz.getSimpleName().toLowerCase();
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
            for (Field field : clazz.getDeclaredFields()) {
                DatabaseField annotation = field.getAnnotation(DatabaseField.class);
                if (annotation == null) {
                    continue;
                }
                field.setAccessible(true);
                String column = annotation.columnName().isEmpty() ? field.getName() : annotation.columnName();
                if (!fields.isEmpty()) {
                    create.append(", ");
                }
                create.append('"').append(column).append("\" ");
                if (annotation.generatedId()) {
                    idField = field;
                    create.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    create.append(field.getType() == String.class ? "TEXT" : "INTEGER");
                }
                fields.add(field);
                columns.add(column);
            }
            create.append(')');
            try {
                getWritableDatabase().execSQL(create.toString());
            } catch (RuntimeException e) {
                throw new SQLException(e);
            }
        }

        @Override
        public List<T> queryForAll() throws SQLException {
            return select(null, null);
        }

        @Override
        public QueryBuilder<T, ID> queryBuilder() {
            return new QueryBuilder<>();
        }

        @Override
        public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
            return select(preparedQuery.getSelection(), preparedQuery.getSelectionArgs());
        }

        @Override
        public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
            try {
                ContentValues values = new ContentValues();
                for (int i = 0; i < fields.size(); i++) {
                    Field field = fields.get(i);
                    if (field == idField) {
                        continue;
                    }
                    Object value = field.get(data);
                    if (value == null) {
                        values.putNull(columns.get(i));
                    } else if (value instanceof String) {
                        values.put(columns.get(i), (String) value);
                    } else {
                        values.put(columns.get(i), ((Number) value).longValue());
                    }
                }
                SQLiteDatabase db = getWritableDatabase();
                if (idField != null) {
                    long id = ((Number) idField.get(data)).longValue();
                    if (id != 0) {
                        int updated = db.update("\"" + table + "\"", values,
                                "\"" + columns.get(fields.indexOf(idField)) + "\" = ?", new String[]{String.valueOf(id)});
                        if (updated > 0) {
                            return new CreateOrUpdateStatus(false, true, updated);
                        }
                    }
                }
                long rowId = db.insertOrThrow("\"" + table + "\"", null, values);
                if (idField != null) {
                    setNumber(idField, data, rowId);
                }
                return new CreateOrUpdateStatus(true, false, 1);
            } catch (IllegalAccessException | RuntimeException e) {
                throw new SQLException(e);
            }
        }

        @Override
        public int delete(T data) throws SQLException {
            if (idField == null) {
                throw new SQLException("no id field in " + clazz.getName());
            }
            try {
                return getWritableDatabase().delete("\"" + table + "\"",
                        "\"" + columns.get(fields.indexOf(idField)) + "\" = ?",
                        new String[]{String.valueOf(idField.get(data))});
            } catch (IllegalAccessException | RuntimeException e) {
                throw new SQLException(e);
            }
        }

        @Override
        public int delete(Collection<T> datas) throws SQLException {
            int count = 0;
            for (T data : datas) {
                count += delete(data);
            }
            return count;
        }

        private List<T> select(String selection, String[] args) throws SQLException {
            List<T> rows = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().query("\"" + table + "\"", null, selection, args,
                    null, null, null)) {
                while (cursor.moveToNext()) {
                    T row = clazz.getDeclaredConstructor().newInstance();
                    for (int i = 0; i < fields.size(); i++) {
                        int index = cursor.getColumnIndexOrThrow(columns.get(i));
                        Field field = fields.get(i);
                        if (field.getType() == String.class) {
                            field.set(row, cursor.getString(index));
                        } else if (!cursor.isNull(index)) {
                            setNumber(field, row, cursor.getLong(index));
                        }
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new SQLException(e);
            }
            return rows;
        }

        private void setNumber(Field field, Object target, long value) throws IllegalAccessException {
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(target, (int) value);
            } else {
                field.set(target, value);
            }
        }
    }
}
