package app.velreria;

import android.content.Context;

import com.alibaba.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.alibaba.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * One mini app's key/value storage for one user: the "velreria" table of VelreRiaRecord rows. The tracked size
 * (sum of key and value lengths, in chars) is kept in the row under the reserved key, so it survives a restart
 * and goes back to 0 when every row is deleted.
 */
public class StorageDatabase extends OrmLiteSqliteOpenHelper {

    private static final String RESERVED_KEY = "__velreria_storage_size__";

    StorageDatabase(Context context, String databaseName) {
        super(context, databaseName, null, 1);
    }

    public Dao<VelreRiaRecord, Integer> getDao() throws SQLException {
        return getDao(VelreRiaRecord.class);
    }

    public String getReservedKey() {
        return RESERVED_KEY;
    }

    /** The file is plain SQLite: values are encrypted by the caller when it can. */
    public boolean hasSecurity() {
        return false;
    }

    public synchronized int getCurrentSize() throws SQLException {
        VelreRiaRecord row = sizeRow(getDao());
        return row == null ? 0 : Integer.parseInt(row.getValue());
    }

    public synchronized void updateSize(int delta) throws SQLException {
        Dao<VelreRiaRecord, Integer> dao = getDao();
        VelreRiaRecord row = sizeRow(dao);
        if (row == null) {
            row = new VelreRiaRecord(RESERVED_KEY, "0");
        }
        row.setValue(String.valueOf(Integer.parseInt(row.getValue()) + delta));
        dao.createOrUpdate(row);
    }

    private VelreRiaRecord sizeRow(Dao<VelreRiaRecord, Integer> dao) throws SQLException {
        List<VelreRiaRecord> rows = dao.query(dao.queryBuilder().where().eq("key", RESERVED_KEY).prepare());
        return rows.isEmpty() ? null : rows.get(0);
    }
}
