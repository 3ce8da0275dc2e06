/*
 * Collects per-business counts of storage reads, writes and their failures for three stores, told
 * apart by the _sp, _file and _orm key suffixes, plus records of slow calls, and sends them as two
 * analytics events. countEvent bumps counters under a per-store lock, and submitIfSlow hands calls
 * slower than a configured threshold to a background executor, which files them under lockPending.
 * report takes all four locks, sends a totals-and-detail event and a slow-call event, then clears
 * everything and resets lastReportTime. Everything is gated by the enabled flag, which is set from
 * a remote JSON config that the constructor reads through initConfig.
 */
package app.storage;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.tianyan.mobilesdk.TianyanLoggingStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; the constructor is public, so extra
 * instances with their own counters can still be created.
 */
public class UniformStorageStatisManager {

    public static final String TAG = "UniformStorageStatisManager";

    //天眼配置开关
    public static final String SWITCH_KEY = "uniformstorage_switch";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_OTHER = 2;

    //计数类型
    public static final int COUNT_READ = 0;
    public static final int COUNT_READ_FAIL = 1;
    public static final int COUNT_WRITE = 2;
    public static final int COUNT_WRITE_FAIL = 3;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    public static volatile UniformStorageStatisManager instance;

    /**
     * Each lock guards one collection: lockPending guards timeoutDetails, and lockFile, lockSp and
     * lockOrm guard the counter map of the same name.
     */
    public Object lockPending = new Object();
    public Object lockFile = new Object();
    public Object lockSp = new Object();
    public Object lockOrm = new Object();

    /**
     * Stays false unless the remote config has "status": true, so by default every entry point
     * returns at once.
     */
    public boolean enabled = false;
    public long kvNumLimit = 250;
    public long ormNumLimit = 100;
    /**
     * With the default of 30 minutes this is 1,800,000 ms; canReport compares it with the time
     * since the last report.
     */
    public long maxIntervalMs = TimeUnit.MINUTES.toMillis(30);
    public long exceptionThresholdMs = 100;


    /**
     * Uses elapsedRealtime, which counts from boot and is not moved by wall-clock changes, so
     * interval checks stay monotonic.
     */
    public long lastReportTime = SystemClock.elapsedRealtime();
    /**
     * The outer map is concurrent, but the inner lists are ArrayLists that are only touched under
     * lockPending.
     */
    public Map<String, List<CallRecord>> timeoutDetails = new ConcurrentHashMap<>();
    public Map<String, KeyCounter> spCounters = new ConcurrentHashMap<>();
    public Map<String, KeyCounter> fileCounters = new ConcurrentHashMap<>();
    public Map<String, KeyCounter> ormCounters = new ConcurrentHashMap<>();
    public ThreadPoolExecutor executor;
    public TaskScheduleService taskScheduleService;

    public static UniformStorageStatisManager getInstance() {
        if (instance == null) {
            synchronized (UniformStorageStatisManager.class) {
                if (instance == null) {
                    instance = new UniformStorageStatisManager();
                }
            }
        }
        return instance;
    }

    public UniformStorageStatisManager() {
        // The executor must exist before initConfig can enable recording, because submitIfSlow
        // posts to it as soon as enabled is true.
        taskScheduleService = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
        executor = taskScheduleService.acquireExecutor(TaskScheduleService.ScheduleType.NORMAL);
        initConfig();
    }

    /**
     * Each collectStats call fills only the four fields of one store; the other eight stay zero,
     * and detail accumulates one entry per key.
     */
    public static class StatParams {
        public long spReadCount, spReadFailCount, spWriteCount, spWriteFailCount;
        public long fileReadCount, fileReadFailCount, fileWriteCount, fileWriteFailCount;
        public long ormReadCount, ormReadFailCount, ormWriteCount, ormWriteFailCount;
        public StringBuilder detail = new StringBuilder();
    }

