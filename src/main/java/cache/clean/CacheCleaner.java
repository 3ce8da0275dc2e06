/*
 * Runs cache cleanup jobs listed in configuration. loadCleanConfig fetches a JSON string for the
 * clear type and parses it into a CacheClean. buildExecutors loads and instantiates each listed
 * class through its bundle's class loader. executeCleaners runs the executors one by one, summing
 * freed sizes and reporting progress. a does this on a background task, while b does it on the
 * calling thread and returns the total; onCreate must run first, because both stop early while
 * bundleContext is null.
 */
package cache.clean;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.cleancache.CacheCleanerService;
import com.alipay.mobile.common.cleancache.impl.CacheClean;
import com.alipay.mobile.common.cleancache.impl.CleanInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.BundleContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 默认缓存清理服务.
 * 
 */
public class CacheCleaner extends CacheCleanerService {
    public static final String TAG = "CacheCleanerService";

    /**
     * 即时清理list
     */
    public final static String CLEAN_LIST_KEY = "config_key_clean_cache_list";
    /**
     * 定期清理list
     */
    public final static String PERIODIC_LIST_KEY = "config_key_periodic_cache_list";

    /**
     * Set in onCreate, and looked up again by loadCleanConfig if it is null there.
     */
    public MicroApplicationContext microApplicationContext;

    /**
     * Looked up from microApplicationContext on first use in loadCleanConfig and reused by later
     * calls.
     */
    public ConfigService configService; // ConfigService

    /**
     * Needed to find each executor's class loader; a and b do nothing while it is null.
     */
    public BundleContext bundleContext; // BundleContext

    /**
     * invoked on creation.
     * 
     * @param params
     *            parameter.
     */
    @Override
    public void onCreate(Bundle params) {
    	bundleContext = LauncherApplicationAgent.getInstance().getBundleContext();
        microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
    }

    /**
     * invoked when destroyed.<br>
     * 
     */
    @Override
    public void onDestroy(Bundle params) {
    }

