/*
 * Robolectric tests of DAOs obtained through DaoOpenHelper.getDaoProxy, measured by
 * UniformStorageStatisManager. setUp writes the manager's switch JSON to mpaas_config and clears
 * its static instance, so getInstance builds a new manager that reads it. The first test checks
 * the read and write counts, the per-DAO key in the detail, and that slow calls are listed by
 * method. The second shows the DAO's own SQLException reaching the caller through the proxy.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.UniformStorageStatisManager;

/** Storage calls made through a helper's DAO proxy are counted per DAO, and slow ones are kept by method. */
@RunWith(RobolectricTestRunner.class)
public class DaoProxyTest {
    /**
     * Has a generated id, so rows can be created, listed and deleted.
     */
    public static class Note {
        @DatabaseField(generatedId = true)
        int id;
        @DatabaseField
        String text;
    }

    /**
     * Has no id field, so create succeeds but delete throws.
     */
    public static class Tag {
        @DatabaseField
        String name;
    }

    private UniformStorageStatisManager stats;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("mpaas_config", Context.MODE_PRIVATE).edit()
                .putString(UniformStorageStatisManager.SWITCH_KEY, "{\"status\":true,\"exception_time\":-1}").commit();
        // Clearing the static instance makes getInstance below build a manager that reads the
        // preference just written.
        UniformStorageStatisManager.instance = null;
        stats = UniformStorageStatisManager.getInstance();
    }

    @Test
    public void proxiedCallsAreCountedAndSlowOnesGroupedByMethod() throws Exception {
        // An anonymous subclass with no overrides.
        DaoOpenHelper helper = new DaoOpenHelper(RuntimeEnvironment.getApplication(), "notes.db", null, 1) {
        };
        Dao<Note, Integer> dao = helper.getDaoProxy(Note.class, null);
        Note note = new Note();
        dao.createOrUpdate(note);
        assertEquals(1, dao.queryForAll().size());
        dao.delete(note);

        // The expected key is the class name, the database name and the simple class name joined
        // by underscores.
        String key = Note.class.getName() + "_notes.db_Note";
        UniformStorageStatisManager.StatParams orm = stats.getOrmStats();
        // One read, from queryForAll, and two writes, from createOrUpdate and delete.
        assertEquals(1, orm.ormReadCount);
        assertEquals(2, orm.ormWriteCount);
        assertTrue(orm.detail.toString().contains("key##" + key + "_orm@"));

        // Timeout details arrive asynchronously, so the test polls for up to 5000 ms until three
        // entries are present, one for each call made.
        long end = System.currentTimeMillis() + 5000;
        while (stats.timeoutDetails.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The detail text is also the failure message, so a failed run shows what was recorded.
        assertTrue(stats.buildTimeoutDetail(), stats.buildTimeoutDetail().contains(key + ":" + Note.class.getName() + ":createOrUpdate:Object@"));
    }

    @Test
    public void failedCallReachesTheCallerAsItsError() throws Exception {
        DaoOpenHelper helper = new DaoOpenHelper(RuntimeEnvironment.getApplication(), "notes.db", null, 1) {
        };
        Dao<Tag, Integer> dao = helper.getDaoProxy(Tag.class, null);
        Tag tag = new Tag();
        // Creating a Tag succeeds; only delete needs an id.
        dao.createOrUpdate(tag);
        try {
            dao.delete(tag);
            fail("deleted a row of a table without an id");
        } catch (SQLException expected) {
            // the DAO's own error
        }
    }
}
