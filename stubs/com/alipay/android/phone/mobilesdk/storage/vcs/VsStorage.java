// Stand-in for the mPaaS versioned storage API (the app's VsStorageImpl implements it): snapshots of files and
// preferences, written through an editor and committed with a message.
package com.alipay.android.phone.mobilesdk.storage.vcs;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface VsStorage {
    Editor editor();

    List<Snapshot> query(long minTime, long maxTime);

    List<Snapshot> queryAll();

    Snapshot queryLast();

    interface Editor {
        Receipt commit(String msg) throws IOException;

        Editor putFile(File src);

        Editor putPreferences(String name, Map<String, String> preferences);

        Editor setExpireTime(long expireTime);
    }

    interface Snapshot {
        Map<String, Map<String, String>> preferences();

        Map<String, File> files();

        Receipt getReceipt();
    }

    interface Receipt {
        long timestamp();

        String msg();
    }
}
