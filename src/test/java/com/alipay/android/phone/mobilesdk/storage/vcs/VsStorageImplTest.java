/*
 * Commits three snapshots to a VsStorageImpl under files/vs, the last one already expired, then
 * checks which remain and what they hold. The pauses keep commit times apart, so the order of the
 * two live snapshots is well defined.
 */
package com.alipay.android.phone.mobilesdk.storage.vcs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/**
 * A committed snapshot keeps the files and preferences put into it until it expires, and the newest live one
 * answers queryLast.
 */
@RunWith(RobolectricTestRunner.class)
public class VsStorageImplTest {
    @Test
    public void commitsAreKeptAsSnapshots() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Three-byte file to be put into the first snapshot.
        File data = new File(context.getCacheDir(), "state.bin");
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(new byte[] {1, 2, 3});
        }
        VsStorageImpl storage = new VsStorageImpl(new File(context.getFilesDir(), "vs"));
        Map<String, String> prefs = Collections.singletonMap("mode", "dark");

        storage.editor().putFile(data).putPreferences("ui", prefs).commit("first");
        // The pauses keep the commits at distinct times.
        Thread.sleep(5);
        storage.editor().putPreferences("ui", Collections.singletonMap("mode", "light")).commit("second");
        Thread.sleep(5);
        // An expire time of 0 makes this snapshot already expired, so it appears in neither query.
        storage.editor().putPreferences("ui", prefs).setExpireTime(0).commit("expired");

        VsStorage.Snapshot last = storage.queryLast();
        assertEquals("second", last.getReceipt().msg());
        assertEquals("light", last.preferences().get("ui").get("mode"));
        // Two of the three commits are live, and index 1 is the older one, "first".
        assertEquals(2, storage.queryAll().size());
        VsStorage.Snapshot first = storage.queryAll().get(1);
        assertEquals(prefs, first.preferences().get("ui"));
        // The snapshot's kept file still holds the 3 bytes written above.
        File kept = first.files().values().iterator().next();
        assertEquals(3, Files.readAllBytes(kept.toPath()).length);
    }
}
