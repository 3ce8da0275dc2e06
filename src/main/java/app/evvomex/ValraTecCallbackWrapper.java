/*
 * Receives per-bundle download events from the dynamic release service and turns them into
 * ValraTecSession calls, adding up an overall percentage along the way. onStart records each
 * bundle's size and the sum, and progress updates weight each bundle's fraction by that size. A
 * flag set by the first patch download decides whether patch or full-package events are passed on.
 * bind stores the requester and creates a one-shot latch that the cancel, failure, error and
 * finish callbacks release, so a caller can block in waitFinish until the run ends or the timeout
 * passes.
 */
package app.evvomex;

import android.os.RemoteException;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 适配器动态发布服务的结果，泛化为IValraTecCallback接口进行返回<br>
 */

public class ValraTecCallbackWrapper extends IDynamicReleaseCallback.a_2 {

    public static final String tag = "ValraTecCallbackWrapper";

    /**
     * Null until bind, so countDown and waitFinish do nothing before then.
     */
    public CountDownLatch bindLatch;
    public com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2 requester;
    public ValraTecSession listener;
    /**
     * Filled by onStart from each entity's resId and fileSize; a bundle with no entry adds nothing
     * to progress.
     */
    public Map<String, Integer> sizeByBundle = new HashMap<String, Integer>();
    /**
     * Each value is that bundle's size-weighted share of the whole, so the values summed give the
     * overall progress.
     */
    public Map<String, Double> percentByBundle = new HashMap<String, Double>();
    public int totalSize = 0;
    /**
     * Highest total seen so far; it is forwarded instead of the current sum, so the reported
     * progress never goes down.
     */
    public double maxPercent = 0;
    /**
     * Last total that was logged, used only to thin out progress logging.
     */
    public double reportedPercent = 0;
    /**
     * Set by the first onPreDownload with hasPatch and never reset in this class.
     */
    public boolean restartFlag = false;

    public ValraTecCallbackWrapper() {
    }

    public ValraTecCallbackWrapper(TransportCallbackAdapter callback) {
        listener = new ValraTecSession(callback);
    }

    public ValraTecCallbackWrapper(ValraTecSession session) {
        listener = session;
    }

    /**
     * 将返回回来的下载requester主动缓存一份，已供用户进行取消<br>
     *
     * @param token     标记的token
     * @param requester 动态发布的requester
     */
    public void bind(int token, com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2 requester) {
        this.requester = requester;
        if (listener != null) {
            // requester must be non-null here, since requester.b() is called on it.
            listener.bind(token, requester.b());
        }
        // A second bind replaces the latch, so a thread already waiting on the old one is released
        // only by its timeout.
        bindLatch = new CountDownLatch(1);
        TraceLogger.i(tag, "bind, token=" + token);
    }

    public final void countDown() {
        TraceLogger.i(tag, "countDown");
        if (bindLatch != null) {
            bindLatch.countDown();
        }
        TraceLogger.i(tag, "countDown success");
    }

    public boolean isBind() {
        boolean isBind = requester != null;
        TraceLogger.i(tag, "isBind=" + isBind);
        return isBind;
    }

    /**
     * 等待回调结束，最多等待timeout秒
     */
    public void waitFinish(long timeout) {
        // A timeout of zero or less, or no latch yet, returns at once; the await result is
        // ignored, so a timed-out wait logs the same message as a released one.
        if (bindLatch != null && timeout > 0) {
            try {
                bindLatch.await(timeout, TimeUnit.SECONDS);
                TraceLogger.w(tag, "RecoveryMode wait finish with : " + timeout + "s.");
            } catch (InterruptedException e) {
                TraceLogger.w(tag, e);
            }
        }
        TraceLogger.i(tag, "waitFinish done");
    }

    @Override
    public void onDownloadCancelled(String bundle, boolean hasPatch) throws RemoteException {
        TraceLogger.i(tag, "onDownloadCancelled, bundle=" + bundle + ", isDiff=" + hasPatch);
        if (listener != null) {
            listener.onDownloadCancelled(bundle);
        }
        countDown();
    }

