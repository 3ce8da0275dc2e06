/*
 * Holds process-wide static state for a separate render process: its pid and tid, a state string
 * (inited, resume or anr), the current URL, and ANR timing. changeRenderState records transitions,
 * and markPaused and markResumed add up the time the app spends in the background during an ANR.
 * forceResetRenderProcess logs these values, picks a reason through resolveResetReason, and then
 * either kills the render process or hands the ANR to a provider on the main thread. killTimes
 * throttles resets, and WebViewManager2 supplies webview counts, destroy events and the marked
 * check.
 */
package webview;

import android.os.Process;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulamyweb.myweb.MYWebStatesHandler;
import com.alipay.mobile.nebulamyweb.provider.H5RenderAnrProcessProvider;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.LogHelper;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/* 管理 render process 状态（inited/resume/anr）及 ANR 时的重置 */
public class RenderProcessMonitor {
    public static final String TAG = "MYWebMultiProcess";
    public static final String STATE_INITED = "inited";
    public static final String STATE_ANR = "anr";
    public static final String STATE_RESUME = "resume";
    public static final int RESET_NONE = 0;
    public static final int RESET_KILL_ANR_PROCESS = 1;
    public static final int RESET_RELOAD_PAGE = 2;
    public static final int RESET_IGNORED = 3;
    public static final int RESET_FORBIDDEN = 4;
    public static final int RESET_DEFAULT = 5;
    /**
     * Holds the timestamps of kill attempts, appended by killProcess and sendSegvSignal.
     * resolveResetReason reads only the second-to-last entry.
     */
    public static ArrayList<Long> killTimes = new ArrayList<>();
    /**
     * Stays -1 until the first accepted changeRenderState. A kill requires both this and resetTid
     * to be above 0.
     */
    public static int resetPid = -1;
    public static int resetTid = -1;
    public static String state = STATE_INITED;
    public static boolean foreground = true;
    /**
     * Millisecond time at which the app went to the background during an ANR. A value of 0 means
     * no background interval is open.
     */
    public static long anrStartTime;
    public static long anrBackgroundTime;
    public static long resumeTime;
    public static long renderStartTime;
    public static AtomicInteger killedPid = new AtomicInteger(-1);
    public static String anrUrl = "";
    /**
     * Counts webviews created while the state contains anr. It is reset to 0 when the state leaves
     * resume or inited.
     */
    public static int webviewCount = 0;
    public static long lastResumeMs = 0;

    public static void markPaused() {
        foreground = false;

        // Opens a background interval only when in ANR, and markResumed later closes it.
        if (isAnrState()) {
            anrStartTime = System.currentTimeMillis();
        }
    }

    public static void markResumed() {
        resumeTime = System.currentTimeMillis();

        // Closes an interval only if one was opened during an ANR. For example, a pause at 1000
        // and a resume at 4000 add 3000 ms. foreground becomes true only in this branch.
        if (anrStartTime != 0 && isAnrState()) {
            foreground = true;
            anrBackgroundTime += (resumeTime - anrStartTime);
            anrStartTime = 0;
        }
    }

    /**
     * Each kill calls this, so the next ANR measures its background time from zero.
     */
    public static void resetTimers() {
        anrStartTime = 0;
        resumeTime = 0;
        anrBackgroundTime = 0;
    }

    public static void resetRenderProcess(int resetReason) {
        forceResetRenderProcess(resetReason, null);
    }

    public static boolean isAnrState() {
        return STATE_ANR.equalsIgnoreCase(state);
    }

    public static boolean isKilledPid(int killedPidNum) {
        // -1 is the no-kill sentinel, so the initial killedPid value never matches.
        return killedPidNum != -1 && killedPid.get() == killedPidNum;
    }

    public static void sendSegvSignal(int pid, String reason) {
        try {
            H5Log.d(TAG, "begin kill -11 pid|tid: " + pid + " for reason: " + reason);
            killTimes.add(System.currentTimeMillis());
            resetTimers();
            // The kill and the pid are recorded before the signal is sent. The signal is SIGSEGV
            // rather than a plain kill, and errors are logged and swallowed.
            killedPid.set(pid);
            Process.sendSignal(killedPid.get(), OsConstants.SIGSEGV);
        } catch (Throwable t) {
            H5Log.d(TAG, "try kill -11 pid|tid: " + pid + " error: " + t.getMessage() + " stack: " + Log.getStackTraceString(t));
        }
    }

    public static long getAnrBackgroundTime() {
        if (!foreground) {
            // While the app is in the background during an ANR with no later resume, the total is
            // replaced by the length of the open interval (now minus anrStartTime) rather than
            // added to. Otherwise the accumulated value is returned.
            if (resumeTime <= anrStartTime && isAnrState()) {
                anrBackgroundTime = System.currentTimeMillis() - anrStartTime;
            }
        }

        return anrBackgroundTime;
    }

    public static int resolveResetReason(int notResetReason) {
        int resetReason = notResetReason;
        // Looks at the kill before the latest one; the seconds are truncated by integer division.
        // For example, with kills at t=0 s and t=1200 s and a call at t=3000 s, the gap is 3000 <
        // 3600, so the result is RESET_IGNORED.
        if (killTimes.size() >= 2) {
            long preKillTime = killTimes.get(killTimes.size() - 2);
            if ((System.currentTimeMillis() - preKillTime) / 1000 < 60 * 60) {
                H5Log.d(TAG, "ignore reset render process, would fallback to single process mode");
                return RESET_IGNORED;
            }
        }

        // Any webview flagged by markDestroyed turns the reset into RESET_FORBIDDEN. Otherwise the
        // caller's reason passes through unchanged.
        if (!WebViewManager2.getInstance().hasNoMarkedWebView()) {
            H5Log.d(TAG, "forbit reset render process, embed h5 page reload fail");
            resetReason = RESET_FORBIDDEN;
        }

        return resetReason;
    }

