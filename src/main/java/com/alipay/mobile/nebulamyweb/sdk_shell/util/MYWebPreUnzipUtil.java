/*
 * Prepares the MYWeb SDK ahead of use and later installs it. The preparation pulls one native
 * library out of the downloaded bundle jar into a temporary directory, then unzips that library
 * into a per-version subfolder and marks completion with a flag file. Later, under a process lock,
 * the prepared tree is moved into the live sdk directory. The methods share static version and
 * name fields, so preUnzipMYWebBundle needs sConfigBundleVersion set beforehand.
 * tryUsePreUnzipFile fills the version fields itself through initBundleVersions.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import android.content.Context;
import android.os.SystemClock;

import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulamyweb.myweb.MYWebViewSwitch;
import com.alipay.mobile.quinox.bundle.ApkZipFile;
import com.alipay.mywebview.sdk.setup.MYWebViewSdkLoader;
import com.alipay.mywebview.sdk.setup.ProcessLock;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public final class MYWebPreUnzipUtil {
    public static final String SDK_TMP_DIR_NAME = "mywebview_sdk_tmp";
    public static final String TAG = MYWebPreUnzipUtil.class.getSimpleName();
    /**
     * Configured bundle version, filled lazily by initBundleVersions; it names the bundle jar and,
     * once truncated, the library and subdirectory.
     */
    public static String sConfigBundleVersion = null;

    /**
     * Output of MYWebBundleUtil.truncateVersion; used in the library file name and as the
     * per-version subdirectory in both the temp and sdk directories.
     */
    public static String sTruncatedVersion = null;

    public static long sTryUsePreUnzipCost;

    /**
     * Elapsed milliseconds for preUnzipMYWebBundle; it is not updated when extraction fails,
     * because that path returns before the timing finally block.
     */
    public static long sPreUnzipCost;

    /**
     * Only failure paths and a successful unzip assign this, so an unzip that returns false leaves
     * the previous value, which starts as null.
     */
    public static PreUnzipState sPreUnzipState;

    public static String sLocalBundleVersion = null;

    /**
     * Built by preUnzipMYWebBundle as "libmyweb_sdk_" plus the truncated version plus ".so"; it is
     * the only entry extracted from the bundle jar.
     */
    public static String sLibName = null;

    /**
     * extractSoFromBundle sets the first three values; preUnzipMYWebBundle sets the last two.
     */
    public enum PreUnzipState {
        BUNDLE_NOT_FOUND,
        EXTRACT_BUNDLE_FAILED,
        EXTRACT_SO_EXCEPTED,
        UNZIP_SO_FAILED,
        UNZIP_SUCCESS
    }

    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory;
     * delete results are ignored, and a null listing skips the children.
     */
    public static void deleteFile(File file) {
        if (null == file) return;

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }

        H5Log.d(TAG, "deleteFile: " + file);
        file.delete();
    }

    public static boolean doMove(File srcFile, File dstFile) {
        if (!srcFile.exists()) {
            return false;
        }

        // An existing destination is removed first because File.renameTo can fail when the target
        // exists; a non-empty directory target would survive this delete.
        if (dstFile.exists()) {
            dstFile.delete();
        }

        try {
            H5Log.d(TAG, "doMove srcFile " + srcFile + ", dstFile " + dstFile);
            // Moving by rename instead of copying, so the source no longer exists after a
            // successful call.
            return srcFile.renameTo(dstFile);
        } catch (Exception ex) {
            H5Log.e(TAG, "exception detail", ex);
        }

        return false;
    }

    /**
     * Each version is fetched only while it is still null, so the first non-null value stays for
     * the lifetime of the process.
     */
    public static void initBundleVersions() {
        if (null == sConfigBundleVersion) sConfigBundleVersion = bundle.BundleConfig.getConfigBundleVersion();
        if (null == sLocalBundleVersion) sLocalBundleVersion = MYWebViewSwitch.getBundleVersion();
    }

    /**
     * Succeeds only when a file named sLibName ends up directly inside unzipTargetDir; any
     * throwable deletes that directory.
     */
    public static boolean extractSoFromBundle(Context context, File unzipTargetDir) {
        boolean result = false;
        ZipFile zipFile = null;
        try {
            File bundleFile = getDownloadBundleFile(context);
            if (bundleFile == null || !bundleFile.exists()) {
                H5Log.d(TAG, "extractSoFromBundle failed, not found bundle file");
                sPreUnzipState = PreUnzipState.BUNDLE_NOT_FOUND;
                return false;
            }

            if (!unzipTargetDir.exists()) {
                unzipTargetDir.mkdirs();
            }

            zipFile = new ZipFile(bundleFile);
            // Only sLibName is requested, and the next lines judge success by the file's presence
            // instead of a return value.
            ApkZipFile.extractSosFromZipFile(zipFile, new String[]{sLibName}, unzipTargetDir.getAbsolutePath(), false);
            File targetSoFile = new File(unzipTargetDir, sLibName);
            result = targetSoFile.exists();
            if (!result) sPreUnzipState = PreUnzipState.EXTRACT_BUNDLE_FAILED;
        } catch (Throwable e) {
            sPreUnzipState = PreUnzipState.EXTRACT_SO_EXCEPTED;
            H5Log.d(TAG, "extractSoFromBundle failed, " + e.getMessage());
            try {
                deleteFile(unzipTargetDir);
            } catch (Throwable delEx) {
                H5Log.e(TAG, "delete unzip file failed, " + delEx.getMessage());
            }
        } finally {
            // Runs on every path once the zip is opened, including the catch path.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ioEx) {
                    H5Log.d(TAG, "extractSoFromBundle close zipFile failed, " + ioEx.getMessage());
                }
            }
        }
        return result;
    }

    public static File getDownloadBundleFile(Context context) {
        File bundleFile = null;
        try {
            File pluginDir = new File(context.getFilesDir().getParent(), "app_plugins");
            String bundleVersionName = "mywebview-myweb-core-" + sConfigBundleVersion + ".jar";
            bundleFile = new File(pluginDir, bundleVersionName);

            // fall back to the bundle directory
            if (!bundleFile.exists()) {
                bundleVersionName = "mywebview-myweb-core@" + sConfigBundleVersion + ".jar";
                File bundleBaseDir = new File(context.getFilesDir(), "bundle");
                File bundleSubDir = new File(bundleBaseDir, "0");
                bundleFile = new File(bundleSubDir, bundleVersionName);
            }

            // fall back to the delayed plugin directory
            if (!bundleFile.exists()) {
                // This candidate reuses the "@" form of the name assigned for the bundle
                // directory.
                File delayPluginDir = new File(context.getFilesDir().getParent(), "app_plugins_delay");
                bundleFile = new File(delayPluginDir, bundleVersionName);
            }

            H5Log.d(TAG, "download bundle file " + bundleFile + ", file exist " + bundleFile.exists());
        } catch (Exception ex) {
            H5Log.e(TAG, "getDownloadBundleFile failed, " + ex.getMessage());
            return null;
        }
        return bundleFile;
    }

    /**
     * Mirrors the oRoot directory tree under iRoot, but moves leaf files with doMove, which
     * empties the source of files. It returns true without acting when oRoot is null or absent, or
     * when iRoot is null.
     */
    public static boolean copyFile(File oRoot, File iRoot) {
        boolean bRes = true;

        if (null == oRoot || !oRoot.exists() || null == iRoot) {
            H5Log.d(TAG, "copyFile(File[" + oRoot + "], File[" + iRoot + "]): null == iRoot || !iRoot.exists() || null == oRoot");
            return bRes;
        }
        if (oRoot.isDirectory()) {
            boolean makeDir = false;
            if (iRoot.exists()) {
                if (iRoot.isDirectory()) {
                    makeDir = true;
                } else {
                    // A plain file in the destination's place is deleted so that mkdirs below can
                    // create the directory.
                    boolean deleted = iRoot.delete();
                    H5Log.d(TAG, "copyFile(File[" + oRoot + "], File[" + iRoot + "]): oRoot exist, and is not a dir. try to delete it:" + deleted);
                }
            } else {
                H5Log.d(TAG, "copyFile(File[" + oRoot + "], File[" + iRoot + "]): oRoot don't not exist.");
            }

            if (makeDir) {
                H5Log.d(TAG, "copyFile(File[" + oRoot + "], File[" + iRoot + "]): oRoot exist now.");
            } else {
                makeDir = iRoot.mkdirs();
            }

            if (makeDir) {
                String[] cNames = oRoot.list();
                // An empty source directory still yields true, leaving only the created
                // destination directory.
                if (null != cNames && 0 < cNames.length) {
                    bRes = true;
                    for (String cName : cNames) {
                        File oCRoot = new File(oRoot, cName);
                        File iCRoot = new File(iRoot, cName);
                        // Once any child fails, bRes stays false, but the loop still handles the
                        // remaining children.
                        if (!copyFile(oCRoot, iCRoot) || !bRes) {
                            bRes = false;
                        }
                    }
                } else {
                    H5Log.d(TAG, "copyFile(File[" + oRoot + "], File[" + iRoot + "]): oRoot is an empty dir.");
                }
            } else {
                H5Log.d(TAG, "copyFile(File[" + oRoot + "], File[" + iRoot + "]): oRoot finally failed to make dirs.");
                bRes = false;
            }
        } else {
            // a single file is moved, not copied
            bRes = doMove(oRoot, iRoot);
        }

        return bRes;
    }

    /**
     * Wipes the temp directory and extracts the library into it, then treats that library as a zip
     * archive. The archive is unzipped into temp/<truncated version>, a flag file is created on
     * success, and the library is deleted. For truncated version X, the paths are
     * mywebview_sdk_tmp/libmyweb_sdk_X.so and mywebview_sdk_tmp/X.
     */
    public static void preUnzipMYWebBundle(Context context) {
        long currentTimeMillis = SystemClock.elapsedRealtime();
        sTruncatedVersion = MYWebBundleUtil.truncateVersion(sConfigBundleVersion);
        sLibName = "libmyweb_sdk_" + sTruncatedVersion + ".so";
        H5Log.d(TAG, "preUnzipMYWebBundle sLibName " + sLibName);
        // mywebview_sdk_tmp dir
        File unzipTargetParentDir = new File(context.getFilesDir(), SDK_TMP_DIR_NAME);
        if (unzipTargetParentDir.exists()) {
            // Leftovers from an earlier run are removed so they cannot mix with this extraction.
            deleteFile(unzipTargetParentDir);
        }
        // Extraction failure exits here, so the state is already set by extractSoFromBundle and
        // sPreUnzipCost keeps its old value.
        if (!extractSoFromBundle(context, unzipTargetParentDir)) return;
        long nowTime = SystemClock.elapsedRealtime();
        long extractCost = nowTime - currentTimeMillis;
        H5Log.d(TAG, "pre unzip bundle cost " + extractCost);
        File unzipTargetDir = new File(unzipTargetParentDir, sTruncatedVersion);
        // tryUsePreUnzipFile checks this same flag location to decide whether the temp tree is
        // ready to move.
        File targetUnzipSuccess = MYWebViewSdkLoader.getUnzipFlagFile(unzipTargetDir);
        try {
            MYWebViewSdkLoader sdkLoader = new MYWebViewSdkLoader(context.getApplicationContext());
            ZipFile zipFile = null;
            try {
                File libFile = new File(unzipTargetParentDir, sLibName);
                zipFile = new ZipFile(libFile);
                boolean unzipResult = sdkLoader.unZipToTargetDir(zipFile, unzipTargetDir.getPath());
                if (unzipResult) {
                    // The flag is written only after the unzip reports success, so a partial unzip
                    // never counts as ready.
                    targetUnzipSuccess.createNewFile();
                    sPreUnzipState = PreUnzipState.UNZIP_SUCCESS;
                }
                H5Log.d(TAG, "pre unzip finish, clean mywebview_sdk_tmp");
                // The library is removed whether or not the unzip succeeded, while the unzipped
                // directory stays for tryUsePreUnzipFile.
                deleteFile(libFile);
            } catch (Throwable e1) {
                sPreUnzipState = PreUnzipState.UNZIP_SO_FAILED;
                H5Log.e(TAG, "pre unzip exception, " + e1.getMessage());
                // On any failure the whole temp directory is removed, so no flag or partial tree
                // remains.
                deleteFile(unzipTargetParentDir);
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException ioEx) {
                        H5Log.d(TAG, "preUnzipMYWebBundle close zipFile failed, " + ioEx.getMessage());
                    }
                }
            }
        } catch (Throwable e) {
            H5Log.e(TAG, "pre unzip MYWeb failed " + e.getMessage());
        } finally {
            // The cost is measured from the start of the method, so it includes the extraction
            // time.
            sPreUnzipCost = SystemClock.elapsedRealtime() - currentTimeMillis;
            H5Log.d(TAG, "pre unzip MYWeb total cost " + sPreUnzipCost + ", reuslt " + sPreUnzipState);
        }
    }

    /**
     * move the pre-unzipped sdk from the tmp dir into the sdk dir
     * @return true if the pre-unzipped files were used
     */
    public static boolean tryUsePreUnzipFile(Context context) {
        initBundleVersions();
        // The pre-unzipped files are used only when the configured version equals the locally
        // installed version.
        if (sConfigBundleVersion == null || !sConfigBundleVersion.equals(sLocalBundleVersion)) {
            H5Log.d(TAG, "tryUsePreUnzipFile failed, sConfigBundleVersion " + sConfigBundleVersion + ", sLocalBundleVersion " + sLocalBundleVersion);
            return false;
        }
        sTruncatedVersion = MYWebBundleUtil.truncateVersion(sConfigBundleVersion);
        // target unzip file
        File targetUnzipParentDir = new File(context.getFilesDir(), "mywebview_sdk");
        File targetUnzipDir = new File(targetUnzipParentDir, sTruncatedVersion);
        File targetUnzipSuccess = MYWebViewSdkLoader.getUnzipFlagFile(targetUnzipDir);
        // An sdk directory that is already flagged makes this a no-op returning false, and the
        // temp directory is left in place.
        if (targetUnzipDir.exists() && targetUnzipSuccess.exists()) {
            H5Log.d(TAG, "target unzip file already exist");
            return false;
        }
        // lock target unzip folder
        ProcessLock processLock = MYWebViewSdkLoader.getUnzipProcessLock(targetUnzipParentDir);
        // The lock is held until the finally block, so the delete-and-move runs as one step for
        // other holders of this lock.
        processLock.lock();

        // mywebview_sdk_tmp dir
        File unzipTargetParentDir = new File(context.getFilesDir(), SDK_TMP_DIR_NAME);
        File unzipTargetDir = new File(unzipTargetParentDir, sTruncatedVersion);
        File unzipTargetSuccess = MYWebViewSdkLoader.getUnzipFlagFile(unzipTargetDir);
        boolean result = false;
        long currentTimeMillis = 0;
        try {
            H5Log.d(TAG, "tryUsePreUnzipFile");
            currentTimeMillis = SystemClock.elapsedRealtime();
            // Without the temp flag nothing is moved, but the temp directory is still deleted
            // below and the result stays false.
            if (unzipTargetSuccess.exists()) {
                // delete all file
                if (targetUnzipParentDir.exists()) {
                    // This clears the whole mywebview_sdk directory, including directories for
                    // other versions.
                    deleteFile(targetUnzipParentDir);
                }
                // create dir
                targetUnzipParentDir.mkdir();
                targetUnzipDir.mkdir();
                // copy file
                result = copyFile(unzipTargetDir, targetUnzipDir);
            }
            // clean up
            deleteFile(unzipTargetParentDir);
        } catch (Throwable e) {
            try {
                H5Log.e(TAG, "tryUsePreUnzipFile unexpected failed, delete all file and force unzip init. " + e.getMessage());
                // On an unexpected error the sdk directory is removed so that no half-moved tree
                // remains; result stays false.
                deleteFile(targetUnzipParentDir);
            } catch (Throwable deleteE) {
                H5Log.e(TAG, "tryUsePreUnzipFile delete all file failed. " + deleteE.getMessage());
            }
        } finally {
            sTryUsePreUnzipCost = SystemClock.elapsedRealtime() - currentTimeMillis;
            H5Log.d(TAG, "tryUsePreUnzipFile " + result + ", cost: " + sTryUsePreUnzipCost);
            // Unlocking in finally releases the lock on every path that acquired it.
            processLock.unlock();
        }
        return result;
    }

}