    /**
     * AtomicLong lets increments proceed without extra locking, although countEvent still holds
     * the store's lock to make the create-if-absent step atomic.
     */
    public static class KeyCounter {
        public String name;
        public AtomicLong readCount;
        public AtomicLong readFailCount;
        public AtomicLong writeCount;
        public AtomicLong writeFailCount;

        public KeyCounter(String n) {
            name = n;
            readCount = new AtomicLong(0);
            readFailCount = new AtomicLong(0);
            writeCount = new AtomicLong(0);
            writeFailCount = new AtomicLong(0);
        }
    }

    /**
     * Returns true once the sp and file counts together reach kvNumLimit, the ORM count reaches
     * ormNumLimit, or maxIntervalMs has passed. For example, 200 sp plus 60 file calls gives 260,
     * which is at least 250. Only reads and writes are counted, because sumTotal ignores the
     * failure counters.
     */
    public boolean canReport() {
        if (!enabled) {
            LoggerFactory.getTraceLogger().info(TAG, "canReport, status=" + enabled);
            return false;
        }
        long total = getSpTotalCount() + getFileTotalCount();
        long ormTotal = getOrmTotalCount();
        long curTime = SystemClock.elapsedRealtime();
        boolean timeFlag = (curTime - lastReportTime) >= maxIntervalMs;
        boolean flag = total >= kvNumLimit || ormTotal >= ormNumLimit || timeFlag;
        return flag;
    }

    /**
     * 清空统计数据
     */
    public final void clearCaches() {
        // Each map is cleared under its own lock. When this is called from report, those locks are
        // already held, and Java monitors are reentrant, so this does not block.
        synchronized (lockSp) {
            spCounters.clear();
        }
        synchronized (lockFile) {
            fileCounters.clear();
        }
        synchronized (lockOrm) {
            ormCounters.clear();
        }
    }

    /**
     * The type argument selects the store: 0 fills the sp fields with suffix "s", 1 the file
     * fields with "f", 2 the ORM fields with "o". Any other value adds no totals and keeps "s".
     */
    public final void appendStats(StatParams statParams, String key, int type, long readCount, long readFailCount, long writeCount, long writeFailCount) {
        String suffix = "s";
        if (type == COUNT_READ) {
            suffix = "s";
            statParams.spReadCount += readCount;
            statParams.spReadFailCount += readFailCount;
            statParams.spWriteCount += writeCount;
            statParams.spWriteFailCount += writeFailCount;
        } else if (type == COUNT_READ_FAIL) {
            suffix = "f";
            statParams.fileReadCount += readCount;
            statParams.fileReadFailCount += readFailCount;
            statParams.fileWriteCount += writeCount;
            statParams.fileWriteFailCount += writeFailCount;
        } else if (type == COUNT_WRITE) {
            suffix = "o";
            statParams.ormReadCount += readCount;
            statParams.ormReadFailCount += readFailCount;
            statParams.ormWriteCount += writeCount;
            statParams.ormWriteFailCount += writeFailCount;
        }
        // For key "pay_sp" with type 0 and counts 3, 0, 1, 0 this appends
        // "key##pay_sp@s_r##3@s_rf##0@s_w##1@s_wf##0,"; reportStats later removes the final comma.
        statParams.detail.append("key##" + key + "@" + suffix + "_r##" + readCount + "@" + suffix + "_rf##" + readFailCount + "@" + suffix + "_w##" + writeCount + "@" + suffix + "_wf##" + writeFailCount).append(",");
    }

    public final StatParams collectStats(Map<String, KeyCounter> counters, int type) {
        StatParams statParams = new StatParams();
        for (Map.Entry<String, KeyCounter> item : counters.entrySet()) {
            KeyCounter counter = item.getValue();
            // The four counters are read one by one, not as a snapshot, so a consistent result
            // depends on the caller holding the store's lock, as report does.
            long readCount = counter.readCount.get();
            long readFailCount = counter.readFailCount.get();
            long writeCount = counter.writeCount.get();
            long writeFailCount = counter.writeFailCount.get();
            appendStats(statParams, item.getKey(), type, readCount, readFailCount, writeCount, writeFailCount);
        }
        return statParams;
    }


