/*
 * Fetches dynamic resources into the app's files directory and reports each outcome to
 * ValraTecLogger. For each item, downloadResources calls fetchResource2, which tries these sources
 * in order: a verified file already on disk, inline base64 content, a diff merged onto an
 * installed bundle by mergeDiffPatch, and finally a full download. Every accepted file must match
 * the item's MD5. A per-day failure counter kept in the "ValraTecRetry" shared preferences is
 * raised by downloadResources and checked by fetchResource2, so both must use the same
 * "when@fileUrl" key.
 */
package valratec;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.valratec.LaunchRequest;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download.DownloadException;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download.VerifyException;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.a_2;
import com.alipay.android.phone.mobilecommon.valratec.utils.NetUtil;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.quinox.bundle.IBundle;
import com.alipay.mobile.quinox.bundle.bytedata.ByteDataBundleOperator;
import com.alipay.mobile.quinox.bundle.protobuf.ProtobufBundleOperator;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.startup.UpgradeHelper;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.alipay.mpaas.bundle.zip.IZipHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.bundlemerge.BundleMerger;
import app.download.DownloadExecutor;
import app.download.ResourceDownloadRequest;
import app.cyneno.ValraTecLogger;
import app.patchhelper.ContextPatchHelper;
import app.patchhelper.DefaultPatchHelper;
import app.ziphandler.ZipHandlerImpl;
import app.talrenia.EntryPatcher;
import app.talrenia.ZipMerger;

public class ValraTecManager {
    /**
     * Lives in the same preferences file as the retry counters, so clearing the file for a new day
     * also removes this key until it is written again.
     */
    public static final String LAST_RETRY_DAY_KEY = "LastRetryDay";
    public static final String PLUGINS_DIR = "plugins";
    public static final String PLUGINS_LIB_DIR = "plugins_lib";
    public static final String RETRY_PREFS_NAME = "ValraTecRetry";
    public final Context context;

    public ValraTecManager(Context context) {
        this.context = context;
    }

    /**
     * Reads the bundle configuration for the current product version with the byte-data reader,
     * and falls back to the protobuf reader only if the first one throws IOException. It returns
     * the location of the bundle stored under path, or null if the key is absent or both readers
     * failed.
     */
    public static String findBundleLocation(Context context, String path) {
        Map<String, IBundle> bundles = new HashMap<>();
        File pluginsDir = context.getDir(PLUGINS_DIR, 0);
        String version = UpgradeHelper.getInstance(context).getProductVersion();
        try {
            new ByteDataBundleOperator(pluginsDir, version).readBundlesFromCfg(new ArrayList<>(), bundles);
        } catch (IOException e) {
            TraceLogger.w("ValraTec", e.getMessage());
            ProtobufBundleOperator protobufBundleOperator = new ProtobufBundleOperator(pluginsDir, version);
            try {
                protobufBundleOperator.readBundlesFromCfg(new ArrayList<>(), bundles);
            } catch (IOException ex) {
                TraceLogger.w("ValraTec", ex.getMessage());
            }
        }
        IBundle bundle = bundles.get(path);
        if (bundle != null) {
            return bundle.getLocation();
        }
        return null;
    }

    /**
     * Only BUNDLE resources have a local diff source. For every other biz type it returns null,
     * which makes fetchResource2 skip the diff route entirely.
     */
    public static String findDiffSource(Context context, DynamicResourceBizType bizType, String path) {
        switch (bizType) {
            case BUNDLE:
                return findBundleLocation(context, path);
            default:
                return null;
        }
    }

    /**
     * Called for success keys as well as failure keys, so each step's outcome is logged through
     * this one method.
     */
    public static void reportFailure(DownloadItem item, String from, Throwable error) {
        ValraTecLogger.writeLanvalioDiffLog(item.bizTypeName, item.resId, item.resVersion, item.resStatus, from, error);
    }

