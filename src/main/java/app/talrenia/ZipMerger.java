/*
 * Merges a patch archive into an old bundle zip to produce a new zip. Both archives are unpacked
 * beside themselves, the patch's entry_records.pb lists every entry, and each entry is rebuilt
 * into a fresh directory through EntryPatcher.patchEntry before the directory is packed into the
 * output. An ini map inside the patch can point a new entry at a differently named old entry. An
 * old entry missing from the unpacked bundle can be fetched from lib dirs or a base bundle zip.
 * merge is the simpler entry point: it names the output after the bundle and turns a false result
 * into an IOException.
 */
package app.talrenia;

import com.alipay.mobile.quinox.bundle.Bundle;
import com.alipay.mobile.quinox.bundle.bytedata.ByteDataBundleOperator;
import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;
import com.squareup.wire.Wire;

import valratec.DiffFileMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip 包差量合并
 */
public class ZipMerger {

    public final static String TAG = "TalreNia";

    /**
     * Supplies patchEntry and the zip handler used here to unpack and repack.
     */
    public final EntryPatcher entryPatcher;
    /**
     * Output file names take the form merged_<bundle name>.zip.
     */
    public static final String MERGED = "merged";
    public static final String ZIP_SUFFIX = ".zip";

    public ZipMerger(EntryPatcher entryPatcher) {
        this.entryPatcher = entryPatcher;
    }

    /**
     * The old zip is opened as a bundle only to read its name, e.g. bundle foo yields
     * outputDir/merged_foo.zip. No base bundle or lib dirs are passed, so missing old entries are
     * not looked up elsewhere.
     */
    public File merge(File oldFile, File patchFile, File outputDir,
                      String bundleMinSDKVersion, String zipEntryByLevel) throws Exception {
        final Bundle bundle = new ByteDataBundleOperator(null).createBundleFromZipFile(oldFile.getAbsolutePath());
        final File resultFile = new File(outputDir, MERGED + "_" + bundle.getName() + ZIP_SUFFIX);
        if (!this.patchZip(
                null,
                null,
                oldFile,
                resultFile,
                patchFile,
                bundleMinSDKVersion,
                zipEntryByLevel
        )) {
            throw new IOException("Failed to merge patch: " + patchFile);
        }
        return resultFile;
    }

