/*
 * Builds analytics behaviour records for release events and sends each one to either the behaviour
 * logger or the mPaaS logger, usually alongside a trace log line. writeLog2 does the shared work:
 * it fills the record, picks the destination from the seed and attaches exception details.
 * writeLogWithError, writeLogWithExtras, writeRpcExceptionLog and writeLanvalioDiffLog only fix
 * some of its arguments. The static WHEN_TIMING value is read on each call, so setting it changes
 * the when field of every later instant-run and writeLog2 record.
 */
package app.cyneno;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.logging.api.utils.SdkVersionUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;

import java.util.HashMap;
import java.util.Map;

/**
 * These are log utilities for data statistics.
 */
public class ValraTecLogger {

    /**
     * Mutable and shared by all callers; it holds the unknown timing value until something assigns
     * it.
     */
    public static int WHEN_TIMING = StartTiming.WHEN_UNKNOW.getValue();

    public static final String COVERAGE_SEED = "Coverage";
    public static final String EXCEPTION_SEED = "Exception";
    public static final String BEHAVIOUR_PRO_MPAAS = "mpaasdynamicrelease";
    public static final String BEHAVIOUR_PRO = "valratec";
    public static final String ISSUE_DESC_KEY = "issueDesc";
    public static final String STAGE_START = "Start";

    /**
     * Stage paths join stages and results with a pipe. For example, START_DOWNLOAD_VERIFY_FAIL is
     * STAGE_START, STAGE_DOWNLOAD, STAGE_VERIFY and RESULT_FAIL joined, and START_FAIL_IO is Start
     * followed by a pipe and FAIL_IO.
     */
    public static final String START_FAIL = "Start|Fail";
    public static final String START_SUCCESS = "Start|Success";

    public static final String START_FAIL_IO = "Start|Fail_IO";
    public static final String START_FAIL_SERVER = "Start|Fail_Server";

    public static final String START_FAIL_DOWNLOAD = "Start|Fail_Download";
    public static final String START_DOWNLOAD_FAIL_VERIFY = "Start|Download|Fail_Verify";
    public static final String START_DOWNLOAD_VERIFY_FAIL = "Start|Download|Verify|Fail";
    public static final String START_DOWNLOAD_VERIFY_FAIL_REMOTE = "Start|Download|Verify|Fail_Remote";

    public static final String START_DOWNLOAD_VERIFY_SUCCESS = "Start|Download|Verify|Success";
    public static final String START_FAIL_DATABASE = "Start|Fail_Database";
    public static final String START_FAIL_REMOTE = "Start|Fail_Remote";

    public static final String START_DOWNLOAD_VERIFY_FAIL_MERGE = "Start|Download|Verify|Fail_Merge";
    public static final String START_DOWNLOAD_VERIFY_FAIL_DATABASE = "Start|Download|Verify|Fail_Database";

    /* Instant Run Statistic Seed Constants */
    public static final String INSTANT_RUN_TRIGGER_SEED = "ValraTecInstantRunTrigger";
    public static final String INSTANT_RUN_RECOVERY_OUTTIME = "ValraTecInstantRunRecoveryOuttime";
    public static final String INSTANT_RUN_COLD_START_IN_5S = "DynamicReleaseInstantRunColdStartIn5s";
    public static final String INSTANT_RUN_BACKGROUND_IN_5S = "DynamicReleaseInstantRunGoBackgroundIn5s";

    public static final String STAGE_DOWNLOAD = "Download";

    public static final String STAGE_VERIFY = "Verify";

    public static final String RESULT_SUCCESS = "Success";
    public static final String RESULT_FAIL = "Fail";
    /**
     * Failure results add a suffix to RESULT_FAIL, so FAIL_SERVER is Fail_Server.
     */
    public static final String FAIL_SERVER = RESULT_FAIL + "_Server";
    public static final String FAIL_DOWNLOAD = RESULT_FAIL + "_Download";

    public static final String FAIL_IO = RESULT_FAIL + "_IO";

    public static final String FAIL_VERIFY = RESULT_FAIL + "_Verify";

    public static final String FAIL_DATABASE = RESULT_FAIL + "_Database";

    public static final String FAIL_REMOTE = RESULT_FAIL + "_Remote";

    public static final String FAIL_MERGE = RESULT_FAIL + "_Merge";

    public static final String FAIL_REQUEST_DELAY = RESULT_FAIL + "_Request_Delay";

