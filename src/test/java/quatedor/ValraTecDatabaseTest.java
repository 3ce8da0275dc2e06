/*
 * Exercises ValraTecDatabase, the singleton SQLite store of dynamic release items keyed by release
 * type such as "BUNDLE" or "LANVALIO", resource id and version. Items first go in as pending rows
 * through insertItems, and process() then marks them processed through updateProcessed. The
 * queries and legality checks answer from the processed rows. resIds() reads the table directly,
 * so the tests can see which rows insertItems left behind.
 */
package quatedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The release ledger: pending rows, rows marked processed, and the questions asked of them. */
@RunWith(RobolectricTestRunner.class)
public class ValraTecDatabaseTest {
    private Context context;
    private ValraTecDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes getInstance build a new helper for this test's
        // context instead of reusing one from an earlier test.
        ValraTecDatabase.instance = null;
        db = ValraTecDatabase.getInstance(context);
    }

    @Test
    public void insertReplacesThePendingRowsAndKeepsQuotes() throws Exception {
        // The quote in "it's" checks that insertItems stores quotes inside values intact.
        db.insertItems("BUNDLE", "1", Collections.singletonList(item("it's", "1")));
        // A second insert replaces the pending rows whatever their type: after "it's" and then "x"
        // only "x" remains, and the later insert under another type leaves only "o'clock".
        db.insertItems("BUNDLE", "2", Collections.singletonList(item("x", "2")));
        assertEquals(Collections.singletonList("x"), resIds());

        db.insertItems("LANVALIO", "3", Collections.singletonList(item("o'clock", "3")));
        assertEquals(Collections.singletonList("o'clock"), resIds());
    }

    @Test
    public void processedVersionReplacesTheOthersAndAnswersQueries() throws Exception {
        process("LANVALIO", item("patch", "1"));
        process("LANVALIO", item("patch", "2"));

        // Processing version 2 of "patch" replaced version 1, so one processed row remains.
        assertEquals(1, db.queryProcessedItems("LANVALIO", "patch").size());
        // queryPreviousItem returns the processed row older than the given version: for "3" that
        // is version 2, and for "2" there is none.
        assertEquals("2", db.queryPreviousItem("LANVALIO", "patch", "3").resVersion);
        assertEquals(null, db.queryPreviousItem("LANVALIO", "patch", "2"));
        // Applying version 2 is refused because it is the version already processed, while "3" is
        // allowed; rolling back to 2 is allowed, but rolling back to the replaced 1 is not.
        assertFalse(db.checkApplyOperationLegal2(context, "LANVALIO", "patch", "2"));
        assertTrue(db.checkApplyOperationLegal2(context, "LANVALIO", "patch", "3"));
        assertTrue(db.checkRollbackOperationLegal2(context, "LANVALIO", "patch", "2"));
        assertFalse(db.checkRollbackOperationLegal2(context, "LANVALIO", "patch", "1"));
    }

    @Test
    public void appliedBundlesListOnlyProcessedBundleRows() throws Exception {
        process("BUNDLE", item("demo", "1.0"));
        db.insertItems("BUNDLE", "2", Collections.singletonList(item("other", "5")));
        process("LANVALIO", item("patch", "1"));

        // Only processed rows of type BUNDLE are listed, each as resId@version: "other" is still
        // pending and "patch" has a different type.
        assertEquals("[demo@1.0]", db.queryAppliedBundles().toString());
    }

    /**
     * Inserts the item as pending, then marks it processed by passing it, wrapped in a
     * DynamicReleaseEntity, as updateProcessed's fourth argument.
     */
    private void process(String drt, DynamicResourceItem item) throws Exception {
        db.insertItems(drt, item.resVersion, Collections.singletonList(item));
        List<DynamicReleaseEntity> denied = Collections.singletonList(new DynamicReleaseEntity(item.resVersion, item));
        db.updateProcessed(drt, item.resVersion, null, denied, Collections.<String>emptySet());
    }

    private List<String> resIds() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT resId FROM dynamic_release_item", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    private static DynamicResourceItem item(String resId, String version) {
        DynamicResourceItem item = new DynamicResourceItem();
        item.resId = resId;
        item.resVersion = version;
        item.resStatus = 1;
        item.fileMD5 = "md5";
        item.fileUrl = "file:///" + resId;
        return item;
    }
}