    public final String getConfigValue(String key, String defaultValue) {
        try {
            // Any failure in the config lookup is logged and turns into defaultValue, so config
            // problems never reach the constructor.
            String value = TianyanLoggingStatus.getConfigValueByKey(key, defaultValue);
            return value;
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "t.msg=" + t);
        }

        return defaultValue;
    }

    public final StatParams getFileStats() {
        StatParams statParams = new StatParams();
        try {
            // If collection throws, the freshly built empty StatParams is returned, so the report
            // shows zeros for this store instead of failing.
            statParams = collectStats(fileCounters, COUNT_READ_FAIL);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "getFileBehavorParam, error=" + t);
        }
        return statParams;
    }

    public final long getFileTotalCount() {
        long counter = 0;
        try {
            counter = sumTotal(fileCounters);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "getFileTotalNum, error=" + t);
        }
        return counter;
    }

    public final StatParams getOrmStats() {
        StatParams statParams = new StatParams();
        try {
            statParams = collectStats(ormCounters, COUNT_WRITE);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "getOrmTotalNum, error=" + t);
        }
        return statParams;
    }

    public final long getOrmTotalCount() {
        long counter = 0;
        try {
            counter = sumTotal(ormCounters);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "getOrmTotalNum, error=" + t);
        }
        return counter;
    }

    public final StatParams getSpStats() {
        StatParams statParams = new StatParams();
        try {
            statParams = collectStats(spCounters, COUNT_READ);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "getSpBehavorParam, error=" + t);
        }
        return statParams;
    }

    public final long getSpTotalCount() {
        long counter = 0;
        try {
            counter = sumTotal(spCounters);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "getSpTotalNum, error=" + t);
        }
        return counter;
    }

    /**
     * Builds "key@t1#t2,key2@t3" from the stored records. For instance, costs 150 and 200 under
     * key A give "A@150#200". A key whose list holds only nulls still appears as "A@". The caller
     * must hold lockPending because the lists are not thread-safe.
     */
    public final String buildTimeoutDetail() {
        if (timeoutDetails.isEmpty()) {
            return "";
        }
        StringBuilder methodParam = new StringBuilder();
        try {
            for (Map.Entry<String, List<CallRecord>> item : timeoutDetails.entrySet()) {
                if (item == null) {
                    continue;
                }
                String key = item.getKey();
                StringBuilder methodTimeBuilder = new StringBuilder();
                List<CallRecord> value = item.getValue();
                Iterator<CallRecord> iter = value.iterator();
                CallRecord methodTimeData = null;
                methodParam.append(key).append("@");
                while (iter.hasNext()) {
                    methodTimeData = iter.next();
                    if (methodTimeData == null) {
                        continue;
                    }
                    methodTimeBuilder.append(methodTimeData.costTime).append("#");
                }

                String ts = methodTimeBuilder.toString();
                // Adds the timings only if at least one was written, dropping the trailing "#".
                if (ts.endsWith("#")) {
                    methodParam.append(methodTimeBuilder.substring(0, methodTimeBuilder.length() - 1));
                }

                methodParam.append(",");
            }
            String result = methodParam.toString();
            // Removes the separator after the last group. setLength is needed because the builder,
            // not result, is returned below.
            if (result.endsWith(",")) {
                methodParam.setLength(methodParam.length() - 1);
            }

        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "getTimeOutMethodDetail, error=" + t);
        }
        String result = methodParam.toString();
        return result;
    }


    /**
     * Sums reads plus writes over all keys; failures are tracked separately and are not part of
     * the threshold.
     */
    public final long sumTotal(Map<String, KeyCounter> counters) {
        long sum = 0;
        for (Map.Entry<String, KeyCounter> item : counters.entrySet()) {
            KeyCounter counter = item.getValue();
            sum += counter.readCount.get() + counter.writeCount.get();
        }
        return sum;
    }

    /**
     * eventType 0, 1 or 2 selects the sp, file or ORM map and adds the matching suffix to bizName;
     * action is one of the COUNT_* constants. Other values fall through and count nothing, but the
     * call is still logged with its duration.
     */
    public void countEvent(String bizName, int eventType, int action) {
        if (!enabled) {
            return;
        }
        long start = System.currentTimeMillis();
        try {
            if (eventType == 0) {
                synchronized (lockSp) {
                    // Holding the map's lock makes the get-then-put inside incrementCounter atomic
                    // and keeps it from interleaving with report's read-and-clear.
                    incrementCounter(spCounters, bizName + "_sp", action);
                }
            } else if (eventType == 1) {
                synchronized (lockFile) {
                    incrementCounter(fileCounters, bizName + "_file", action);
                }

            } else if (eventType == 2) {
                synchronized (lockOrm) {
                    incrementCounter(ormCounters, bizName + "_orm", action);
                }
            }

        } catch (Throwable th) {
            LoggerFactory.getTraceLogger().error(TAG, "incrementAndGet, th=" + th);
        }
        LoggerFactory.getTraceLogger().info(TAG, "bizType=" + bizName + ",type=" + eventType + ",flag=" + action + ",spendtime=" + (System.currentTimeMillis() - start));
    }

    /**
     * The check-then-put is not atomic on its own. Callers must hold the map's lock, or two
     * threads could each create a counter for the same key and one increment would be lost.
     */
    public final void incrementCounter(Map<String, KeyCounter> counters, String key, int counterType) {
        KeyCounter counter = counters.get(key);
        if (counter == null) {
            counter = new KeyCounter(key);
            counters.put(key, counter);
        }
        if (counterType == COUNT_READ) {
            counter.readCount.incrementAndGet();
        } else if (counterType == COUNT_READ_FAIL) {
            counter.readFailCount.incrementAndGet();
        } else if (counterType == COUNT_WRITE) {
            counter.writeCount.incrementAndGet();
        } else if (counterType == COUNT_WRITE_FAIL) {
            counter.writeFailCount.incrementAndGet();
        }
    }

    public final void initConfig() {
        // An empty result leaves every field at its default, including enabled=false.
        String config = getConfigValue(SWITCH_KEY, "");
        LoggerFactory.getTraceLogger().info(TAG, "");
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(config);
            // A missing "status" reads as false. If the string is not valid JSON, the JSONObject
            // constructor throws before any field is assigned, so the defaults remain.
            enabled = object.optBoolean("status");
            kvNumLimit = object.optLong("kv_num", 250);
            ormNumLimit = object.optLong("orm_num", 100);
            // max_time is given in minutes, so a value of 10 becomes 600,000 ms.
            maxIntervalMs = TimeUnit.MINUTES.toMillis(object.optLong("max_time", 30));
            exceptionThresholdMs = object.optLong("exception_time", 100);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, "initConfigParam, error=" + e);
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void submitIfSlow(final CallRecord record) {
        if (!enabled) {
            return;
        }
        // Only calls that take strictly longer than the threshold are kept: with 100 ms, a cost of
        // 100 is dropped and 101 is queued.
        if (record.costTime <= exceptionThresholdMs) {
            return;
        }
        // Appending runs on the shared executor, so the storage call being measured does not wait
        // for lockPending.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                appendRecord(record);
            }
        });
    }

    /**
     * Entries are grouped by key:className:methodName:paramTypes; a null field becomes "null" in
     * the key. The lists are plain ArrayLists, so every add and every read-and-clear must hold
     * lockPending.
     */
    public final void appendRecord(final CallRecord record) {
        synchronized (lockPending) {
            // Two records share a list only if all four fields match after string concatenation.
            String key = record.key + ":" + record.className + ":" + record.methodName + ":" + record.paramTypes;
            List<CallRecord> timeList = timeoutDetails.get(key);
            if (timeList == null) {
                timeList = new ArrayList<CallRecord>();
                timeoutDetails.put(key, timeList);
            }
            timeList.add(record);
        }

    }

    public void report() {
        if (!enabled) {
            return;
        }
        // Sampling on elapsedRealtime modulo 100 means a call reports only when it lands on a
        // multiple of 100 ms; other calls just log and keep the counters.
        long curTime = SystemClock.elapsedRealtime();
        // 采样：仅当时间整除100时上报
        boolean randomFlag = curTime % 100 == 0;
        if (randomFlag) {
            // The locks are taken in the order sp, file, ORM, so counting cannot change the maps
            // between building the event and clearing them. Any other code that nests these locks
            // must use the same order to avoid deadlock.
            synchronized (lockSp) {
                synchronized (lockFile) {
                    synchronized (lockOrm) {
                        reportStats();
                        // 清空统计数据
                        clearCaches();
                    }
                }
            }
            // 发送超时详情数据并清空
            synchronized (lockPending) {
                // The slow-call event is sent and the records cleared under one lock, so a record
                // appended in between is not lost unsent.
                reportTimeoutDetail();
                timeoutDetails.clear();
            }
            // Reset only after a sampled report, so canReport's time check keeps firing until a
            // report actually goes out.
            lastReportTime = SystemClock.elapsedRealtime();
        } else {
            LoggerFactory.getTraceLogger().info(TAG, "!sampleFlag, curTime=" + curTime);
        }

    }

    public final void reportStats() {
        StatParams spParams = getSpStats();
        StatParams fileParams = getFileStats();
        StatParams ormParams = getOrmStats();

        StringBuilder detailBuilder = new StringBuilder();
        // The three detail strings are joined in the order sp, file, ORM; each entry already ends
        // with a comma, so only the last one needs trimming.
        detailBuilder.append(spParams.detail.toString()).append(fileParams.detail.toString()).append(ormParams.detail.toString());
        String result = detailBuilder.toString();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }


        AntEvent.Builder builder = new AntEvent.Builder();
        // The event ID and biz type are fixed strings that the receiving side uses to tell this
        // totals event from the slow-call event sent by reportTimeoutDetail.
        builder.setEventID("1010148");
        builder.setBizType("framework-base-service");
        builder.setLoggerLevel(2);
        builder.addExtParam("source_appid", "");
        builder.addExtParam("referer_url", "");
        builder.addExtParam("s_r", String.valueOf(spParams.spReadCount));
        builder.addExtParam("s_rf", String.valueOf(spParams.spReadFailCount));
        builder.addExtParam("s_w", String.valueOf(spParams.spWriteCount));
        builder.addExtParam("s_wf", String.valueOf(spParams.spWriteFailCount));

        builder.addExtParam("f_r", String.valueOf(fileParams.fileReadCount));
        builder.addExtParam("f_rf", String.valueOf(fileParams.fileReadFailCount));
        builder.addExtParam("f_w", String.valueOf(fileParams.fileWriteCount));
        builder.addExtParam("f_wf", String.valueOf(fileParams.fileWriteFailCount));

        builder.addExtParam("o_r", String.valueOf(ormParams.ormReadCount));
        builder.addExtParam("o_rf", String.valueOf(ormParams.ormReadFailCount));
        builder.addExtParam("o_w", String.valueOf(ormParams.ormWriteCount));
        builder.addExtParam("o_wf", String.valueOf(ormParams.ormWriteFailCount));

        builder.addExtParam("detail", result);

        AntEvent event = builder.build();
        event.send();
    }


    public final void reportTimeoutDetail() {
        // Sent even when there are no slow calls; detail is then the empty string.
        String detail = buildTimeoutDetail();
        AntEvent.Builder timeOutBuilder = new AntEvent.Builder();
        timeOutBuilder.setEventID("1010149");
        timeOutBuilder.setBizType("framework-base-service");
        timeOutBuilder.setLoggerLevel(2);
        timeOutBuilder.addExtParam("source_appid", "");
        timeOutBuilder.addExtParam("referer_url", "");
        timeOutBuilder.addExtParam("detail", detail);
        AntEvent timeOutEvent = timeOutBuilder.build();
        timeOutEvent.send();
    }


}
