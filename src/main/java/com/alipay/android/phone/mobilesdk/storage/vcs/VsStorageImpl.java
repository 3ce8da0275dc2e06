/*
 * Keeps versioned snapshots of files, directory trees and string key-value maps under one root
 * directory. Each snapshot is a subdirectory named by its commit time in milliseconds, holding the
 * copied items and a "_vs_manifest" text file that lists every item with its MD5. An editor only
 * records putFile and putPreferences requests; commit copies everything into rootDir/tmp, checks
 * each copy against its source, writes the manifest last and renames tmp to the timestamp
 * directory. Queries rebuild snapshots from those directories, recheck headers, expiry and MD5s,
 * and delete any directory that fails the check. Commit and the queries hold both this instance's
 * monitor and processLock, so through one instance they never overlap.
 */
package com.alipay.android.phone.mobilesdk.storage.vcs;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.utils.DigestUtils;
import com.alipay.mobile.common.utils.FileUtils;
import com.alipay.mobile.common.utils.IoUtils;
import com.alipay.mobile.quinox.utils.ProcessLock;
import util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class VsStorageImpl implements VsStorage {
    /**
     * Orders snapshots by receipt timestamp, descending, by negating the ascending comparison: for
     * receipts 1000 and 2000, the one at 2000 sorts first.
     */
    public static final Comparator<VsStorage.Snapshot> NEWEST_FIRST = new Comparator<VsStorage.Snapshot>() {
        @Override
        public final int compare(VsStorage.Snapshot o1, VsStorage.Snapshot o2) {
            return -compareTimestamps(o1.getReceipt().timestamp(), o2.getReceipt().timestamp());
        }
    };
    public static final String TAG = "VsStorage";
    /**
     * Holds one numerically named directory per snapshot, plus the "tmp" staging directory and the
     * "FileLock" file used by processLock.
     */
    public final File rootDir;
    /**
     * Taken inside the synchronized blocks of query, queryLast and commit, and released in their
     * finally blocks, so an exception never leaves it held.
     */
    public final ProcessLock processLock;

    /**
     * Plain ascending order of two millisecond timestamps; NEWEST_FIRST and queryLast negate it to
     * put the newest first.
     */
    public static int compareTimestamps(long lhs, long rhs) {
        return Long.compare(lhs, rhs);
    }

    /**
     * Only the parent of rootDir is created here; rootDir itself is used as given, and commit
     * later creates rootDir/tmp with mkdirs.
     */
    public VsStorageImpl(@NonNull File rootDir) {
        this.rootDir = rootDir;
        if (!rootDir.exists()) {
            rootDir.getParentFile().mkdirs();
        }
        this.processLock = new ProcessLock(new File(rootDir, "FileLock"));
        // Each new instance starts its own cleanup thread, which competes for the same monitor and
        // lock as any query or commit made right after construction.
        scheduleCleanup();
    }

    // Querying all snapshots drops the corrupt and expired ones from disk.
    public final void scheduleCleanup() {
        // The thread is named "VsStorage"; any Throwable from the scan is caught and only logged,
        // so a failed cleanup never reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoggerFactory.getTraceLogger().warn(VsStorageImpl.TAG, VsStorageImpl.this.rootDir.getAbsolutePath() + " deleteExpiredSnapshotAsync start.");
                    // The list is used only for its size in the log; the scan itself deletes the
                    // corrupt and expired directories while building it.
                    List<VsStorage.Snapshot> snapshots = VsStorageImpl.this.queryAll();
                    LoggerFactory.getTraceLogger().warn(VsStorageImpl.TAG, VsStorageImpl.this.rootDir.getAbsolutePath() + " deleteExpiredSnapshotAsync end, current snapshot size:" + snapshots.size());
                } catch (Throwable t) {
                    LoggerFactory.getTraceLogger().warn(VsStorageImpl.TAG, t);
                }
            }
        }, TAG).start();
    }

    @Override
    @NonNull
    public VsStorage.Editor editor() {
        return new EditorImpl();
    }

    @Override
    @NonNull
    public synchronized List<VsStorage.Snapshot> query(final long minTime, final long maxTime) {
        List<VsStorage.Snapshot> result;
        try {
            this.processLock.lock();
            File[] files = this.rootDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    try {
                        // Only directories whose whole name parses as a long pass, so "tmp" and
                        // "FileLock" are never matched. With minTime 1000 and maxTime 2000, a
                        // directory named "1500" passes and "2500" does not.
                        long name = Long.parseLong(pathname.getName());
                        if (name >= minTime && name <= maxTime) {
                            return pathname.isDirectory();
                        }
                        return false;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            });
            // listFiles returns null when rootDir is missing or can't be read, which is treated
            // like an empty directory.
            if (files != null && files.length > 0) {
                List<VsStorage.Snapshot> snapshots = new ArrayList<>();
                for (File file : files) {
                    try {
                        // The constructor does all the checking (timestamp header, expiry, MD5s)
                        // and throws CheckException for any failure.
                        SnapshotImpl snapshot = new SnapshotImpl(file);
                        snapshots.add(snapshot);
                    } catch (SnapshotImpl.CheckException e2) {
                        LoggerFactory.getTraceLogger().warn(TAG, "SnapshotDir check corrupt, msg:" + e2.getMessage());
                        try {
                            // Expired snapshots also arrive here as CheckException, so this delete
                            // is what removes them from disk.
                            deleteRecursively(file);
                        } catch (IOException e4) {
                            LoggerFactory.getTraceLogger().warn(TAG, e4);
                        }
                    } catch (IOException e3) {
                        LoggerFactory.getTraceLogger().warn(TAG, e3);
                        LoggerFactory.getTraceLogger().warn(TAG, "skip snapshotDir:" + file.getAbsolutePath());
                    }
                }
                // listFiles gives no particular order, so the result is sorted explicitly, newest
                // first.
                Collections.sort(snapshots, NEWEST_FIRST);
                result = snapshots;
            } else {
                // This empty list is immutable, unlike the ArrayList returned when something
                // matched, so callers must not add to the result.
                result = Collections.emptyList();
            }
            return result;
        } finally {
            this.processLock.unlock();
        }
    }

    @Override
    @NonNull
    public List<VsStorage.Snapshot> queryAll() {
        // Covers every directory with a non-negative numeric name; negative names fall outside the
        // range.
        return query(0L, Long.MAX_VALUE);
    }

    @Override
    @Nullable
    public synchronized VsStorage.Snapshot queryLast() {
        VsStorage.Snapshot last;
        try {
            this.processLock.lock();
            File[] files = this.rootDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File dir) {
                    // Any subdirectory holding a "_vs_manifest" file is a candidate here, whatever
                    // its name.
                    return dir.isDirectory() && new File(dir, SnapshotImpl.MANIFEST_FILE_NAME).isFile();
                }
            });
            last = null;
            if (files != null) {
                List<File> allFiles = Arrays.asList(files);
                // Newest first by the name read as a long, so the loop tries the most recent
                // directory first.
                Collections.sort(allFiles, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return -VsStorageImpl.compareTimestamps(parseTimestamp(lhs), parseTimestamp(rhs));
                    }

                    public final long parseTimestamp(File lhs) {
                        try {
                            return Long.parseLong(lhs.getName());
                        } catch (NumberFormatException e) {
                            // Non-numeric names map to Long.MIN_VALUE and sort after every numeric
                            // one; such a directory, for instance "tmp" holding a manifest, then
                            // fails the name-versus-timestamp check and is deleted.
                            return Long.MIN_VALUE;
                        }
                    }
                });
                // Each directory that fails the check is deleted and the next older one is tried;
                // the first that loads ends the loop.
                for (File file : allFiles) {
                    try {
                        last = new SnapshotImpl(file);
                        break;
                    } catch (SnapshotImpl.CheckException e) {
                        LoggerFactory.getTraceLogger().warn(TAG, e);
                        try {
                            deleteRecursively(file);
                        } catch (IOException e3) {
                            LoggerFactory.getTraceLogger().warn(TAG, e3);
                        }
                    } catch (IOException e2) {
                        LoggerFactory.getTraceLogger().warn(TAG, e2);
                        // An IOException ends the search at once and returns null, even when older
                        // directories remain untried.
                        return null;
                    }
                }
            }
        } finally {
            this.processLock.unlock();
        }
        return last;
    }

    /**
     * Removes a file or a whole directory tree through FileUtil.delete; used for failed snapshots
     * and for clearing tmp.
     */
    public static void deleteRecursively(File file) throws IOException {
        FileUtil.delete(file);
    }

    /**
     * Line-based text format: "key=value" header lines, one blank line, then entries of four
     * "key=value" lines, each followed by a blank line. Both write and the reading constructor use
     * the platform default charset, so a manifest is read back with the same charset it was
     * written with.
     */
    public static class Manifest {
        public static final String KEY_MANIFEST_VERSION = "manifestVersion";
        public static final String KEY_TIMESTAMP = "timestamp";
        public static final String KEY_MSG = "msg";
        public static final String KEY_EXPIRE_TIME = "expireTime";
        public static final String TYPE_FILE = "file";
        public static final String TYPE_ROOT_DIR = "rootDir";
        public static final String TYPE_FILE_NODE = "fileNode";
        public static final String TYPE_DIR_NODE = "dirNode";
        /**
         * This exact spelling is written as the item type by the preferences operation and matched
         * by SnapshotImpl when loading, so all three must stay the same.
         */
        public static final String TYPE_PREFERENCES = "perferences";
        /**
         * Filled in file order while reading; entries missing any of the four fields are dropped.
         */
        public final List<ManifestEntry> entries = new ArrayList();
        /**
         * Keyed by header name; a later duplicate key replaces the earlier value.
         */
        public final Map<String, String> headers = new HashMap();
        public static final int MANIFEST_VERSION = 1;

        /**
         * For "file", "perferences" and "rootDir" items, name is the original source path or
         * preferences name, path is the location relative to the snapshot directory and md5 the
         * stored content's digest. For "fileNode" and "dirNode" items, name is the owning rootDir
         * entry's path and path is relative to that directory.
         */
        public static class ManifestEntry {
            public static final String KEY_MD5 = "md5";
            public static final String KEY_NAME = "name";
            public static final String KEY_PATH = "path";
            public static final String KEY_TYPE = "type";
            public String md5;
            public String name;
            public String path;
            public String type;

            public ManifestEntry() {
            }

            /**
             * The reader only keeps an entry once all four fields have been seen.
             */
            public final boolean isValid() {
                return this.name != null && this.path != null && this.md5 != null && this.type != null;
            }

            /**
             * Writes the four fields in a fixed order; the blank line that closes the entry is
             * left to Manifest.write.
             */
            public final void write(BufferedWriter writer) throws IOException {
                writer.write("name=" + this.name);
                writer.newLine();
                writer.write("path=" + this.path);
                writer.newLine();
                writer.write("md5=" + this.md5);
                writer.newLine();
                writer.write("type=" + this.type);
                writer.newLine();
            }

            public ManifestEntry(@Nullable String name, @Nullable String path, @Nullable String md5, @Nullable String type) {
                this.name = name;
                this.path = path;
                this.md5 = md5;
                this.type = type;
            }
        }

        public Manifest() {
        }

        /**
         * Writes headers, a blank line, then each entry followed by a blank line.
         */
        public void write(OutputStream output) throws IOException {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));
            // A default version header is added only when the caller didn't set one, so a manifest
            // written by an editor always carries a version.
            if (!this.headers.containsKey(Manifest.KEY_MANIFEST_VERSION)) {
                writer.write("manifestVersion=1");
                writer.newLine();
            }
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                writer.write(entry.getKey() + "=" + entry.getValue());
                writer.newLine();
            }
            // This blank line is what the reader takes as the end of the header block, even when
            // there are no entries.
            writer.newLine();
            for (ManifestEntry entry2 : this.entries) {
                entry2.write(writer);
                // The reader commits an entry only on a blank line, so leaving this out would drop
                // every entry when read back.
                writer.newLine();
            }
            // Flushed, not closed: the caller owns the stream and closes it.
            writer.flush();
        }

        /**
         * Parses the format produced by write. Lines are trimmed first, lines without '=' or
         * starting with '=' are ignored, and the stream is read to its end but not closed.
         */
        public Manifest(InputStream input) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = null;
            boolean isHeader = true;
            ManifestEntry current = null;
            while (true) {
                String line2 = reader.readLine();
                line = line2;
                if (line2 != null) {
                    String line3 = line.trim();
                    if (line3.isEmpty()) {
                        // The first blank line ends the header block; later ones end an entry.
                        if (isHeader) {
                            isHeader = false;
                        } else if (current != null && current.isValid()) {
                            this.entries.add(current);
                            current = null;
                        }
                    } else {
                        // Splits at the first '=', so values may contain '=': "msg=a=b" gives key
                        // "msg" and value "a=b".
                        int eqPos = line3.indexOf("=");
                        if (eqPos > 0) {
                            String key = line3.substring(0, eqPos);
                            String value = line3.substring(eqPos + 1);
                            if (isHeader) {
                                this.headers.put(key, value);
                            } else {
                                // Any key/value line after the header starts a new entry, even
                                // with a key that isn't one of the four known fields.
                                if (current == null) {
                                    current = new ManifestEntry();
                                }
                                switch (key) {
                                    case ManifestEntry.KEY_MD5:
                                        current.md5 = value;
                                        break;
                                    case ManifestEntry.KEY_NAME:
                                        current.name = value;
                                        break;
                                    case ManifestEntry.KEY_PATH:
                                        current.path = value;
                                        break;
                                    case ManifestEntry.KEY_TYPE:
                                        current.type = value;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    // At end of input, an entry with no closing blank line is discarded.
                    return;
                }
            }
        }
    }

    /**
     * Collects operations in memory and applies them all in commit. An editor can commit only
     * once, even after a failed attempt.
     */
    public class EditorImpl implements VsStorage.Editor {
        /**
         * The same rootDir/tmp path is used by every editor of this storage; commit wipes it
         * first, and the monitor plus processLock keep two commits from staging into it at once.
         */
        public final File tmpDir;
        public boolean committed = false;
        /**
         * Five days in milliseconds, 432,000,000. Added to the commit time, it is written as the
         * expireTime header unless setExpireTime replaces it.
         */
        public Long expireTime = Long.valueOf(TimeUnit.DAYS.toMillis(5));
        /**
         * Runs in insertion order at commit. Each putFile or putPreferences call appends one
         * entry, and duplicates are not merged.
         */
        public final List<Operation> operations = new ArrayList();

        public EditorImpl() {
            this.tmpDir = new File(VsStorageImpl.this.rootDir, "tmp");
        }

        /**
         * One deferred step of a commit, parameterized by an argument map. Type 0 writes a
         * preferences map, type 1 copies a file or directory tree, and type 2 writes the manifest
         * from the results of the others.
         */
        public class Operation {
            public static final String KEY_EXPIRE_TIME = "expireTime";
            public static final String KEY_FILE_NODES = "fileNodes";
            public static final String KEY_FILE_PATH = "filePath";
            public static final String KEY_MAP = "map";
            public static final String KEY_MSG = "msg";
            public static final String KEY_NAME = "name";
            public static final String KEY_RESULTS = "results";
            public static final String KEY_TIMESTAMP = "timestamp";
            public static final String PREFERENCES_PREFIX = "_vsp_";
            public static final int TYPE_DIR = 2;
            public static final int TYPE_FILE = 1;
            public static final int TYPE_PREFERENCES = 0;
            @NonNull
            public final Map<String, Object> arguments;
            public final int type;

            /**
             * Result of staging one item into tmp; the path field holds the md5 argument passed
             * in, which becomes the manifest entry's md5.
             */
            public class StagedItem {
                public final Map<String, Object> extras;
                @NonNull
                public final File file;
                public final String itemType;
                @NonNull
                public final String name;
                @NonNull
                public final String path;

                public StagedItem(String name, String md5, String itemType, File file) {
                    this.extras = new HashMap();
                    this.name = name;
                    this.path = md5;
                    this.itemType = itemType;
                    this.file = file;
                }
            }

            public Operation(int type, @NonNull Map<String, Object> arguments) {
                this.arguments = arguments;
                this.type = type;
            }

            /**
             * "settings" becomes "_vsp_settings", the name of the properties file in tmp.
             */
            public final String prefixName(String sourceName) {
                return PREFERENCES_PREFIX + sourceName;
            }

            @Nullable
            public final StagedItem execute() throws IOException {
                String destName;
                FileOutputStream output = null;
                int i = this.type;
                if (i != 0) {
                    if (i != 1) {
                        if (i == 2) {
                            // The manifest step reads the staged results, the commit timestamp,
                            // the message and an optional expiry duration from its arguments.
                            List<StagedItem> items = (List) this.arguments.get(KEY_RESULTS);
                            long timestamp = ((Long) this.arguments.get("timestamp")).longValue();
                            String msg = (String) this.arguments.get("msg");
                            Manifest manifest = new Manifest();
                            manifest.headers.put("timestamp", String.valueOf(timestamp));
                            // String.valueOf stores a null message as the text "null", which is
                            // what a loaded snapshot's msg then returns.
                            manifest.headers.put("msg", String.valueOf(msg));
                            Long expireTimestamp = (Long) this.arguments.get(KEY_EXPIRE_TIME);
                            if (expireTimestamp != null) {
                                // The header holds an absolute time: a commit at 1000 with the
                                // default 432,000,000 ms duration writes expireTime=432001000.
                                manifest.headers.put(KEY_EXPIRE_TIME, String.valueOf(timestamp + expireTimestamp));
                            }
                            for (StagedItem staged : items) {
                                // Strips the tmp path and its separator: for tmp at "/r/tmp" and a
                                // staged file "/r/tmp/_a_b", the entry path is "_a_b", which stays
                                // valid after tmp is renamed.
                                String relativePath = staged.file.getAbsolutePath().substring(EditorImpl.this.tmpDir.getAbsolutePath().length() + 1);
                                manifest.entries.add(new Manifest.ManifestEntry(staged.name, relativePath, staged.path, staged.itemType));
                                // A staged directory adds one extra entry per file or subdirectory
                                // found in its copy, so the loader can check the whole tree.
                                if ("rootDir".equals(staged.itemType)) {
                                    Map<String, Object> extras = staged.extras;
                                    Map<String, FileNode> fileNodes = (Map) extras.get(KEY_FILE_NODES);
                                    if (fileNodes != null) {
                                        for (Map.Entry<String, FileNode> entry : fileNodes.entrySet()) {
                                            String fileNodeRelativePath = entry.getKey();
                                            FileNode fileNode = entry.getValue();
                                            Manifest.ManifestEntry fileNodeManifestEntry = new Manifest.ManifestEntry(relativePath, fileNodeRelativePath, fileNode.md5, fileNode.isDirectory ? "dirNode" : "fileNode");
                                            manifest.entries.add(fileNodeManifestEntry);
                                        }
                                    }
                                }
                            }
                            FileOutputStream output2 = null;
                            try {
                                // The manifest is written only after every item is staged, so a
                                // tmp directory that has a manifest has finished staging.
                                output2 = new FileOutputStream(new File(EditorImpl.this.tmpDir, SnapshotImpl.MANIFEST_FILE_NAME));
                                manifest.write(output2);
                                output2.close();
                            } finally {
                                IoUtils.close(output2);
                            }
                        }
                        return null;
                    }
                } else {
                    // A preferences operation is stored as a java.util.Properties file, so only
                    // String keys and values are kept.
                    Object map = this.arguments.get(KEY_MAP);
                    if (map != null) {
                        Map<String, String> preferencesData = (Map) map;
                        Properties properties = new Properties();
                        properties.putAll(preferencesData);
                        final String preferencesName = (String) this.arguments.get("name");
                        destName = prefixName(preferencesName);
                        File toFile = new File(EditorImpl.this.tmpDir, destName);
                        StagedItem stagedItem;
                        try {
                            output = new FileOutputStream(toFile);
                            properties.store(output, null);
                            // The digest is taken from the written file, not from the map, so the
                            // loader checks it against the bytes on disk.
                            String md5 = DigestUtils.md5(toFile);
                            stagedItem = new StagedItem(preferencesName, md5, "perferences", toFile);
                        } catch (Throwable th) {
                            if (output != null) {
                                IoUtils.close(output);
                            }
                            throw th;
                        }
                        IoUtils.close(output);
                        return stagedItem;
                    }
                }
                destName = (String) this.arguments.get(KEY_FILE_PATH);
                File file = new File(destName);
                // The source must still exist at commit time, not just when putFile was called.
                if (!file.exists()) {
                    throw new FileNotFoundException(destName);
                }
                if (file.isFile()) {
                    // Hashing before and after the copy detects a source that changed while it was
                    // being copied.
                    String srcMd5 = DigestUtils.md5(file);
                    File toFile2 = new File(EditorImpl.this.tmpDir, encodeName(destName));
                    FileUtils.copy(file, toFile2);
                    String toFileMd5 = DigestUtils.md5(toFile2);
                    if (!TextUtils.equals(toFileMd5, srcMd5)) {
                        throw new IOException("md5 change when copy file.");
                    }
                    return new StagedItem(destName, toFileMd5, "file", toFile2);
                }
                // For a directory, both trees are listed by relative path before and after the
                // copy and compared node by node.
                Map<String, FileNode> fileNodeMap = new LinkedHashMap<>();
                VsStorageImpl.this.collectFiles(fileNodeMap, file);
                File toFile3 = new File(EditorImpl.this.tmpDir, encodeName(destName));
                FileUtil.copy(file, toFile3, null, true);
                Map<String, FileNode> copyDirFileNodeMap = new LinkedHashMap<>();
                VsStorageImpl.this.collectFiles(copyDirFileNodeMap, toFile3);
                if (!VsStorageImpl.this.isSameTree(fileNodeMap, copyDirFileNodeMap)) {
                    throw new IOException("file change when copy dir.");
                }
                // A staged directory has no single digest, so its md5 is empty and the copy's node
                // map is handed on through extras for the manifest step.
                StagedItem stagedItem2 = new StagedItem(destName, "", "rootDir", toFile3);
                Map<String, Object> stagedItemExtras = stagedItem2.extras;
                stagedItemExtras.put(KEY_FILE_NODES, copyDirFileNodeMap);
                return stagedItem2;
            }

            /**
             * Flattens a path into one file name inside tmp: "/sdcard/a/b.txt" becomes
             * "_sdcard_a_b.txt".
             */
            public final String encodeName(String srcPath) {
                return srcPath.replaceAll("/", "_");
            }

            /**
             * Deletes what execute staged for this operation, rebuilding the same tmp name it
             * used; the manifest type has nothing to undo.
             */
            public final void revert() {
                int i = this.type;
                if (i != 0) {
                    if (i == 1) {
                        String fileName = (String) this.arguments.get(KEY_FILE_PATH);
                        File newFile = new File(EditorImpl.this.tmpDir, encodeName(fileName));
                        if (newFile.exists()) {
                            // File.delete removes a file or an empty directory and reports the
                            // outcome only as a boolean, which is logged.
                            boolean deleteResult = newFile.delete();
                            LoggerFactory.getTraceLogger().info(VsStorageImpl.TAG, "revert " + newFile.getAbsolutePath() + ", result:" + deleteResult);
                        }
                    }
                } else if (this.arguments.get(KEY_MAP) != null) {
                    String preferencesName = (String) this.arguments.get("name");
                    String destName = prefixName(preferencesName);
                    File newFile2 = new File(EditorImpl.this.tmpDir, destName);
                    if (newFile2.exists()) {
                        boolean deleteResult2 = newFile2.delete();
                        LoggerFactory.getTraceLogger().info(VsStorageImpl.TAG, "revert " + newFile2.getAbsolutePath() + ", result:" + deleteResult2);
                    }
                }
            }
        }

        @Override
        public VsStorage.Receipt commit(@Nullable final String msg) throws IOException {
            VsStorage.Receipt receipt;
            synchronized (VsStorageImpl.this) {
                // A second call on the same editor throws IllegalStateException.
                if (!this.committed) {
                    try {
                        VsStorageImpl.this.processLock.lock();
                        // Leftovers from an earlier failed or interrupted commit are removed so
                        // they can't end up in this snapshot.
                        if (this.tmpDir.exists()) {
                            VsStorageImpl.deleteRecursively(this.tmpDir);
                        }
                        if (!this.tmpDir.mkdirs()) {
                            throw new IOException("can't create dir:" + this.tmpDir.getAbsolutePath());
                        }
                        long currentTime = System.currentTimeMillis();
                        File toDir = new File(VsStorageImpl.this.rootDir, String.valueOf(currentTime));
                        // Bump the timestamp until it names a snapshot dir that doesn't exist yet.
                        while (toDir.exists()) {
                            currentTime++;
                            toDir = new File(VsStorageImpl.this.rootDir, String.valueOf(currentTime));
                        }
                        // With directories "1000" and "1001" present and a clock of 1000, the
                        // receipt timestamp becomes 1002, which is also the manifest's timestamp
                        // header.
                        final long receiptTimestamp = currentTime;
                        // Set before any operation runs, so an editor whose commit fails can't be
                        // committed again.
                        this.committed = true;
                        boolean isSuccess = true;
                        Stack<Operation> revertStack = new Stack<>();
                        // Iterates over a copy of the list, so changes to operations during the
                        // commit don't affect it.
                        List<Operation> copyOperations = new ArrayList<>(this.operations);
                        List<Operation.StagedItem> results = new ArrayList<>();
                        try {
                            try {
                                for (Operation operation : copyOperations) {
                                    Operation.StagedItem result = operation.execute();
                                    if (result != null) {
                                        results.add(result);
                                    }
                                    // Pushed only after execute succeeds, so the operation that
                                    // throws is not reverted; deleting tmp afterwards removes
                                    // whatever it left.
                                    revertStack.add(operation);
                                }
                                Map<String, Object> arguments = new HashMap<>(1);
                                arguments.put(Operation.KEY_RESULTS, results);
                                arguments.put("timestamp", Long.valueOf(receiptTimestamp));
                                arguments.put("msg", msg);
                                if (this.expireTime != null) {
                                    arguments.put(Operation.KEY_EXPIRE_TIME, this.expireTime);
                                }
                                // The manifest step runs last and sees every staged result.
                                new Operation(2, arguments).execute();
                                // The rename is what makes the snapshot visible to queries; before
                                // it, everything lives only in tmp.
                                if (!this.tmpDir.renameTo(toDir)) {
                                    try {
                                        // Cleanup errors are swallowed so the rename failure is
                                        // the one reported.
                                        VsStorageImpl.deleteRecursively(this.tmpDir);
                                    } catch (Throwable th) {
                                    }
                                    throw new IOException(this.tmpDir.getAbsolutePath() + " can't rename to " + toDir.getAbsolutePath());
                                }
                            } catch (Throwable th2) {
                                isSuccess = false;
                                throw th2;
                            }
                            receipt = new VsStorage.Receipt() {
                                @Override
                                public long timestamp() {
                                    return receiptTimestamp;
                                }

                                @Override
                                public String msg() {
                                    return msg;
                                }
                            };
                        } catch (Throwable th3) {
                            // Only failures from the staging and rename steps set isSuccess to
                            // false and trigger a rollback.
                            if (!isSuccess) {
                                try {
                                    while (!revertStack.empty()) {
                                        // Reverts in reverse order of execution; errors here and
                                        // in deleting tmp are swallowed so the original exception
                                        // is rethrown.
                                        revertStack.pop().revert();
                                    }
                                    VsStorageImpl.deleteRecursively(this.tmpDir);
                                } catch (Throwable th4) {
                                }
                            }
                            throw th3;
                        }
                    } finally {
                        VsStorageImpl.this.processLock.unlock();
                    }
                } else {
                    throw new IllegalStateException("editor can't committed twice.");
                }
            }
            return receipt;
        }

        @Override
        @NonNull
        public VsStorage.Editor putFile(File src) {
            Map<String, Object> arguments = new HashMap<>(1);
            arguments.put("filePath", src.getAbsolutePath());
            this.operations.add(new Operation(1, arguments));
            return this;
        }

        @Override
        @NonNull
        public VsStorage.Editor putPreferences(String name, Map<String, String> preferences) {
            Map<String, Object> arguments = new HashMap<>(2);
            arguments.put("name", name);
            arguments.put(Operation.KEY_MAP, preferences);
            this.operations.add(new Operation(0, arguments));
            return this;
        }

        @Override
        public VsStorage.Editor setExpireTime(long expireTime) {
            // This replaces the default; added to the commit time, it is the manifest's expireTime header.
            this.expireTime = Long.valueOf(expireTime);
            return this;
        }
    }

    /**
     * True when both maps hold the same relative paths with equal nodes; the size check plus one
     * lookup per base key covers extra nodes on either side.
     */
    public final boolean isSameTree(Map<String, FileNode> base, Map<String, FileNode> check) {
        if (base.size() != check.size()) {
            return false;
        }
        for (Map.Entry<String, FileNode> entry : base.entrySet()) {
            FileNode checkNode = check.get(entry.getKey());
            // FileNode.equals ignores rootPath, so nodes from the source tree and from its copy
            // compare equal when type, digest and relative path agree.
            if (!entry.getValue().equals(checkNode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills outMap with one FileNode per file and subdirectory under root, keyed by relative path
     * and excluding root itself. A root that is missing or a plain file leaves the map empty.
     */
    public final void collectFiles(Map<String, FileNode> outMap, File root) {
        collectFiles(outMap, root, root);
    }

    public final void collectFiles(Map<String, FileNode> outMap, File root, File file) {
        // Compares by reference: only the first call passes root itself, and children come from
        // listFiles as new objects, so they are always recorded.
        if (file != root) {
            FileNode fileNode = new FileNode(root, file);
            outMap.put(fileNode.relativePath, fileNode);
        }
        // Recurses depth-first, adding each directory before its contents.
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File f : listFiles) {
                    collectFiles(outMap, root, f);
                }
            }
        }
    }

    /**
     * One file or directory in a tree, identified by its path relative to the tree root.
     */
    public static class FileNode {
        public boolean isDirectory;
        public String md5;
        public String relativePath;
        public String rootPath;

        public FileNode(File root, File file) {
            this.isDirectory = file.isDirectory();
            if (!this.isDirectory) {
                // Directories get an empty digest, so for them only the type and path are
                // compared.
                this.md5 = DigestUtils.md5(file);
            } else {
                this.md5 = "";
            }
            if (root == file) {
                this.relativePath = "";
            } else {
                // For root "/r/x" and file "/r/x/a/b.txt", relativePath is "a/b.txt".
                this.relativePath = file.getAbsolutePath().substring(root.getAbsolutePath().length() + 1);
            }
            this.rootPath = root.getAbsolutePath();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FileNode) {
                FileNode fileNode = (FileNode) obj;
                return this.isDirectory == fileNode.isDirectory && TextUtils.equals(this.md5, fileNode.md5) && TextUtils.equals(this.relativePath, fileNode.relativePath);
            }
            // A non-FileNode argument falls back to Object.equals, that is identity.
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{Boolean.valueOf(this.isDirectory), this.md5, this.relativePath, this.rootPath});
        }
    }

    /**
     * A snapshot loaded from one timestamp directory. The constructor validates the manifest
     * against the files on disk, and the accessors return copies of the loaded maps.
     */
    public class SnapshotImpl implements VsStorage.Snapshot {
        public static final String MANIFEST_FILE_NAME = "_vs_manifest";
        public final long timestamp;
        public final Map<String, File> fileMap = new HashMap();
        public final Map<String, Map<String, String>> preferencesMap = new HashMap();
        public final String msg;
        public final String manifestVersion;

        /**
         * Throws CheckException when the manifest is missing, its timestamp header is missing or
         * differs from the directory name, it has expired, or any stored content fails its MD5
         * check. Other read errors propagate as IOException.
         */
        public SnapshotImpl(@NonNull File rootDir) throws CheckException, IOException {
            FileInputStream input = null;
            File manifestFile = new File(rootDir, MANIFEST_FILE_NAME);
            if (manifestFile.isFile()) {
                try {
                    input = new FileInputStream(manifestFile);
                    Manifest manifest = new Manifest(input);
                    IoUtils.close(input);
                    String timestampStr2 = manifest.headers.get("timestamp");
                    if (timestampStr2 == null) {
                        throw new CheckException("not timestamp header in " + manifestFile.getAbsolutePath());
                    }
                    // An exact text match: a directory "0123" with header "123" fails, even though
                    // both parse to the same number.
                    boolean equals = TextUtils.equals(rootDir.getName(), timestampStr2);
                    if (!equals) {
                        throw new CheckException("dir name don't match timestamp in header. dirName=" + rootDir.getName() + ", timestamp=" + timestampStr2);
                    }
                    try {
                        this.timestamp = Long.parseLong(timestampStr2);
                    } catch (NumberFormatException e3) {
                        throw new CheckException(e3.getMessage());
                    }
                    this.manifestVersion = manifest.headers.get(Manifest.KEY_MANIFEST_VERSION);
                    this.msg = manifest.headers.get("msg");
                    String expireTimestampStr = manifest.headers.get(Manifest.KEY_EXPIRE_TIME);
                    if (expireTimestampStr != null) {
                        try {
                            long expireTimestamp = Long.parseLong(expireTimestampStr);
                            long currentTime = System.currentTimeMillis();
                            // An expiry equal to the current time already counts as expired; a
                            // manifest without expireTime never expires this way.
                            if (expireTimestamp <= currentTime) {
                                throw new CheckException("already over expireTime, expireTime:" + expireTimestamp + ", currentTime:" + currentTime);
                            }
                        } catch (NumberFormatException e) {
                            throw new CheckException(e.getMessage());
                        }
                    }
                    // Only "rootDir", "file" and "perferences" entries become visible content;
                    // node entries are used only to verify their rootDir.
                    for (Manifest.ManifestEntry entry : manifest.entries) {
                        File entryFile = new File(rootDir, entry.path);
                        if (TextUtils.equals(entry.type, "rootDir")) {
                            // Every node found on disk must be listed in the manifest with matching type and md5.
                            String rootDirName = entry.path;
                            Map<String, Manifest.ManifestEntry> entryMap = new HashMap<>();
                            for (Manifest.ManifestEntry e2 : manifest.entries) {
                                // Picks the node entries that belong to this directory by matching
                                // their name to the rootDir entry's path.
                                if (("dirNode".equals(e2.type) || "fileNode".equals(e2.type)) && TextUtils.equals(e2.name, rootDirName)) {
                                    entryMap.put(e2.path, e2);
                                }
                            }
                            File rootDirFile = new File(rootDir, rootDirName);
                            Map<String, FileNode> fileNodeMap = new HashMap<>();
                            // Lists the stored copy as it is now on disk, to compare against the
                            // entries just gathered.
                            VsStorageImpl.this.collectFiles(fileNodeMap, rootDirFile);
                            for (Map.Entry<String, FileNode> fileNodeEntry : fileNodeMap.entrySet()) {
                                String fileRelativePath = fileNodeEntry.getKey();
                                FileNode fileNode = fileNodeEntry.getValue();
                                Manifest.ManifestEntry subEntry = entryMap.get(fileRelativePath);
                                if (subEntry != null) {
                                    boolean isDir = "dirNode".equals(subEntry.type);
                                    if (fileNode.isDirectory != isDir) {
                                        throw new CheckException("node type not same, isDir:" + fileNode.isDirectory + ", manifest.isDir:" + isDir);
                                    } else if (!isDir && !TextUtils.equals(subEntry.md5, fileNode.md5)) {
                                        throw new CheckException(new File(fileNode.rootPath, fileNode.relativePath).getAbsolutePath() + " md5 check failed.");
                                    }
                                } else {
                                    throw new CheckException("no node " + fileRelativePath + " found in manifest.");
                                }
                            }
                            // The stored directory is exposed under its original source path, the
                            // same key style as plain files.
                            this.fileMap.put(entry.name, entryFile);
                        } else if (!TextUtils.equals(entry.type, "fileNode") && !TextUtils.equals(entry.type, "dirNode")) {
                            if (!TextUtils.equals(DigestUtils.md5(entryFile), entry.md5)) {
                                throw new CheckException(entryFile.getAbsolutePath() + " md5 check failed.");
                            }
                            boolean equals2 = TextUtils.equals(entry.type, "perferences");
                            if (equals2) {
                                // The properties file is parsed into a plain map of Strings under
                                // the preferences name.
                                input = new FileInputStream(entryFile);
                                Properties preferences = new Properties();
                                preferences.load(input);
                                Map<String, String> preferencesFileMap = new HashMap<>(preferences.size());
                                for (String key : preferences.stringPropertyNames()) {
                                    String value = (String) preferences.get(key);
                                    preferencesFileMap.put(key, value);
                                }
                                this.preferencesMap.put(entry.name, preferencesFileMap);
                                IoUtils.close(input);
                            } else if (TextUtils.equals(entry.type, "file")) {
                                this.fileMap.put(entry.name, entryFile);
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Closes whichever stream is open when a check or read fails, then rethrows so
                    // the caller can delete or skip the directory.
                    IoUtils.close(input);
                    throw th;
                }
            } else {
                throw new CheckException(manifestFile.getAbsolutePath() + " is not exist or not a file.");
            }
        }

        /**
         * Marks a snapshot directory as corrupt or expired; query and queryLast delete the
         * directory when they catch it.
         */
        public class CheckException extends Exception {
            public CheckException(String message) {
                super(message);
            }
        }

        @Override
        public Map<String, Map<String, String>> preferences() {
            return new HashMap(this.preferencesMap);
        }

        @Override
        public Map<String, File> files() {
            return new HashMap(this.fileMap);
        }

        @Override
        public VsStorage.Receipt getReceipt() {
            return new VsStorage.Receipt() {
                @Override
                public long timestamp() {
                    return SnapshotImpl.this.timestamp;
                }

                @Override
                public String msg() {
                    return SnapshotImpl.this.msg;
                }
            };
        }
    }
}