    /**
     * Returns false when md5 or file is null or the file is missing. Otherwise it compares the
     * computed file digest without regard to case.
     */
    public final boolean verifyMd5(String md5, File file) {
        return md5 != null && file != null && file.exists() && md5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(file));
    }

    /**
     * Decodes with Base64 flag 0 (DEFAULT). If the parent directory cannot be created, it returns
     * without writing. Decode and write errors are only logged, never thrown, so callers must
     * verify the MD5 afterwards to learn whether the write worked.
     */
    public final void writeBase64File(String bas64, File file) {
        FileOutputStream fos = null;
        try {
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                return;
            }
            byte[] bytes = Base64.decode(bas64, 0);
            fos = new FileOutputStream(file);
            fos.write(bytes);
        } catch (Throwable error) {
            LoggerFactory.getTraceLogger().error("ValraTec", error);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Gets a verified diff file by trying, in order, the expected diff path, a cached copy, the
     * inline diffContent and then a download from diffUrl. It then merges that diff with
     * diffSource into file. It returns true only if the merge succeeds. It returns false when no
     * verified diff is obtained or a step fails, and it rethrows only DownloadException.
     */
    public final boolean mergeDiffPatch(DownloadItem downloadItem, File file, String diffSource, LaunchRequest request, TransportCallback transportCallback) throws DownloadException {
        // Result of the zip merge, also returned when a later step fails
        boolean ret = false;
        try {
            File diffFile = resolveTargetFile(downloadItem, downloadItem.diffFileName);
            boolean fileExist = false;
            if (diffFile.exists()) {
                if (verifyMd5(downloadItem.diffMD5, diffFile)) {
                    fileExist = true;
                } else if (!diffFile.delete()) {
                    TraceLogger.w("ValraTec", "Failed to delete diffFile: " + diffFile);
                }
            }
            if (!fileExist) {
                File destFile = diffFile;
                String diffName = diffFile.getName();
                // Looks for a file with exactly the diff file name in the listing for the biz-type
                // directory and reuses the first one whose MD5 matches.
                File[] files = FileUtil.listFiles(new File(this.context.getFilesDir(), downloadItem.bizTypeName.toLowerCase()), new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return StringUtil.equals(name, diffName);
                    }
                });
                if (files != null && files.length > 0) {
                    int length = files.length;
                    for (int i = 0; i < length; i++) {
                        File cachedFile = files[i];
                        if (cachedFile.exists() && verifyMd5(downloadItem.diffMD5, cachedFile)) {
                            fileExist = true;
                            destFile = cachedFile;
                            break;
                        }
                    }
                }
                diffFile = destFile;
            }
            if (fileExist) {
                LoggerFactory.getTraceLogger().info("ValraTec", "Reused cached downloaded file:" + diffFile);
            }
            // Inline content is used only when no verified diff was found. A file that fails
            // verification after decoding is deleted so that the download step below starts clean.
            if (!fileExist && !TextUtils.isEmpty(downloadItem.diffContent)) {
                if (diffFile.exists() && !diffFile.delete()) {
                    IOException error = new IOException("Failed to delete old diffFile: " + diffFile);
                    reportFailure(downloadItem, "Start|Fail_IO", error);
                    throw error;
                }
                writeBase64File(downloadItem.diffContent, diffFile);
                TraceLogger.d("ValraTec", "save base64 success: " + diffFile);
                if (verifyMd5(downloadItem.diffMD5, diffFile)) {
                    LoggerFactory.getTraceLogger().info("ValraTec", "save diffContent to:" + diffFile);
                    fileExist = true;
                } else if (!diffFile.delete()) {
                    TraceLogger.w("ValraTec", "Failed to delete diffFile: " + diffFile);
                }
            }
            if (!fileExist && !TextUtils.isEmpty(downloadItem.diffUrl)) {
                // The size check uses >=, so a diff exactly as large as the limit from
                // a_2.f(context).g() is rejected too. For example, with a limit of 1000, a size of
                // 1000 throws DownloadException, which is reported by the outer catch and
                // rethrown.
                int maxDiffSize = a_2.f(this.context).g();
                if (downloadItem.diffFileSize >= maxDiffSize) {
                    TraceLogger.w("ValraTec", "diffFileSize is " + downloadItem.diffFileSize + " but max is " + maxDiffSize);
                    throw new DownloadException("reach diff max size");
                }
                if (diffFile.exists() && !diffFile.delete()) {
                    IOException error = new IOException("Failed to delete old diffFile: " + diffFile);
                    reportFailure(downloadItem, "Start|Fail_IO", error);
                    throw error;
                }
                ResourceDownloadRequest downloadRequest = new ResourceDownloadRequest(downloadItem.diffUrl);
                downloadRequest.setPath(diffFile.getAbsolutePath());
                // The network flag is set only when both a_2.f(context).j() and
                // NetUtil.isWifiOnly2 for the item's netTypes return true.
                if (a_2.f(this.context).j() && NetUtil.isWifiOnly2(this.context, downloadItem.netTypes)) {
                    downloadRequest.setNetworkFlag(true);
                }
                downloadRequest.setTransportCallback(transportCallback);
                request.addListener(downloadRequest);
                Future<?> future = new DownloadExecutor(this.context).submit(downloadRequest);
                try {
                    // Blocks until the submitted download ends. Any failure is reported and turned
                    // into a false result, not rethrown. A missing file or an MD5 mismatch after
                    // download leaves fileExist false, which leads to the false return below.
                    future.get();
                    TraceLogger.d("ValraTec", diffFile + " download success.");
                    if (diffFile.exists()) {
                        if (!verifyMd5(downloadItem.diffMD5, diffFile)) {
                            reportFailure(downloadItem, "Start|Download|Fail_Verify", null);
                            if (!diffFile.delete()) {
                                TraceLogger.w("ValraTec", "Failed to delete diffFile: " + diffFile);
                            }
                        } else {
                            fileExist = true;
                        }
                    } else {
                        reportFailure(downloadItem, "Start|Fail_Download", new IOException("download fail: diffFile doesn't exist."));
                    }
                } catch (Throwable error) {
                    reportFailure(downloadItem, "Start|Fail_Download", error);
                    return false;
                }
            }
            // With no verified diff from any source, returning false lets fetchResource2 fall back
            // to the full download.
            if (!fileExist) {
                return false;
            }
            // The old output is removed before merging. A failed delete throws IOException, which
            // the outer catch reports and turns into a false result.
            if (file.exists() && !file.delete()) {
                throw new IOException("Failed to delete targetFile: " + file);
            }
            IZipHandler handler = new ZipHandlerImpl();
            // A zip diff is merged entry by entry with ZipMerger. Any other diff goes to
            // BundleMerger.mergePatch.
            boolean isZip = handler.isZipFile(diffFile);
            TraceLogger.v("ValraTec", "isZipFile(" + diffFile + ") : " + isZip);
            if (isZip) {
                File apkFile = new File(this.context.getApplicationInfo().sourceDir);
                File[] libDirs = new File[]{this.context.getDir(PLUGINS_LIB_DIR, 0), new File(this.context.getApplicationInfo().nativeLibraryDir)};
                File diffSourceFile = new File(diffSource);
                // The diff source is copied beside the diff file and the merge reads that copy.
                // The finally block deletes the copy whether the merge succeeds or fails.
                File diffSourceTempFile = new File(diffFile.getParentFile(), diffSourceFile.getName());
                FileUtil.copySingleFile(diffSourceFile, diffSourceTempFile);
                TraceLogger.d("ValraTec", "copy File " + diffSourceFile + " to " + diffSourceTempFile);
                try {
                    EntryPatcher entryPatcher = new EntryPatcher(handler, new ContextPatchHelper(this.context), new DefaultPatchHelper());
                    ZipMerger bundlePatch = new ZipMerger(entryPatcher);
                    // Patches the copied source into file. The app's APK and the plugin and native
                    // library directories are passed in as further inputs.
                    ret = bundlePatch.patchZip(apkFile, libDirs, diffSourceTempFile, file, diffFile, null, null);
                    TraceLogger.i("ValraTec", "Finish bundlePatch.patch: " + file + ", bRet=" + ret);
                    if (!ret) {
                        reportFailure(downloadItem, "Start|Download|Verify|Fail_Merge", null);
                    } else {
                        reportFailure(downloadItem, "Start|Download|Verify|Success", null);
                    }
                } catch (Throwable error) {
                    reportFailure(downloadItem, "Start|Download|Verify|Fail_Merge", error);
                } finally {
                    // The copied diff source is only needed while merging
                    TraceLogger.i("ValraTec", "Delete diffSourceTempFile: " + diffSourceTempFile);
                    if (!FileUtil.deleteSingleFileImmediately(diffSourceTempFile.getAbsolutePath())) {
                        FileUtil.deleteSingleFile(diffSourceTempFile.getAbsolutePath());
                    }
                }
                return ret;
            }
            try {
                // Both the expected full-file MD5 and the diff MD5 are passed, so the merger
                // receives the values used to check its inputs and output.
                boolean ret3 = BundleMerger.mergePatch(file.getAbsolutePath(), diffSource, diffFile.getAbsolutePath(), downloadItem.fileMD5, downloadItem.diffMD5);
                TraceLogger.d("ValraTec", diffFile + " merge patch => " + file + ", result=" + ret3);
                if (ret3) {
                    reportFailure(downloadItem, "Start|Download|Verify|Success", null);
                    return true;
                }
                reportFailure(downloadItem, "Start|Download|Verify|Fail_Merge", null);
                return false;
            } catch (Throwable error) {
                reportFailure(downloadItem, "Start|Download|Verify|Fail_Merge", error);
                return false;
            }
        } catch (Throwable error) {
            // Logs any failure not already handled with the generic "Start|Fail" key. Only
            // DownloadException, such as the diff size limit, reaches the caller.
            reportFailure(downloadItem, "Start|Fail", error);
            if (error instanceof DownloadException) {
                throw ((DownloadException) error);
            }
            return ret;
        }
    }

    /**
     * Fetches the items one at a time in list order. A failed item is logged and skipped, so the
     * returned list holds entities only for items that yielded a file, in the same order. The
     * delay, retry limit and callback are passed unchanged to every fetch.
     */
    public List<DynamicReleaseEntity> downloadResources(DynamicResourceInfo info, List<DynamicResourceItem> items, LaunchRequest request, long delay, int maxRetry, IDynamicReleaseCallback callback) {
        List<DynamicReleaseEntity> entityList = new ArrayList<>(items.size());
        String version = info.version;
        DynamicResourceBizType bizType = info.bizType;
        for (DynamicResourceItem item : items) {
            DownloadItem downloadItem = new DownloadItem(bizType, version, item);
            try {
                String location = fetchResource2(downloadItem, request, delay, maxRetry, callback);
                LoggerFactory.getTraceLogger().warn("ValraTec", "Downloaded item location: " + location);
                entityList.add(new DynamicReleaseEntity(version, item.resId, item.resVersion, item.resType, item.issueDesc, location));
            } catch (Throwable error) {
                // Maps the exception type to a log key: DownloadException gives
                // "Start|Fail_Download", VerifyException gives "Start|Download|Fail_Verify", and
                // anything else gives "Start|Fail_IO".
                String key = error instanceof DownloadException ? "Start|Fail_Download" : error instanceof VerifyException ? "Start|Download|Fail_Verify" : "Start|Fail_IO";
                ValraTecLogger.writeLogWithError(bizType.name(), item.resId, item.resVersion, item.resStatus, key, error, item.getLogParams());
                // Count failures per trigger and url for the daily retry limit
                SharedPreferences preferences = this.context.getSharedPreferences(RETRY_PREFS_NAME, 0);
                // The key joins the launch trigger and the full-file URL. For example, when "X"
                // and URL "u" give "X@u". This is the same key that fetchResource2 reads to
                // enforce maxRetry.
                int retryTimes = preferences.getInt(request.when + "@" + downloadItem.fileUrl, 0);
                preferences.edit().putInt(request.when + "@" + downloadItem.fileUrl, retryTimes + 1).commit();
            }
        }
        return entityList;
    }

    /**
     * Returns the absolute path of a file whose MD5 matches fileMD5. It tries a verified existing
     * or cached file, then inline fileContent, then a diff merge, and then a full download from
     * fileUrl. The retry limit is checked only after the first two sources, so a file already
     * present or supplied inline is never blocked by it. Failures surface as IOException,
     * DownloadException or VerifyException.
     */
    public final String fetchResource2(DownloadItem downloadItem, LaunchRequest request, long downloadDelay, int maxRetry, IDynamicReleaseCallback callback) throws DownloadException, VerifyException, IOException {
        LoggerFactory.getTraceLogger().info("ValraTec", "fetchResource(downloadItem=" + downloadItem + ", when=" + request.when + ", delay=" + downloadDelay + ", maxRetry=" + maxRetry + ")");
        File targetFile = resolveTargetFile(downloadItem, downloadItem.fileName);
        // resolveTargetFile returns null only for a null item or an empty name.
        if (targetFile == null) {
            throw new IOException("targetFile is null");
        }
        boolean fileExist = false;
        if (targetFile.exists()) {
            if (verifyMd5(downloadItem.fileMD5, targetFile)) {
                fileExist = true;
            } else if (!targetFile.delete()) {
                TraceLogger.w("ValraTec", "Failed to delete targetFile: " + targetFile);
            }
        }
        if (!fileExist) {
            File destFile = targetFile;
            String targetName = targetFile.getName();
            // Cached copies are looked up by exact file name in the listing for the biz-type
            // directory. The first copy whose MD5 matches is returned in place of the usual target
            // path.
            File[] files = FileUtil.listFiles(new File(this.context.getFilesDir(), downloadItem.bizTypeName.toLowerCase()), new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return StringUtil.equals(name, targetName);
                }
            });
            if (files != null && files.length > 0) {
                int length = files.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    File cachedFile = files[i];
                    if (cachedFile.exists() && downloadItem.fileMD5 != null && verifyMd5(downloadItem.fileMD5, cachedFile)) {
                        fileExist = true;
                        destFile = cachedFile;
                        break;
                    }
                    i++;
                }
            }
            targetFile = destFile;
        }
        if (fileExist) {
            LoggerFactory.getTraceLogger().info("ValraTec", "Reused cached downloaded file:" + targetFile);
            return targetFile.getAbsolutePath();
        }
        // A decoded file that fails verification is deleted, and the method goes on to the later
        // sources.
        if (!TextUtils.isEmpty(downloadItem.fileContent)) {
            if (targetFile.exists() && !targetFile.delete()) {
                throw new IOException("Failed to delete targetFile: " + targetFile);
            }
            writeBase64File(downloadItem.fileContent, targetFile);
            if (verifyMd5(downloadItem.fileMD5, targetFile)) {
                LoggerFactory.getTraceLogger().info("ValraTec", "save fileContent to " + targetFile);
                return targetFile.getAbsolutePath();
            }
            if (!targetFile.delete()) {
                TraceLogger.w("ValraTec", "Failed to delete targetFile: " + targetFile);
            }
        }
        // A maxRetry of zero or less turns the daily limit off.
        if (maxRetry > 0) {
            // Retry counters are reset once the day of month changes
            SharedPreferences sp = this.context.getSharedPreferences(RETRY_PREFS_NAME, 0);
            // Field 5 is Calendar.DAY_OF_MONTH. The stored default of 0 never equals a real day
            // (1–31), so the first run clears the file. The first call on a new day clears all
            // counters and skips the check.
            int currentDay = Calendar.getInstance().get(5);
            if (sp.getInt(LAST_RETRY_DAY_KEY, 0) != currentDay) {
                sp.edit().clear().commit();
                sp.edit().putInt(LAST_RETRY_DAY_KEY, currentDay).commit();
            } else {
                int retryTimes = sp.getInt(request.when + "@" + downloadItem.fileUrl, 0);
                // With maxRetry 3, a counter of 3 for this key throws VerifyException before any
                // network work is done.
                if (retryTimes >= maxRetry) {
                    String warning = "reach max retryTimes, retryTimes=" + retryTimes + ", maxRetry=" + maxRetry + ", url=" + downloadItem.fileUrl;
                    LoggerFactory.getTraceLogger().error("ValraTec", warning);
                    throw new VerifyException(warning);
                }
            }
        }
        // The diff route is tried only when a diff MD5 is given and a local diff source exists,
        // which means only for BUNDLE items already found in the bundle configuration.
        if (!TextUtils.isEmpty(downloadItem.diffMD5)) {
            DynamicResourceBizType bizType = DynamicResourceBizType.valueOf(downloadItem.bizTypeName);
            String diffSource = findDiffSource(this.context, bizType, downloadItem.resId);
            TraceLogger.d("ValraTec", downloadItem.resId + "@" + downloadItem.resVersion + " : diffSource=" + diffSource);
            if (!TextUtils.isEmpty(diffSource)) {
                // The callback is flagged true for the diff download. The full download below uses
                // false.
                ValraTecCallback valraTecCallback = new ValraTecCallback(downloadItem.resId, true, callback);
                try {
                    if (mergeDiffPatch(downloadItem, targetFile, diffSource, request, valraTecCallback)) {
                        LoggerFactory.getTraceLogger().info("ValraTec", "Success to use diff_file to merge :" + targetFile);
                        return targetFile.getAbsolutePath();
                    }
                } catch (Throwable error) {
                    // Fall back to the full download unless there is no file url
                    if (error instanceof DownloadException && TextUtils.isEmpty(downloadItem.fileUrl)) {
                        throw ((DownloadException) error);
                    }
                }
            }
        }
        // If there is no full-file URL, nothing is downloaded and the final check below decides
        // the result.
        if (!TextUtils.isEmpty(downloadItem.fileUrl)) {
            // If the current network level is not allowed for the item's netTypes, the method
            // throws DownloadException without attempting a download.
            if (NetUtil.isNetLevelAllowed(this.context, downloadItem.netTypes)) {
                ResourceDownloadRequest downloadRequest = new ResourceDownloadRequest(downloadItem.fileUrl);
                downloadRequest.setPath(targetFile.getAbsolutePath());
                if (a_2.f(this.context).j() && NetUtil.isWifiOnly2(this.context, downloadItem.netTypes)) {
                    downloadRequest.setNetworkFlag(true);
                }
                // The progress callback and the listener registration are skipped when no callback
                // is supplied.
                if (callback != null) {
                    downloadRequest.setTransportCallback(new ValraTecCallback(downloadItem.resId, false, callback));
                    request.addListener(downloadRequest);
                }
                Future<?> future = new DownloadExecutor(this.context).submit(downloadRequest);
                try {
                    // The download is submitted first and the delay is applied before waiting on
                    // it. For example, a delay of 3 sleeps for 1000 × 3 = 3000 ms.
                    if (downloadDelay > 0) {
                        Thread.sleep(TimeUnit.SECONDS.toMillis(1) * downloadDelay);
                    }
                    LoggerFactory.getTraceLogger().info("ValraTec", "go to download :" + downloadItem.fileUrl);
                    future.get();
                } catch (Throwable error) {
                    // Any failure, including an interrupted sleep or wait, is wrapped as
                    // DownloadException.
                    throw new DownloadException(error);
                }
            } else {
                throw new DownloadException("mismatch network type");
            }
        }
        // A file that is missing gives DownloadException. A file that exists but has the wrong
        // digest is deleted and gives VerifyException.
        if (!targetFile.exists()) {
            throw new DownloadException("target file not exist");
        } else if (verifyMd5(downloadItem.fileMD5, targetFile)) {
            return targetFile.getAbsolutePath();
        } else {
            if (!targetFile.delete()) {
                TraceLogger.w("ValraTec", "Failed to delete targetFile: " + targetFile);
            }
            throw new VerifyException("download fail: checkFileInMd5 fail. fileMD5=" + downloadItem.fileMD5);
        }
    }

    public final File resolveTargetFile(DownloadItem downloadItem, String name) {
        File targetFile = null;
        if (downloadItem != null && !TextUtils.isEmpty(name)) {
            File target = new File(new File(this.context.getFilesDir(), downloadItem.bizTypeName.toLowerCase()), downloadItem.version);
            if (!target.exists()) {
                target.mkdirs();
            }
            targetFile = new File(target, name);
        }
        return targetFile;
    }
}
