/*
 * Implements the network monitor service by forwarding traffic, performance, exception, footprint
 * and link-phase events to the logging and monitor APIs. Most methods catch any Throwable and only
 * log it. Link phases are routed by operation type: getMainLinkByOperationType checks the built-in
 * table filled by the static block, then a table parsed once from the FULL_LINK_LIST config, and
 * otherwise falls back to UNKNOWN_LINK. startLinkRecordPhase and endLinkRecordPhase then choose
 * the spider recorder or the main-link recorder from the link type, passing the biz code and the
 * section name.
 */
package monitor.fulllink;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LogCategory;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.monitor.DataflowID;
import com.alipay.mobile.common.logging.api.monitor.DataflowModel;
import com.alipay.mobile.common.logging.api.monitor.ExceptionID;
import com.alipay.mobile.common.logging.api.monitor.Performance;
import com.alipay.mobile.common.netsdkextdepend.monitorinfo.FullLinkTypeEnum;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.api.MonitorFactory;

import netmonitor.ResultTypeHelper;

import java.util.HashMap;
import java.util.Map;

import app.transport.config.ConfigManager;
import app.valtalio.SchemaConvertUtils;
import logger.LoggerManagerProvider;
import logging2.LogUtil2;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class MonitorInfoManager extends netmonitor.MonitorInfoService {

    /**
     * Built-in links keyed by operation type, written by the static block below.
     */
    public static final Map<String, MainLinkInfo> mainLinkByOperation = new HashMap<String, MainLinkInfo>(3);
    /**
     * Links parsed from config, keyed by operation type. initFullLinkSwitchMap fills this under
     * the class lock before fullLinkInitialized turns true. Lookups check mainLinkByOperation
     * first, so an entry here never overrides a built-in link with the same operation type.
     */
    public static Map<String, MainLinkInfo> fullLinkSwitchMap = new HashMap<String, MainLinkInfo>(1);
    /**
     * Volatile, so the unlocked first check in initFullLinkSwitchMap sees the flag only after the
     * map has been filled.
     */
    public static volatile boolean fullLinkInitialized = false;

    static {
        //扫码支付主链路
        MainLinkInfo mainLinkInfo = MainLinkInfo.SCAN_CODE_LINK;
        // Entries are keyed by operation type, so the three distinct operation types give three
        // entries. A later put with the same key would replace the earlier one.
        mainLinkByOperation.put(mainLinkInfo.getOperationType(), mainLinkInfo);

        //收银台主链路
        mainLinkInfo = MainLinkInfo.CASHIER_LINK;
        mainLinkByOperation.put(mainLinkInfo.getOperationType(), mainLinkInfo);
        //收银台鉴权主链路
        mainLinkInfo = MainLinkInfo.CASHIER_LOGINCHECK_LINK;
        mainLinkByOperation.put(mainLinkInfo.getOperationType(), mainLinkInfo);
    }

    /**
     * Maps the integer dataflow type from ResultTypeHelper to a DataflowID. Values 0 to 6 select
     * fixed IDs, and any other value, including a negative one, gives UNKNOWN. For example, 3
     * gives HTTPCLIENT_NBNET and 7 gives UNKNOWN.
     */
    public static final DataflowID toDataflowId(int dataflowId) {
        DataflowID ret = null;
        switch (dataflowId) {
            case 0:
                ret = DataflowID.HTTPCLIENT_RPC;
                break;
            case 1:
                ret = DataflowID.HTTPCLIENT_H5;
                break;
            case 2:
                ret = DataflowID.HTTPCLIENT_DJANGO;
                break;
            case 3:
                ret = DataflowID.HTTPCLIENT_NBNET;
                break;
            case 4:
                ret = DataflowID.HTTPCLIENT_DOWNLOAD;
                break;
            case 5:
                ret = DataflowID.HTTPCLIENT_MDAP;
                break;
            case 6:
                ret = DataflowID.AMNET_SYNC;
                break;
            default:
                ret = DataflowID.UNKNOWN;
                break;
        }
        return ret;
    }

    /**
     * Builds a DataflowModel from a ResultTypeHelper. obtain receives the converted dataflow ID,
     * the key, both sizes and the extra info, and the remaining fields are then assigned across
     * one by one. Null input logs a warning and returns null. Other failures are not caught here
     * and reach the caller.
     */
    public static final DataflowModel convertToDataflowModel(ResultTypeHelper trafficConsumeModel) {
        DataflowModel result = null;
        if (trafficConsumeModel == null) {
            LogUtil2.warn("MonitorInfoManager", "[convert2DataflowModel] traficConsumeModel is null.");
            return null;
        }
        result = DataflowModel.obtain(toDataflowId(trafficConsumeModel.dataflowType),
                trafficConsumeModel.key, trafficConsumeModel.sendSize, trafficConsumeModel.receiveSize,
                trafficConsumeModel.extraInfo);
        result.isUpload = trafficConsumeModel.isUpload;
        result.bizId = trafficConsumeModel.bizId;
        result.reqHeaders = trafficConsumeModel.reqHeaders;
        result.respHeaders = trafficConsumeModel.respHeaders;
        result.params = trafficConsumeModel.params;
        result.extParams = trafficConsumeModel.extParams;
        result.bundle = trafficConsumeModel.bundle;
        result.fileId = trafficConsumeModel.fileId;
        return result;
    }

    /**
     * Resolves an operation type in three steps. A null or empty value gives UNKNOWN_LINK, a
     * built-in entry wins, and otherwise getMainLinkFromSwitch is asked, which may trigger the
     * one-time config parse. Every path, including a caught Throwable, returns a non-null link, so
     * callers can test the result against UNKNOWN_LINK by identity.
     */
    public static MainLinkInfo getMainLinkByOperationType(String operationType) {
        try {
            if (TextUtils.isEmpty(operationType)) {
                LogUtil2.warn("MonitorInfoManager", "[getMainLinkByOperationType] operationType is empty.");
                return MainLinkInfo.UNKNOWN_LINK;
            } else {

                MainLinkInfo mainLinkInfo = mainLinkByOperation.get(operationType);
                if (mainLinkInfo != null) {
                    return mainLinkInfo;
                } else {
                    // getMainLinkFromSwitch returns UNKNOWN_LINK instead of null on a miss, so
                    // this branch ends with the same value as the fallback below.
                    mainLinkInfo = getMainLinkFromSwitch(operationType);//从开关找
                    if (mainLinkInfo != null) {
                        return mainLinkInfo;
                    } else {
                        return MainLinkInfo.UNKNOWN_LINK;
                    }
                }
            }
        } catch (Throwable tex) {
            LogUtil2.error("MonitorInfoManager", "[getMainLinkByOperationType] Exception = " + tex.toString());
        }
        return MainLinkInfo.UNKNOWN_LINK;
    }


    /**
     * Parses FULL_LINK_LIST once, using double-checked locking on the class. The value is a
     * comma-separated list of entries, each with exactly three semicolon-separated fields. An
     * entry op;bc;n adds MainLinkInfo(op, bc, values()[n]), but only when op and bc are non-empty
     * and n equals the ordinal of SPIDER_FULL_LINK or MAIN_FULL_LINK. Any entry with another field
     * count is skipped without logging.
     */
    public static void initFullLinkSwitchMap() {
        if (fullLinkInitialized) {
            return;
        }

        synchronized (MonitorInfoManager.class) {
            if (fullLinkInitialized) {
                return;
            }
            // The flag is set once parsing ends, whatever the outcome, so an empty config or a
            // parse failure still counts as initialized and is never retried.
            try {

            String fullLinkList = ConfigManager.getInstance().getStringValue(TransportConfigureItem.FULL_LINK_LIST);
            LogUtil2.info("MonitorInfoManager", "initFullLinkSwitchMap fullLinkList =" + fullLinkList);

            if (fullLinkList.isEmpty()) return;
            try {
                // String.split drops trailing empty strings, so a trailing comma adds no entry.
                String[] eachOpt = fullLinkList.split(",");//每个operationType
                if (eachOpt == null) return;

                for (String opt : eachOpt) {
                    String[] contents = opt.split(";");
                    if (contents.length == 3) {
                        String operationType = contents[0];
                        String bizCode = contents[1];
                        // A non-numeric type throws NumberFormatException, caught below. That
                        // stops the loop, skips all later entries and keeps the ones already
                        // stored.
                        int fullLinkType = Integer.parseInt(contents[2]);
                        if (!operationType.isEmpty() && !bizCode.isEmpty()) {
                            // Because only these two ordinals pass, the values() index below stays
                            // within the enum's range.
                            if (fullLinkType == FullLinkTypeEnum.SPIDER_FULL_LINK.ordinal() || fullLinkType == FullLinkTypeEnum.MAIN_FULL_LINK.ordinal()) {

                                MainLinkInfo mainLinkInfo = new MainLinkInfo(operationType, bizCode, FullLinkTypeEnum.values()[fullLinkType]);
                                // A repeated operation type replaces the earlier entry, so the
                                // last one in the list wins.
                                fullLinkSwitchMap.put(operationType, mainLinkInfo);
                            } else {
                                LogUtil2.info("MonitorInfoManager", "initFullLinkSwitchMap ft is wrong");
                            }
                        } else {
                            LogUtil2.info("MonitorInfoManager", "initFullLinkSwitchMap opt=" + operationType + ", bc=" + bizCode);
                        }
                    }
                }

                LogUtil2.info("MonitorInfoManager", "initFullLinkSwitchMap map=" + fullLinkSwitchMap.toString());
            } catch (Throwable throwable) {
                LogUtil2.error("MonitorInfoManager", "initFullLinkSwitchMap ex=" + throwable.toString());
            }
            } finally {
                fullLinkInitialized = true;
            }
        }
    }

    /**
     * Any throwable other than a missing-class error is logged as an error with its stack trace
     * attached. A failure inside logging itself is swallowed, so callers can use this from their
     * catch blocks without a further throw.
     */
    public static void logMonitorError(String msg, Throwable tx) {
        try {
            if (tx instanceof ClassNotFoundException || tx instanceof NoClassDefFoundError) {
                // Missing monitor classes are logged without the stack trace
                LogUtil2.warn("MonitorInfoManager", msg + tx.toString());
            } else {
                LogUtil2.error("MonitorInfoManager", msg + tx.toString(), tx);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Looks up the config-driven table, parsing it first if needed. A miss or any Throwable
     * returns UNKNOWN_LINK instead of null. When called from getMainLinkByOperationType, this runs
     * only after the built-in table has missed.
     */
    public static MainLinkInfo getMainLinkFromSwitch(String operationType) {
        try {
            initFullLinkSwitchMap();
            MainLinkInfo mainLinkInfo = fullLinkSwitchMap.get(operationType);
            if (mainLinkInfo != null) {
                return mainLinkInfo;
            } else {
                return MainLinkInfo.UNKNOWN_LINK;
            }
        } catch (Throwable tex) {
            LogUtil2.error("MonitorInfoManager", "[getMainLinkByOperationTypeFromSwitch] Exception = " + tex.toString());
        }
        return MainLinkInfo.UNKNOWN_LINK;
    }

    @Override
    public void doUploadMonitorLog() {

        try {
        	LoggerFactory.getLogContext().upload(LogCategory.CATEGORY_NETWORK);
        } catch (Throwable tx) {
            logMonitorError("[flushMonitorLog] Exception: ", tx);
        }
    }

    @Override
    public void endLinkRecordPhase(String operationType, String codeSection, Map<String, String> extraParam) {

        if (TextUtils.isEmpty(operationType)) {
            return;
        }
        if (TextUtils.isEmpty(codeSection)) {
            return;
        }
        MainLinkInfo mainLinkInfo = getMainLinkByOperationType(operationType);
        // Comparing by identity is enough here, because every miss returns the shared UNKNOWN_LINK
        // constant.
        if (mainLinkInfo == MainLinkInfo.UNKNOWN_LINK) {
            return;
        }

        try {
            if (mainLinkInfo.getLinkType() == FullLinkTypeEnum.SPIDER_FULL_LINK) {
                com.alipay.mobile.monitor.spider.apm.SpiderFullLinkBridge.endSection(mainLinkInfo.getBizCode(), codeSection);
            } else {
                com.alipay.mobile.performance.mainlink.MainLinkRecorder.getInstance().endLinkRecordPhase(mainLinkInfo.getBizCode(), codeSection);

            }
        } catch (Throwable tex) {
            LogUtil2.error("MonitorInfoManager", "[endLinkRecordPhase] Exception = " + tex.toString());
        }

    }

    @Override
    public void flushMonitorLog() {
        try {
            LoggerFactory.getLogContext().flush(LogCategory.CATEGORY_NETWORK, false);
        } catch (Throwable tx) {
            logMonitorError("[flushMonitorLog] Exception: ", tx);
        }
    }

    @Override
    public void footprint(String category, String errorCode, String errorMsg, String traceId, String operationType, Map<String, String> bizInfoMap) {
        try {
            LoggerFactory.getMonitorLogger().footprint(category, errorCode, errorMsg, traceId, operationType, bizInfoMap);
        } catch (Throwable tx) {
            logMonitorError("[footprint] Exception: ", tx);
        }
    }

    @Override
    public boolean isTraficConsumeAccept(String dataflowId) {
        // Starts as true, so if the monitor context fails or cannot be loaded, the traffic is
        // treated as accepted.
        boolean isAccept = true;
        try {
            isAccept = MonitorFactory.getMonitorContext().isTraficConsumeAccept(dataflowId);
        } catch (Throwable tex) {
            logMonitorError("[isTraficConsumeAccept] Exception: ", tex);
        }
        return isAccept;
    }

    @Override
    public void kickOnNetworkBindService(String destAddr, boolean isStart, String resultMsg) {
        try {
            MonitorFactory.getMonitorContext().kickOnNetworkBindService(destAddr, isStart, resultMsg);
        } catch (Throwable tx) {
            logMonitorError("[kickOnNetworkBindService] Exception: ", tx);
        }
    }

    @Override
    public void kickOnNetworkDiagnose(boolean isStart, String gateway) {
        try {
            MonitorFactory.getMonitorContext().kickOnNetworkDiagnose(isStart, gateway);
        } catch (Throwable tx) {
            logMonitorError("[kickOnNetworkDiagnose] Exception: ", tx);
        }
    }

    @Override
    public void noteTraficConsume(ResultTypeHelper trafficConsumeModel) {
        if (trafficConsumeModel == null) {
            LogUtil2.warn("MonitorInfoManager", "[noteTraficConsume] traficConsumeModel is null.");
            return;
        }
        try {
            DataflowModel dataflowModel = convertToDataflowModel(trafficConsumeModel);
            if (dataflowModel == null) {
                LogUtil2.warn("MonitorInfoManager", "[noteTraficConsume] dataflowModel is null.");
                return;
            }
            MonitorFactory.getMonitorContext().noteTraficConsume(dataflowModel);
            LogUtil2.info("MonitorInfoManager", "[noteTraficConsume] Execution finish. key:" + trafficConsumeModel.key);
        } catch (Throwable ignore) {
            logMonitorError("[noteTraficConsume] Exception:", ignore);
        }
    }

    @Override
    public void record(netmonitor.LogEvent monitorLoggerModel) {
        try {
            if (monitorLoggerModel != null) {
                Performance performance = new Performance();
                performance.setLoggerLevel(monitorLoggerModel.getLoggerLevel());
                performance.setSubType(monitorLoggerModel.getSubType());//指定该日志的SUBTYPE值
                performance.setParam1(monitorLoggerModel.getParam1());
                performance.setParam2(monitorLoggerModel.getParam2());
                performance.setParam3(monitorLoggerModel.getParam3());
                //自定义参数
                performance.getExtPramas().putAll(monitorLoggerModel.getExtParams());

                String bizType = monitorLoggerModel.getType();
                if (TextUtils.isEmpty(bizType)) {
                    LoggerFactory.getMonitorLogger().performance("network", performance);
                } else {
                    LoggerFactory.getMonitorLogger().performance(bizType, performance);
                }
            } else {
                LoggerManagerProvider.getInstance().getService().warn("MonitorInfoManager", "[record] monitorLoggerModel is null");
            }
        } catch (Throwable ignore) {
            logMonitorError("[record] Exception:", ignore);
        }
    }

    @Override
    public void recordException(Throwable tx) {
        try {
            LoggerFactory.getMonitorLogger().exception(ExceptionID.MONITORPOINT_CONNECTERR, tx);
        } catch (Throwable tex) {
            logMonitorError("[recordException] Exception: ", tex);
        }
    }

    @Override
    public void recordSchema(netmonitor.LogEvent monitorLoggerModel) {
        if (monitorLoggerModel == null) {
            return;
        }
        try {
            SchemaConvertUtils.reportRpcSchema(monitorLoggerModel);
        } catch (Throwable tx) {
            logMonitorError("[recordSchema] Exception: ", tx);
        }
    }

    @Override
    public void recordUnavailable(String logType, String bizType, String sceneId, Map<String, String> extendMap) {
        try {
            LoggerFactory.getMonitorLogger().mtBizReport(logType, bizType, sceneId, extendMap);
        } catch (Throwable tx) {
            logMonitorError("[recordUnavailable] Exception: ", tx);
        }
    }

    @Override
    public void setUploadSizeOfFootprint(int size) {
        try {
            LoggerFactory.getMonitorLogger().setUploadSize(LogCategory.CATEGORY_FOOTPRINT, size);
        } catch (Throwable tx) {
            logMonitorError("[setUploadSizeOfFootprint] Exception: ", tx);
        }
    }

    @Override
    public void startLinkRecordPhase(String operationType, String codeSection, Map<String, String> extraParam) {

        if (TextUtils.isEmpty(operationType)) {
            return;
        }
        if (TextUtils.isEmpty(codeSection)) {
            return;
        }

        MainLinkInfo mainLinkInfo = getMainLinkByOperationType(operationType);
        if (mainLinkInfo == MainLinkInfo.UNKNOWN_LINK) {
            return;
        }
        try {
            if (mainLinkInfo.getLinkType() == FullLinkTypeEnum.SPIDER_FULL_LINK) {
                com.alipay.mobile.monitor.spider.apm.SpiderFullLinkBridge.startSection(mainLinkInfo.getBizCode(), codeSection);
            } else {
                com.alipay.mobile.performance.mainlink.MainLinkRecorder.getInstance().startLinkRecordPhase(mainLinkInfo.getBizCode(), codeSection);
            }
        } catch (Throwable tex) {
            LogUtil2.error("MonitorInfoManager", "[startLinkRecordPhase] Exception = " + tex.toString());
        }
    }
}