    public static boolean killProcess(int pid, String reason) {
        try {
            H5Log.d(TAG, "begin kill pid: " + pid + " for reason: " + reason);
            // 记录 kill 时间，用于限制重置频率
            killTimes.add(System.currentTimeMillis());
            resetTimers();
            // Returns true as soon as Process.killProcess returns, and false only if it throws.
            Process.killProcess(pid);
            return true;
        } catch (Throwable t) {
            H5Log.d(TAG, "try kill process pid: " + pid + " error: " + t.getMessage() + " stack: " + Log.getStackTraceString(t));
            return false;
        }
    }

    public static void changeRenderState(int pid, int tid, String changeState, String url) {
        String preState = "";
        synchronized (RenderProcessMonitor.class) {
            preState = state;
            // lastResumeMs is stamped whenever the previous state was resume, even if the change
            // below is rejected.
            if (STATE_RESUME.equalsIgnoreCase(preState)) {
                lastResumeMs = System.currentTimeMillis();
            }
        }

        // An empty state, or one equal to the current state ignoring case, leaves every field
        // untouched.
        if (TextUtils.isEmpty(changeState) || changeState.equalsIgnoreCase(preState)) {
            H5Log.d(TAG, "state can't be empty or state repeat: " + changeState);
            return;
        }

        H5Log.d(TAG, " change pid state: " + changeState + " for url: " + url);
        synchronized (RenderProcessMonitor.class) {
            resetPid = pid;
            resetTid = tid;
            state = changeState;
            anrUrl = url;
            // Leaving resume or inited starts a fresh webview count and clears the redirect. When
            // leaving anr, anrUrl already holds the new url, and it becomes the redirect only if
            // more than the configured timeout has passed since lastResumeMs.
            if (STATE_RESUME.equalsIgnoreCase(preState) || STATE_INITED.equalsIgnoreCase(preState)) {
                webviewCount = 0;

                MYWebStatesHandler.clearRedirect();
            } else if (STATE_ANR.equalsIgnoreCase(preState)) {
                long delay = MYWebConfigUtil.getRenderAnrIgnoreTimeout();
                if ((System.currentTimeMillis() > lastResumeMs + delay)) {
                    MYWebStatesHandler.setRedirectUrl(anrUrl);
                }
            }
        }
    }

    public static void forceResetRenderProcess(int notResetReason, Map<String, Object> extraExtParams) {
        long anrBackgroundTime = getAnrBackgroundTime();
        long resetRenderElapseMs = System.currentTimeMillis() - renderStartTime;
        // The background time and the reason are computed before logging, so the log records the
        // final reason.
        int resetRenderWhy = resolveResetReason(notResetReason);
        HashMap<String, Object> extParams = new HashMap<>();
        extParams.put("resetPid", resetPid);
        extParams.put("resetTid", resetTid);
        extParams.put("resetState", state);
        extParams.put("resetRenderWhy", resetRenderWhy);
        extParams.put("resetRenderElapseMs", resetRenderElapseMs);
        extParams.put("renderAnrBgTime", anrBackgroundTime);
        // Extra params are added last, so they override built-in keys that have the same name.
        if (extraExtParams != null && !extraExtParams.isEmpty()) {
            extParams.putAll(extraExtParams);
        }

        LogHelper.logThreadReset(extParams, null);

        H5Log.d(TAG, "ThreadWatchdog ANR detected, try to force reset render process, resetRenderWhy: " + resetRenderWhy
                + ", renderAnrBgTime: " + anrBackgroundTime
                + ", resetRenderElapseMs: " + resetRenderElapseMs
                + ", sMYWebChromeRenderState: " + state
                + ", sMYWebChromeRenderPid: " + resetPid
                + ", Process.myPid(): " + Process.myPid()
                + ", sMYWebChromeRenderTid: " + resetTid);
        boolean killed = false;
        switch (resetRenderWhy) {
            case RESET_KILL_ANR_PROCESS:
            case RESET_RELOAD_PAGE:
                synchronized (RenderProcessMonitor.class) {
                    // Only reasons 1 and 2 try a kill. The kill also needs an anr state, a
                    // positive pid and tid, and a pid other than this process, so the host app is
                    // never killed here.
                    if (STATE_ANR.equalsIgnoreCase(state) && resetPid > 0 && resetTid > 0 && resetPid != Process.myPid()) {
                        killed = killProcess(resetPid, " independent render process kill for anr");
                    }
                }
                break;
            default:
                break;
        }

        // 未能直接杀掉 render 进程时，交由 provider 处理 render ANR
        if (!killed) {
            final H5RenderAnrProcessProvider provider = (H5RenderAnrProcessProvider) H5Utils.getProvider(H5RenderAnrProcessProvider.class.getName());
            if (provider != null) {
                // processRenderANR is posted to the main thread instead of running on the caller's
                // thread.
                H5Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        provider.processRenderANR();
                    }
                });
            }
        }
    }
}