    /**
     * Returns true only if every entry's patchEntry returned true, and writes newFile only then.
     * basedBundle and libFiles may be null, which turns off those fallback lookups.
     */
    public boolean patchZip(final File basedBundle, final File[] libFiles,
                            final File oldFile, final File newFile, final File patchFile,
                            String bundleMinSDKVersion, String zipEntryByLevel) throws Exception {

        boolean bRet = true;

        final File oldDir;
        // With no old file, old entries are looked up under a temp_old dir beside the output, and
        // nothing is unpacked into it here.
        if (null == oldFile) {
            oldDir = new File(newFile.getParent(), "temp_old");
        } else {
            String oldFileName = oldFile.getName();
            // Same naming rule as in EntryPatcher: the sibling dir is the file name minus its last
            // extension.
            String oldFileNameNew = oldFileName.contains(".") ? oldFileName.substring(0, oldFileName.lastIndexOf(".")) : oldFileName;
            oldDir = new File(oldFile.getParent(), oldFileNameNew);
            this.entryPatcher.getZipHandler().unzip(oldFile, oldDir);
        }

        //解压 zip的 patch包
        String patchFileName = patchFile.getName();
        String patchFileNameNew = patchFileName.contains(".") ? patchFileName.substring(0, patchFileName.lastIndexOf(".")) : patchFileName;
        File patchDirPre = new File(patchFile.getParent(), patchFileNameNew);
        final File patchDir = patchDirPre;
        this.entryPatcher.getZipHandler().unzip(patchFile, patchDir);

        //读取patch/entry_records.pb 获取zipFileRecord， 用它来组织外部zip格式
        final ZipFileRecord zipFileRecord;
        // The decoded record lists every output entry and is later passed to the zip handler when
        // packing.
        final File zipFileRecordPbFile = new File(patchDir, EntryPatcher.RECORDS_FILE);
        final FileInputStream zipFileRecordPbFIS = new FileInputStream(zipFileRecordPbFile);
        try {
            final byte[] bpData = StreamUtil.streamToBytes(zipFileRecordPbFIS);
            zipFileRecord = new Wire(new Class[0]).parseFrom(bpData, ZipFileRecord.class);
            Log.w(TAG,patchFile + "'zipFileRecord => "  + zipFileRecord);
        } finally {
            StreamUtil.closeSafely(zipFileRecordPbFIS);
        }

        String newFileName = newFile.getName();
        String newFileNameNew = newFileName.contains(".") ? newFileName.substring(0, newFileName.lastIndexOf(".")) : newFileName;
        //新建目录
        File newDir = new File(newFile.getParent(), newFileNameNew);
        // The rebuild dir is cleared first so only entries produced by this merge are packed.
        if (newDir.exists()) {
            FileUtil.deleteFile(newDir);
        }
        if (!newDir.mkdirs()) {
            throw new IOException("Failed to mkdirs: " + newDir);
        }

        // set diff file map full path
        DiffFileMap diffFileMap = new DiffFileMap(new File(patchDir, "assets/diff_file_map.ini"));

        final List<ZipEntryRecord> entryRecordList = zipFileRecord.records;
        // Opened lazily by the first assets entry that needs the base bundle, and closed in
        // finally even when an entry throws.
        ZipFile baseZipFile = null;
        try {
        for (ZipEntryRecord zipEntryRecord : entryRecordList) {
            final String entryName = zipEntryRecord.name;
            if ("assets/diff_file_map.ini".equals(entryName)) {
                // ignore diff_file_map.ini
                continue;
            }
            final File newEntryFile = resolveEntry(newDir, entryName);
            final File patchEntryFile = resolveEntry(patchDir, entryName);
            // A null mapping means the entry keeps its own name. For example, a mapping from
            // assets/new.png to assets/old.png makes assets/old.png the old copy while the output
            // keeps assets/new.png.
            String mappedEntryName = diffFileMap.getOldEntryName(entryName);
            if (mappedEntryName != null) {
                Log.i(TAG, "[diff map] map new entry: " + entryName + " to old entry: " + mappedEntryName);
            } else {
                mappedEntryName = entryName;
            }
            final File oldEntryFile = resolveEntry(oldDir, mappedEntryName);
            // a missing old entry is taken from the lib dirs or the base bundle
            if(!oldEntryFile.exists() && mappedEntryName.startsWith("lib/") && libFiles != null){
                String name = mappedEntryName.substring(mappedEntryName.lastIndexOf(File.separator)+1);
                for(File libFile:libFiles){
                    libFile = new File(libFile,name);
                    boolean libExist = libFile.exists();
                    Log.i(TAG,libFile+" exists=" + libExist);
                    if(libExist){
                        FileUtil.copySingleFile(libFile,oldEntryFile);
                        Log.d(TAG,"copy file :" + libFile + "=>"+oldEntryFile);
                        break;
                    }
                }
            }else if(!oldEntryFile.exists() && mappedEntryName.startsWith("assets/") && basedBundle != null){
                if(baseZipFile == null){
                    baseZipFile = new ZipFile(basedBundle);
                }
                ZipEntry baseZipEntry = baseZipFile.getEntry(mappedEntryName);
                if(baseZipEntry != null){
                    InputStream inputStream = baseZipFile.getInputStream(baseZipEntry);
                    // A base entry that is not found is only logged, leaving the old file absent
                    // so that patchEntry decides whether the operation is legal.
                    StreamUtil.streamToFile(inputStream,oldEntryFile);
                    StreamUtil.closeSafely(inputStream);
                }else{
                    Log.w(TAG,mappedEntryName + " is not exist in" + basedBundle);
                }
            }
            String newFileMd5 = null;
            // FILE entries get the MD5 of their patch file for the binary patcher; other types
            // pass null.
            if (EntryType.FILE == zipEntryRecord.entryType) {
                newFileMd5 = Md5Verifier.genFileMd5sum(patchEntryFile);
            }
            final boolean bTemp = entryPatcher.patchEntry(
                    zipEntryRecord,
                    oldEntryFile,
                    newEntryFile,
                    patchEntryFile,
                    newFileMd5);
            // Unlike the nested loop in EntryPatcher, every entry is still processed after a
            // failure; bRet just stays false.
            bRet = bRet && bTemp;
            Log.d(TAG, "BundlePatch.TalreNia.patch(" + entryName + " [" + zipEntryRecord.entryType + "]) : bTemp=" + bTemp + ", bRet=" + bRet);
        }
        } finally {
            if (baseZipFile != null) {
                baseZipFile.close();
            }
        }

        // The output is packed only after every entry succeeded, replacing any existing file.
        if (bRet) {
            if (newFile.exists()) {
                FileUtil.deleteFile(newFile);
            }
            this.entryPatcher.getZipHandler().zip(newDir, zipFileRecord, newFile);
        }

        // Removes the unpacked old dir (temp_old when no old file was given), the rebuild dir and
        // the unpacked patch, whatever the result.
        FileUtil.deleteFile(oldDir);
        FileUtil.deleteFile(newDir);
        FileUtil.deleteFile(patchDir);

        return bRet;
    }

    /**
     * Same containment check as EntryPatcher.resolveEntry: the canonical path must equal baseDir
     * or lie under baseDir plus a separator, or an IOException is thrown.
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