    public static final String FAIL_REQUEST_IPC = RESULT_FAIL + "_Request_Ipc";
    public static final String FAIL_REQUEST_RPC = RESULT_FAIL + "_Request_Rpc";

    public static final String REPORT_EFFECTIVE_IMMEDIATELY = "ReportEffectiveImmediately";

    public static final String REPORT_EFFECTIVE_RESTART = "ReportEffectiveRestart";

    public static final String DR_REQUEST_SEED = "DR_REQUEST";

    public static void writeCoverageLog2(Map<String, String> bundleProduct, boolean fromCache, String param1, String param2) {
        // A null or empty map skips both the behaviour event and the trace line, whatever the
        // other arguments are.
        if (bundleProduct == null || bundleProduct.isEmpty()) {
            return;
        }

        Behavor behavor = new Behavor();
        behavor.setBehaviourPro(BEHAVIOUR_PRO_MPAAS);
        behavor.setSeedID(COVERAGE_SEED);
        behavor.setLoggerLevel(3);
        behavor.setParam1(param1);
        behavor.setParam2(param2);
        // param3 carries fromCache as true or false text, and each map entry becomes an extra
        // parameter under its own key.
        behavor.setParam3(Boolean.toString(fromCache));
        for (Map.Entry<String, String> entry : bundleProduct.entrySet()) {
            behavor.addExtParam(entry.getKey(), entry.getValue());
        }
        LoggerFactory.getBehavorLogger().event(null, behavor);
        // In the trace line fromCache is labelled isCoverage and param2 is labelled bizCode.
        LoggerFactory.getTraceLogger().info("ValraTec", "writeCoverageLog(" + StringUtil.map2String(bundleProduct) + "), isCoverage=" + fromCache + ",bizCode=" + param2);
    }

    /**
     * The seed gets a "_DIFF" suffix, e.g. "LANVALIO" becomes "LANVALIO_DIFF", which writeLog2
     * routes to the mPaaS logger.
     */
    public static void writeLanvalioDiffLog(String bizType, String bizID, String version, int errorCode, String localId, Throwable e) {
        // bizID, version, errorCode and localId fill param1, param2, param3 and actionId at level
        // 2. A bizType other than LANVALIO in any case, such as RPC giving RPC_DIFF, goes to the
        // behaviour logger instead.
        writeLogWithError(bizType+"_DIFF", bizID, version, errorCode, localId, e, null);
    }

    public static void writeExceptionLog2(String param1, String param2, Throwable e) {
        Behavor behavor = new Behavor();
        behavor.setBehaviourPro(BEHAVIOUR_PRO_MPAAS);
        // No logger level is set here, unlike the other writers.
        behavor.setSeedID(EXCEPTION_SEED);
        behavor.setParam1(param1);
        behavor.setParam2(param2);
        Map<String, String> exceptionMap = new HashMap<>();
        // The full stack trace text is stored under the key stack.
        exceptionMap.put("stack", Log.getStackTraceString(e));
        behavor.setExtParam(exceptionMap);
        LoggerFactory.getBehavorLogger().event(null, behavor);
        LoggerFactory.getTraceLogger().info("ValraTec", "writeExceptionLog(" + param1 + "," + param2 + "," + StringUtil.map2String(exceptionMap) + ")");
    }

    public static void writeInstantRunLog2(String seed, String param1, String param2, int param3, String actionId, String issueDesc, Map<String, String> extras) {
        // Without extras nothing is logged at all, even if seed and issueDesc are set.
        if (extras == null || extras.isEmpty()) {
            return;
        }

        Behavor behavor = new Behavor();
        behavor.setBehaviourPro(BEHAVIOUR_PRO);
        behavor.setSeedID(seed);
        behavor.setUserCaseID(actionId);
        behavor.setParam1(param1);
        behavor.setParam2(param2);
        behavor.setParam3(String.valueOf(param3));
        behavor.setLoggerLevel(2);

        behavor.addExtParam("when", Integer.toString(WHEN_TIMING));
        if (issueDesc != null) {
            // issueDesc goes under a different key here than the issueDesc key that writeLog2
            // uses.
            behavor.addExtParam("InstantRunPatchIssueDesc", issueDesc);
        }

        // The trace text lists the extras through their toString, while the behaviour record gets
        // each entry as its own parameter.
        String log = seed + "," + param1 + "," + param2 + "," + param3 + "," + actionId + "," + extras.toString();
        for (String key : extras.keySet()) {
            behavor.addExtParam(key, extras.get(key));
        }

        LoggerFactory.getTraceLogger().info("ValraTec", "writeInstantRunLog(" + log + ")");
        LoggerFactory.getBehavorLogger().event(null, behavor);
    }

