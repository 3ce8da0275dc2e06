/*
 * Rebuilds one entry of a new archive from its old copy and a patch file, choosing the action from
 * the entry type and operation in a ZipEntryRecord. Directories are created. Plain files are
 * binary-patched, copied from the patch, copied from the old file, or not written. Nested ZIP and
 * SEVEN_Z entries being changed are unpacked and rebuilt by calling patchEntry again on the
 * records inside the unpacked patch, then repacked. The three handlers given to the constructor
 * are shared by every call, and ZipMerger reaches the zip handler through its getter.
 */
package app.talrenia;

import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mpaas.bundle.patch.IBSPatch;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;
import com.alipay.mpaas.bundle.zip.ISevenZHandler;
import com.alipay.mpaas.bundle.zip.IZipHandler;
import com.squareup.wire.Wire;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * zip包单个条目差异化处理类
 */
public class EntryPatcher {
    /**
     * Log tag used by every message here; ZipMerger declares the same value separately.
     */
    public static final String TAG = "TalreNia";

    /**
     * Used only to unpack the old copy of a SEVEN_Z entry whose opType is CHANGE.
     */
    public final ISevenZHandler sevenZHandler;
    /**
     * Unpacks old ZIP entries and every nested patch archive, and repacks both ZIP and SEVEN_Z
     * results.
     */
    public final IZipHandler zipHandler;
    /**
     * Applies binary diffs to FILE entries whose opType is CHANGE.
     */
    public final IBSPatch bsPatch;
    /**
     * Name of the serialized ZipFileRecord expected at the root of each unpacked patch archive;
     * its records list drives the per-entry loops here and in ZipMerger.
     */
    public static final String RECORDS_FILE = "entry_records.pb";

    public EntryPatcher(IZipHandler zipHandler, ISevenZHandler sevenZHandler, IBSPatch bsPatch) {
        this.zipHandler = zipHandler;
        this.sevenZHandler = sevenZHandler;
        this.bsPatch = bsPatch;
    }

    public IBSPatch getBsPatch() {
        return bsPatch;
    }

    public ISevenZHandler getSevenZHandler() {
        return sevenZHandler;
    }

    public IZipHandler getZipHandler() {
        return zipHandler;
    }