    /**
     * 执行所有清理任务。
     * <p>
     * 此过程会在异步线程中执行，它会加载配置，实例化执行类，进行其相应的清理任务，并通过回调通知清理进度。
     * 
     * @param clearType
     *            清理类型
     * @param callback
     *            清理进度回调
     */
    @Override
	public void a(final String clearType, final CleanListener callback) {
        // Scheduled with zero delay, so the caller returns at once and sees the outcome only
        // through callback.
        AsyncTaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                if (bundleContext == null) {
                    LoggerFactory.getTraceLogger().debug(TAG, "mBundleContext == null");
                    return;
                }
                try {
					CacheClean cacheClean = loadCleanConfig(clearType);
					List<CacheCleanExecutor> cleanExecutors = buildExecutors(cacheClean);
					executeCleaners(clearType, cleanExecutors, callback);
                } catch (Exception e) {
                    // Failures that reach here come from loading the config or building executors;
                    // full progress with zero freed bytes is still reported, so a listener waiting
                    // for 1.0 finishes.
                    LoggerFactory.getTraceLogger().debug(TAG, "clean Exception : " + e.getMessage());
                    if (null != callback) {
                    	callback.onClean(1F, 0L);
                    }
                }
            }
        }, TAG, 0L, TimeUnit.MICROSECONDS);
    }

    /**
     * 执行所有清理任务，串行执行，慎用.
     * 
     * @param clearType
     *            清理类型
     * @param callback
     *            清理回调
     * @return 清理了多少
     */
    @Override
    public long b(String clearType, final CleanListener callback) {
        // Stays 0 when bundleContext is null, when no config exists, or when loading fails.
        long cleanSize = 0;
        if (bundleContext == null) {
            LoggerFactory.getTraceLogger().debug(TAG, "mBundleContext == null");
            return cleanSize;
        }
        try {
			CacheClean cacheClean = loadCleanConfig(clearType);
			List<CacheCleanExecutor> cleanExecutors = buildExecutors(cacheClean);
			cleanSize = executeCleaners(clearType, cleanExecutors, callback);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
            if (null != callback) {
            	callback.onClean(1F, 0L);
            }
        }
        return cleanSize;
    }

    /**
     * 执行所有的清理器
     */
	public final synchronized long executeCleaners(String clearType, List<CacheCleanExecutor> cleanExecutors, CleanListener callback) {
        // Synchronized, so runs started by a and b on the same instance go one after another. A
        // null or empty list, which is what a missing config leads to, returns 0 without any
        // callback.
        long cleanSize = 0;
        // 判断需要清理的集合是否为空
        if (null == cleanExecutors || 0 == cleanExecutors.size()) {
            LoggerFactory.getTraceLogger().debug(TAG, "cleanExecutors==null||cleanExecutors.size()==0");
            return cleanSize;
        }
        int exeSize = cleanExecutors.size();
        CacheCleanExecutor cleanExecutor = null;
        for (int i = 0; i < exeSize; ++i) {
            try {
                cleanExecutor = cleanExecutors.get(i);
                long size = 0L;
                // 执行非定期清理逻辑
                if (CLEAN_LIST_KEY.equalsIgnoreCase(clearType)) {
                    size = cleanExecutor.cacheClean();
                    // 执行定期清理逻辑
                } else if (PERIODIC_LIST_KEY.equalsIgnoreCase(clearType)) {
                    size = cleanExecutor.periodicClean();
                }
                // Zero or negative sizes are not added, so the total never shrinks.
                if (size > 0) {
                    cleanSize += size;
                }
                LoggerFactory.getTraceLogger().debug(TAG,
                		"cleanExecutor.executeClean  [cleanExecutor = " + cleanExecutor + ",   clean size : " + size + ",total : "
                                + cleanSize + "]");
            } catch (Exception e) {
                // A failing executor is logged and skipped; later executors still run and progress
                // still advances.
                LoggerFactory.getTraceLogger().debug(TAG,
                        "cleanExecutor.executeClean Exception : " + e.getMessage() + "   -> crash executor is : " + cleanExecutor);
            }

            if (null != callback) {
                try {
                    // Progress is the share of executors handled: with 4 executors it reports
                    // 0.25, 0.5, 0.75, then 1.0, each with the running total.
                    callback.onClean((i + 1) * 1.0F / exeSize, cleanSize);
                } catch (Exception e) {
                    // A throwing listener is logged and does not stop the remaining executors.
                    LoggerFactory.getTraceLogger().debug(TAG,
                            "cleanListener.onClean Exception : " + e.getMessage() + "   -> crash cleanListener is : " + callback);
                }
            }
        }
        return cleanSize;
    }

    /**
     * 根据配置实例化出所有需要执行清理的执行者
     */
	public final List<CacheCleanExecutor> buildExecutors(CacheClean cacheClean) {
    	// A null config yields null, which executeCleaners treats as nothing to run.
    	if (null == cacheClean) {
            return null;
        }
        // 得到需要清理的config对象
        List<CleanInfo> cleanInfos = cacheClean.cleanInfos;
        List<CacheCleanExecutor> cleanExecutors = new ArrayList<CacheCleanExecutor>();
        for (CleanInfo cleanInfo : cleanInfos) {
            try {
                // Each entry names a bundle and a class; the class needs an accessible no-argument
                // constructor and must be a CacheCleanExecutor, otherwise that entry is logged and
                // left out while the rest are still built.
                cleanExecutors.add((CacheCleanExecutor) (bundleContext.findClassLoaderByBundleName(cleanInfo.bundleName)
                        .loadClass(cleanInfo.className).newInstance()));
                LoggerFactory.getTraceLogger().debug(TAG,
                        "doClean new class success : [cleanInfo.bundleName = " + cleanInfo.bundleName + ",cleanInfo.className"
                                + cleanInfo.className + "]");
            } catch (Exception e) {
                LoggerFactory.getTraceLogger().error(TAG, e);
            }
        }
        return cleanExecutors;
    }

    /**
     * 读取config
     * 
     * @return 缓存配置
     */
	public final CacheClean loadCleanConfig(String clearType) {
        if (null == microApplicationContext) {
            microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        }

        if (null == configService) {
            configService = (ConfigService) microApplicationContext.findServiceByInterface(ConfigService.class.getName());
        }
        // 获取清理配置
        String cacheCleanConfig = configService.h(clearType);
        // An empty or missing config string means nothing is configured, and the null return leads
        // to a zero result.
        if (TextUtils.isEmpty(cacheCleanConfig)) {
            return null;
        }
        // The JSON must map onto CacheClean, whose cleanInfos supply the bundle and class names
        // that buildExecutors uses.
        return JSON.parseObject(cacheCleanConfig, CacheClean.class);
    }
}