    public static void writeLog2(String seed, String param1, String param2, int param3, String actionId, int level, Throwable e, Map<String, String> extras) {
        // This trace line is written for every call, before any routing or level decision.
        LoggerFactory.getTraceLogger().info("ValraTec", "bizType:" + seed + " resId:" + param1 + " resVer:" + param2
            + " resSta" + param3 + " status:" + actionId);

        Behavor behavor = new Behavor();
        boolean mpaas = false;
        // LANVALIO, LANVALIO_DIFF and RPC match case-insensitively. They get BEHAVIOUR_PRO and go
        // through the mPaaS logger. Every other seed gets BEHAVIOUR_PRO_MPAAS and the behaviour
        // logger.
        if ("LANVALIO".equalsIgnoreCase(seed)
            || "LANVALIO_DIFF".equalsIgnoreCase(seed)
            || "RPC".equalsIgnoreCase(seed)) {
            mpaas = true;
        }
        if (mpaas) {
            behavor.setBehaviourPro(BEHAVIOUR_PRO);
        } else {
            behavor.setBehaviourPro(BEHAVIOUR_PRO_MPAAS);
        }
        behavor.setSeedID(seed);
        behavor.setUserCaseID(actionId);
        behavor.setParam1(param1);
        behavor.setParam2(param2);
        behavor.setParam3(String.valueOf(param3));
        // level comes from the caller: writeLogWithError passes 2 and writeRpcExceptionLog passes
        // 3.
        behavor.setLoggerLevel(level);

        behavor.addExtParam("when", Integer.toString(WHEN_TIMING));
        // msg builds the trace text from the same five values and is extended below with issueDesc
        // and instant when present.
        String msg = seed + "," + param1 + "," + param2 + "," + param3 + "," + actionId;
        // This check is case-sensitive, unlike the one above. Only the exact LANVALIO name copies
        // issueDesc and instant, and empty values are skipped.
        if (DynamicResourceBizType.LANVALIO.name().equals(seed) && extras != null) {
            String issueDesc = extras.get(ISSUE_DESC_KEY);
            if (!TextUtils.isEmpty(issueDesc)) {
                behavor.addExtParam(ISSUE_DESC_KEY, issueDesc);
                msg += "," + issueDesc;
            }
            String instant = extras.get("instant");
            if (!TextUtils.isEmpty(instant)) {
                behavor.addExtParam("instant", instant);
                msg += "," + instant;
            }
        }
        // Print the log.
        msg = "writeLog(" + msg + ")";
        // With an exception, the record gains its stack trace and message, and the trace line
        // moves to warn level.
        if (e == null) {
            LoggerFactory.getTraceLogger().info("ValraTec", msg);
        } else {
            behavor.addExtParam("exception", Log.getStackTraceString(e));
            behavor.addExtParam("error", e.getMessage());
            LoggerFactory.getTraceLogger().warn("ValraTec", msg, e);
        }

        //upload
        if (mpaas) {
            // The mPaaS route adds the log context's access mode and tags the record as HOT_PATCH,
            // with the SDK version looked up for that BuildConfig class name.
            behavor.addExtParam("access_mode", LoggerFactory.getLogContext().getMpaasMode());
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.HOT_PATCH,
                    SdkVersionUtil.getVersion("com.alipay.android.phone.mobilecommon.dynamicrelease.BuildConfig"));
        } else {
            // All other seeds are sent as plain behaviour events with no extra routing data.
            LoggerFactory.getBehavorLogger().event(null, behavor);
        }
    }

    public static void writeLogWithError(String seed, String param1, String param2, int param3, String actionId, Throwable e, Map<String, String> extras) {
        // Fixes the logger level at 2; extras reach the record only for the LANVALIO seed, through
        // writeLog2.
        writeLog2(seed, param1, param2, param3, actionId, 2, e, extras);
    }

    public static void writeLogWithExtras(String seed, String param1, String param2, int param3, String actionId, Map<String, String> extras) {
        // Same as writeLogWithError with no exception, so the trace line stays at info level.
        writeLogWithError(seed, param1, param2, param3, actionId, null, extras);
    }

    public static void writeRpcExceptionLog(String actionId, Throwable e) {
        // The RPC seed takes the mPaaS route, with param1 rpc, param2 1.0, param3 1 and level 3.
        writeLog2("RPC", "rpc", "1.0", 1, actionId, 3, e, null);
    }
}