    @Override
    public void onDownloadFailed(String bundle, int errorCode, String errorMsg, boolean hasPatch) throws RemoteException {
        TraceLogger.i(tag, "onDownloadFailed, bundle=" + bundle + ",isDiff=" + hasPatch + ",code=" + errorCode + ", msg=" + errorMsg);
        //增量下载时不回调增量包的失败
        if ((restartFlag && !hasPatch) || !restartFlag) {
            if (listener != null) {
                listener.onDownloadFailed(bundle, errorCode, errorMsg);
            }
        }
        // Runs even when the failure was not forwarded, so a suppressed patch failure still
        // releases waitFinish.
        countDown();
    }

    @Override
    public void onDownloadProgressUpdate(String bundle, double bundleProgress, boolean hasPatch) throws RemoteException {
        //累计进度
        Integer bundleSize = sizeByBundle.get(bundle);
        // Example: sizes A=300 and B=100 give totalSize 400; A at 0.5 stores 300*0.5/400 = 0.375,
        // and with B at 1.0 (0.25) the sum is 0.625.
        if (bundleSize != null && totalSize > 0) {
            percentByBundle.put(bundle, bundleSize * bundleProgress / totalSize);
        }
        double totalPercent = 0;
        for (double item : percentByBundle.values()) {
            totalPercent += item;
        }
        // Logs only when the total has grown by more than 0.1 since the last log, which keeps
        // frequent updates from flooding the log.
        if ((totalPercent - reportedPercent) > 0.1f) {
            reportedPercent = totalPercent;
            TraceLogger.i(tag, "onDownloadProgressUpdate, bundle=" + bundle + ", isDiff=" + hasPatch + ", percent=" + bundleProgress + ", totalPercent=" + totalPercent);
        }
        //修正百分比
        if (totalPercent > maxPercent) {
            maxPercent = totalPercent;
        }
        if (listener != null) {
            listener.onDownloadProgressUpdate(bundle, bundleProgress, maxPercent);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) throws RemoteException {
        TraceLogger.i(tag, "onError, errorCode=" + errorCode + ", errorMsg=" + errorMsg);
        if (this.listener != null) {
            listener.onError(errorCode, errorMsg);
        }
        if (requester != null) {
            // The listener hears of the error before the requester is used and before the latch is
            // released.
            requester.d();
        }
        // 需要countDown
        countDown();
    }

    @Override
    public void onFinish(boolean needRestart) throws RemoteException {
        TraceLogger.i(tag, "onFinish, needRestart=" + needRestart);
        if (listener != null) {
            listener.onFinish(needRestart);
        }
        if (requester != null) {
            requester.d();
        }
        // 需要countDown
        countDown();
    }

    /**
     * 增量下载时只回调增量包，否则只回调全量包
     */
    @Override
    public void onPostDownload(String bundle, boolean hasPatch) throws RemoteException {
        TraceLogger.i(tag, "onPostDownload, bundle=" + bundle + ", isDiff=" + hasPatch);
        // Once restartFlag is set only patch events pass, otherwise only full-package events; a
        // full package completed before the first patch appears is still forwarded.
        if ((restartFlag && hasPatch) || (!restartFlag && !hasPatch)) {
            if (listener != null) {
                listener.onPostDownload(bundle);
            }
        }
    }

    @Override
    public void onPreDownload(String bundle, boolean hasPatch) throws RemoteException {
        TraceLogger.i(tag, "onPreDownload, bundle=" + bundle + ", isDiff=" + hasPatch);
        // The flag is updated before the check, so the patch event that sets it is itself
        // forwarded, and later full-package events are filtered out.
        restartFlag |= hasPatch;
        //增量下载时只回调增量包，否则只回调全量包
        if ((restartFlag && hasPatch) || (!restartFlag && !hasPatch)) {
            if (listener != null) {
                listener.onPreDownload(bundle);
            }
        }
    }

    @Override
    public void onStart(List<DynamicReleaseEntity> bundles, List<DynamicReleaseEntity> deps) throws RemoteException {
        // Null entries are skipped but still counted in bundles.size(); a repeated resId
        // overwrites its map entry while its fileSize is added to totalSize again.
        for (DynamicReleaseEntity entity : bundles) {
            if (entity != null) {
                sizeByBundle.put(entity.resId, entity.fileSize);
                totalSize += entity.fileSize;
            }
        }
        TraceLogger.i(tag, "onStart, totalSize=" + totalSize + ", bundleCount=" + bundles.size());
        if (listener != null) {
            listener.onStart(bundles.size(), totalSize);
        }
    }
}
