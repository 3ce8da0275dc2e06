// Stand-in for the mPaaS netsdkextdepend API: the logger service.
package com.alipay.mobile.common.netsdkextdependapi.logger;

import java.util.ArrayList;

public interface LoggerManager {
    void putBizExternParams(String key, String value);
    String getReleaseCode();
    boolean dumpThreadStacks(ArrayList<Integer> arrayList);
    void verbose(String logBizName, String msg);
    void debug(String logBizName, String msg);
    void info(String logBizName, String msg);
    void warn(String logBizName, String msg);
    void warn(String logBizName, Throwable throwable);
    void error(String logBizName, Throwable throwable);
    void warn(String logBizName, String msg, Throwable throwable);
    void error(String logBizName, String msg, Throwable throwable);
    void error(String logBizName, String msg);
    void printInfo(String msg, String obj);
    void printError(String msg, Throwable e);
    void asyncFlushLogs2File();
}