    /**
     * Patch a single zip entry.
     *
     * @param zipEntryRecord zipEntryRecord
     * @param oldFile        oldFile
     * @param newFile        newFile
     * @param patchFile      patchFile
     * @param newFileMd5     newFileMd5
     * @return if patch success
     */
    public boolean patchEntry(final ZipEntryRecord zipEntryRecord,
                               final File oldFile, final File newFile, final File patchFile,
                               String newFileMd5) throws Exception {
        // patchValidate becomes the returned result, while isLegalOperate separately marks a
        // missing or unexpected input, which is thrown rather than returned as false.
        boolean patchValidate = true;
        // The record's md5 and the caller's newFileMd5 are both handed to bsPatch; in both callers
        // shown, newFileMd5 is the MD5 of the patch file, or null for non-FILE entries.
        String newMd5 = zipEntryRecord.md5;

        // Directory entries succeed without checking oldFile, patchFile or opType, and an existing
        // directory is kept as it is.
        if (EntryType.DIRECTORY == zipEntryRecord.entryType) {
            if (!newFile.exists()) {
                if (!newFile.mkdirs()) {
                    throw new IOException("Failed to mkdirs: " + newFile);
                }
                Log.d(TAG, "mkdirs: " + newFile);
            }
            return true;
        }

        Log.d(TAG,
                "enter patch" +
                        ". entryType: " + zipEntryRecord.entryType +
                        ", opType: " + zipEntryRecord.opType +
                        "\noldFile: " + oldFile + " exists: " + oldFile.exists() +
                        "\npatchFile: " + patchFile + " exists: " + patchFile.exists()
        );
        boolean isLegalOperate = true;
        // Each file operation needs a fixed set of inputs: CHANGE needs both files, ADD needs the
        // patch, REMOVE needs the patch to be absent, NOCHANGE needs the old file.
        if (EntryType.FILE == zipEntryRecord.entryType) {
            switch (zipEntryRecord.opType) {
                case CHANGE: {
                    // patch file and old file need exist
                    if (!patchFile.exists() || !oldFile.exists()) {
                        patchValidate = false;
                        isLegalOperate = false;
                    } else {
                        // The patcher writes newFile from oldFile and patchFile, and its boolean
                        // is returned unchanged as the entry result.
                        patchValidate = this.bsPatch.patch(
                                oldFile,
                                newFile,
                                patchFile,
                                newMd5,
                                newFileMd5
                        );

                        Log.i(TAG, "bspatch: " + oldFile + " vs " + patchFile
                                + "[" + newFileMd5 + "]"
                                + " => " + newFile
                                + "[" + newMd5 + "]"
                                + ", bRet=" + patchValidate);
                    }
                    break;
                }
                case ADD: {
                    // patch file need exist
                    if (patchFile.exists()) {
                        // For ADD the patch file holds the whole new content, so it is copied as
                        // is.
                        patchValidate = FileUtil.copyFile(patchFile, newFile);
                        Log.i(TAG, "copyFile(add): " + patchFile + " => " + newFile + " because old file not exist.");
                    } else {
                        patchValidate = false;
                        isLegalOperate = false;
                    }
                    break;
                }
                case REMOVE: {
                    // patch file should not exist
                    if (!patchFile.exists()) {
                        // REMOVE writes nothing to newFile and succeeds; a patch file present for
                        // a removed entry counts as illegal.
                        patchValidate = true;
                        Log.i(TAG, "removeFile: " + oldFile);
                    } else {
                        patchValidate = false;
                        isLegalOperate = false;
                    }
                    break;
                }
                case NOCHANGE: {
                    // old file need exist
                    if (oldFile.exists()) {
                        // NOCHANGE copies the old bytes unchanged.
                        patchValidate = FileUtil.copyFile(oldFile, newFile);
                        Log.i(TAG, "copyFile(no-change): " + oldFile + " => " + newFile);
                    } else {
                        patchValidate = false;
                        isLegalOperate = false;
                    }
                    break;
                }
                // Any other opType is treated as illegal.
                default: {
                    patchValidate = false;
                    isLegalOperate = false;
                    break;
                }
            }
            // An illegal combination is logged with both existence flags and then thrown. In the
            // shown callers this propagates out of their entry loops instead of becoming a false
            // result.
            if (!isLegalOperate) {
                Log.e(TAG, "isLegalOperate! FILE OP:" + zipEntryRecord.opType + " not legal operate! "
                        + "\npatchFile " + patchFile + ",  exists: " + patchFile.exists() + "\noldFile " + oldFile + ", exists: " + oldFile.exists());
                throw new IllegalArgumentException("isLegalOperate: " + zipEntryRecord.opType);
            } else {
                return patchValidate;
            }
        } else if (EntryType.ZIP == zipEntryRecord.entryType || EntryType.SEVEN_Z == zipEntryRecord.entryType) {
            switch (zipEntryRecord.opType) {
                case CHANGE: {
                    // patch file and old file need exist
                    if (!patchFile.exists() || !oldFile.exists()) {
                        patchValidate = false;
                        isLegalOperate = false;
                    } else {
                        //解压原zip
                        String oldFileName = oldFile.getName();
                        // The unpack dir is a sibling named after the file minus its last
                        // extension, e.g. res.zip unpacks to res and a.b.zip to a.b.
                        String oldFileNameNew = oldFileName.contains(".") ? oldFileName.substring(0, oldFileName.lastIndexOf(".")) : oldFileName;
                        File oldFileDirPre = new File(oldFile.getParent(), oldFileNameNew);
                        final File oldFileDir = oldFileDirPre;
                        if (EntryType.ZIP == zipEntryRecord.entryType) {
                            // The old copy is unpacked with the handler matching its type.
                            this.zipHandler.unzip(oldFile, oldFileDir);
                        } else {
                            this.sevenZHandler.unzip(oldFile, oldFileDir);
                        }

                        //解压 zip的 patch包
                        String patchFileName = patchFile.getName();
                        String patchFileNameNew = patchFileName.contains(".") ? patchFileName.substring(0, patchFileName.lastIndexOf(".")) : patchFileName;
                        File patchDirPre = new File(patchFile.getParent(), patchFileNameNew);
                        final File patchDir = patchDirPre;
                        if (EntryType.ZIP == zipEntryRecord.entryType) {
                            // The nested patch is opened with the zip handler and must contain its
                            // own entry_records.pb.
                            this.zipHandler.unzip(patchFile, patchDir);
                        } else {
                            this.zipHandler.unzip(patchFile, patchDir);
                        }

                        //获取zipFileRecord， 用它来组织外部zip格式
                        final ZipFileRecord zipFileRecord;
                        // If the nested record file is missing, FileInputStream throws
                        // FileNotFoundException before the new dir is created.
                        final File zipFileRecordPbFile = new File(patchDir, RECORDS_FILE);
                        final FileInputStream zipFileRecordPbFIS = new FileInputStream(zipFileRecordPbFile);
                        try {
                            final byte[] bpData = StreamUtil.streamToBytes(zipFileRecordPbFIS);
                            // Wire decodes the protobuf bytes with no extension classes
                            // registered.
                            zipFileRecord = new Wire(new Class[0]).parseFrom(bpData, ZipFileRecord.class);
                            Log.w(TAG, patchFile + "'zipFileRecord => " + zipFileRecord);
                        } finally {
                            // Runs even when decoding throws, so the stream is always closed.
                            StreamUtil.closeSafely(zipFileRecordPbFIS);
                        }

                        String newFileName = newFile.getName();
                        String newFileNameNew = newFileName.contains(".") ? newFileName.substring(0, newFileName.lastIndexOf(".")) : newFileName;
                        //新建目录
                        File newDirPre = new File(newFile.getParentFile(), newFileNameNew);
                        final File newDir = newDirPre;
                        if (newDir.exists()) {
                            FileUtil.deleteFile(newDir);
                        }
                        if (!newDir.mkdirs()) {
                            throw new IOException("Failed to mkdirs: " + newDir);
                        }

                        boolean patchZipValidate = true;
                        final List<ZipEntryRecord> entryRecordList = zipFileRecord.records;
                        for (ZipEntryRecord entryRecord : entryRecordList) {
                            // Each inner name is resolved under all three dirs. resolveEntry
                            // throws if a name escapes its base dir.
                            final File newEntryFile = resolveEntry(newDir, entryRecord.name);
                            final File patchEntryFile = resolveEntry(patchDir, entryRecord.name);
                            final File oldEntryFile = resolveEntry(oldFileDir, entryRecord.name);
                            String newFileMd5Pre = null;
                            if (EntryType.FILE == entryRecord.entryType) {
                                // Only FILE entries get a patch-file MD5; directories and nested
                                // archives pass null.
                                newFileMd5Pre = Md5Verifier.genFileMd5sum(patchEntryFile);
                            }
                            final String newMd5Pre = newFileMd5Pre;
                            // Once one entry fails, the && skips patchEntry for every later entry,
                            // so those are neither patched nor written. For example, with three
                            // entries where the second returns false, the third is never called
                            // and the result is false.
                            boolean bTemp = patchZipValidate && this.patchEntry(
                                    entryRecord,
                                    oldEntryFile,
                                    newEntryFile,
                                    patchEntryFile,
                                    newMd5Pre
                            );
                            patchZipValidate = bTemp;
                        }
                        patchValidate = patchZipValidate;
                        // 打包新zip
                        if (patchZipValidate) {
                            if (newFile.exists()) {
                                FileUtil.deleteFile(newFile);
                            }
                            if (EntryType.ZIP == zipEntryRecord.entryType) {
                                this.zipHandler.zip(newDir, zipFileRecord, newFile);
                            } else {
                                // SEVEN_Z results are packed by the zip handler too, after the
                                // decoded record's level field is set to 9.
                                zipFileRecord.level = 9;
                                this.zipHandler.zip(newDir, zipFileRecord, newFile);
                            }
                        }

                        // Reached only when nothing above threw; the three unpack dirs are then
                        // removed after both a true and a false result.
                        FileUtil.deleteFile(oldFileDir);
                        FileUtil.deleteFile(newDir);
                        FileUtil.deleteFile(patchDir);
                    }
                    break;
                }
                case ADD: {
                    // patch file need exist
                    if (patchFile.exists()) {
                        patchValidate = FileUtil.copyFile(patchFile, newFile);
                        // A nested archive added by the patch is copied whole.
                        Log.i(TAG, "copyFile(add): " + oldFile + " => " + newFile + " because no patch file!");
                    } else {
                        patchValidate = false;
                        isLegalOperate = false;
                    }
                    break;
                }
                case REMOVE: {
                    // patch file should not exist
                    if (!patchFile.exists()) {
                        patchValidate = true;
                        Log.i(TAG, "removeFile: " + oldFile);
                    } else {
                        patchValidate = false;
                        isLegalOperate = false;
                    }
                    break;
                }
                case NOCHANGE: {
                    // old file need exist
                    if (oldFile.exists()) {
                        patchValidate = FileUtil.copyFile(oldFile, newFile);
                        Log.i(TAG, "copyFile(no-change-zip): " + oldFile + " => " + newFile + " because no patch file!");
                    } else {
                        patchValidate = false;
                        isLegalOperate = false;
                    }
                    break;
                }
                default: {
                    patchValidate = false;
                    isLegalOperate = false;
                    break;
                }
            }

            // Same rule as for files, but the exception carries the existence flags instead of a
            // separate error log.
            if (!isLegalOperate) {
                throw new IllegalArgumentException("ZIP OP:" + zipEntryRecord.opType + " not legal operate! "
                        + "patchFile exists: " + patchFile.exists() + " oldFile exists: " + oldFile.exists());
            } else {
                return patchValidate;
            }

        }
        // 其他类型不处理
        return false;
    }

    /**
     * Joins name onto baseDir and compares canonical paths, so that .. segments or links resolving
     * elsewhere cannot leave baseDir. For example, base /t with name ../x canonicalizes to /x and
     * throws. The added separator keeps /t2 from passing as inside /t. The returned file is the
     * joined path, not the canonical one.
     */
    private static File resolveEntry(File baseDir, String name) throws IOException {
        final File file = new File(baseDir, name);
        final String basePath = baseDir.getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return file;
    }
}
