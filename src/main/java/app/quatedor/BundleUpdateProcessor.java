/*
 * Applies downloaded bundle updates and rollbacks through the bundle manager, then handles
 * reloading, notifications and restart bookkeeping. process gathers the apply entities' paths and
 * names and the rollback resource ids, then calls updateBundles and the description manager by
 * reflection. It then branches on whether the update took effect at once. If it did, it may load
 * the updated bundles, notifies the lite process side, resumes process killing and broadcasts the
 * apply and rollback names. If not, it stores the entities with KillProcessManager and marks the
 * process for killing. processValraTec reduces the result to a boolean.
 */
package app.quatedor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.android.phone.mobilecommon.dynamicrelease.ValraTecProcessorExt;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;

import app.cyneno.ValraTecLogger;
import app.cyneno.KillProcessManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BundleUpdateProcessor implements ValraTecProcessorExt {

    public static final String ACTION_BUNDLE_UPDATE = "com.alipay.mobile.valratec.bundle.update";

    public Context context;

    public BundleUpdateProcessor(Context context) {
        this.context = context;
    }

    @Override
    public boolean processValraTec(List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities) {
        // Both SUCCESS and SUCCESS_NEED_RESTART count as true; only FAILED gives false.
        DynamicReleaseProcessResult result = process(rollbackEntities, applyEntities);
        if (result == DynamicReleaseProcessResult.SUCCESS || result == DynamicReleaseProcessResult.SUCCESS_NEED_RESTART) {
            return true;
        }
        return false;
    }

    @Override
    public DynamicReleaseProcessResult process(List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities) {
        boolean status = false;
        boolean updateEffective = false;
        // Clears any earlier restart flag and pauses process killing before any bundle is touched;
        // resumeKillProcess is called only on the effective-update path below.
        KillProcessManager.getInstance(context).clearKillProcessFlag(context);//清理是否需要重启进程的标识
        KillProcessManager.getInstance(context).pauseKillProcess();
        DynamicReleaseProcessResult finallyResult = DynamicReleaseProcessResult.FAILED;
        List<String> applyBundleNames = new ArrayList<>();
        List updatePaths = new ArrayList<>();
        if (applyEntities != null && !applyEntities.isEmpty()) {
            for (DynamicReleaseEntity entity : applyEntities) {
                updatePaths.add(entity.f());
                applyBundleNames.add(entity.resId);
            }
        }
        ArrayList<String> rollbackResIds = new ArrayList<>();
        if (rollbackEntities != null && !rollbackEntities.isEmpty()) {
            for (DynamicReleaseEntity entity : rollbackEntities) {
                rollbackResIds.add(entity.resId);
            }
        }
        Bundle schemeBundle = new Bundle();
        try {
            //调用bundle包的更新入口
            Context appContext = context.getApplicationContext();
            // A reflection failure here, or anywhere else outside the inner try blocks, aborts the
            // whole update and makes the result FAILED.
            Object bundleMgr = ReflectUtil.invokeMethod(appContext, "getBundleManager");
            TraceLogger.d("ValraTec", "BundleManager.updateBundles(updatePaths=" + StringUtil.collection2String(updatePaths) + ", removeNames=" + StringUtil.collection2String(rollbackResIds) + "), begin.");
            Set<String> updatedBundleNames = new HashSet<>();
            // updatedBundleNames is read after the call, to refresh descriptions and to choose
            // which bundles to load. schemeBundle is later handed to the lite process
            // notification.
            Object[] arrayOfObject = (Object[]) new Object[] { updatePaths, rollbackResIds, updatedBundleNames, Boolean.valueOf(false), Boolean.valueOf(false), schemeBundle };
            Boolean updateEffectiveObj = (Boolean) ReflectUtil.invokeMethod(bundleMgr, "updateBundles", new Class[] { List.class, List.class, Set.class, boolean.class, boolean.class, Bundle.class }, arrayOfObject);
            // Unboxing throws if updateBundles returns null; the outer catch then handles it and
            // the result is FAILED.
            updateEffective = updateEffectiveObj.booleanValue();
            TraceLogger.d("ValraTec", "BundleManager.updateBundles(), end. updatedBundleNames=" + StringUtil.collection2String(updatedBundleNames) + ", effect=" + updateEffective);

            Object box = ReflectUtil.invokeMethod("com.alipay.mobile.framework.DescriptionManager", "createInstance", new Class[] { Context.class }, new Object[] { appContext });
            ReflectUtil.invokeMethod(box, "updateDescriptionsFromMetaInfoCfg", new Class[] { Collection.class, Collection.class, boolean.class }, new Object[] { rollbackResIds, updatedBundleNames, updateEffectiveObj });

            //升级完成后进行load操作
            if (updateEffective) { //升级成功
                try {
                    ConfigService cs = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
                    // Immediate loading of updated bundles happens only when the config value is
                    // exactly "on"; any other value, including null, just logs. A failure here is
                    // logged and does not change the result.
                    String config = cs.getConfig("bundle_update_im_do_load_bundle");
                    if ("on".equals(config)) {
                        for (String bundleName : updatedBundleNames) {
                            LoggerFactory.getTraceLogger().info("ValraTec", "process.loadBundle for bundleName:" + bundleName);
                            LauncherApplicationAgent.getInstance().getMicroApplicationContext().loadBundle(bundleName);
                        }
                    } else {
                        LoggerFactory.getTraceLogger().info("ValraTec", "process.loadBundle but off");
                    }
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().warn("ValraTec", e);
                }

                //liteprocess相关操作
                try {
                    ReflectUtil.invokeMethod("com.alipay.mobile.liteprocess.LiteProcessApi", "notifyBundleUpdate", new Class[] { Bundle.class }, new Object[]{schemeBundle});
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().warn("ValraTec", e);
                }
            }

            //设置重启进程标志
            if (updateEffective) {
                KillProcessManager.getInstance(context).resumeKillProcess();
            } else {
                // When the update did not take effect, each apply and rollback entity with a resId
                // is stored with its version, and the method still ends with SUCCESS_NEED_RESTART.
                KillProcessManager.setNeedRestart2(context, true);
                if (applyEntities != null) {//存储
                    for (DynamicReleaseEntity entity : applyEntities) {
                        if (entity != null && (entity.resId != null)) {
                            KillProcessManager.getInstance(appContext).putExtra(entity.resId, entity.resVersion);
                        }
                    }
                }
                if (rollbackEntities != null) {
                    for (DynamicReleaseEntity entity : rollbackEntities) {
                        if (entity != null && (entity.resId != null)) {
                            KillProcessManager.getInstance(appContext).putExtra(entity.resId, entity.resVersion);
                        }
                    }
                }
            }

            if (updateEffective) {//进行广播发送操作
                try {
                    Intent intent = new Intent(ACTION_BUNDLE_UPDATE);
                    // These casts hold because both lists were created as ArrayList above.
                    intent.putStringArrayListExtra("applyBundles", (ArrayList<String>) applyBundleNames);
                    intent.putStringArrayListExtra("rollbackBundles", (ArrayList<String>) rollbackResIds);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                } catch (Throwable e) {
                    TraceLogger.w("ValraTec", e);
                }
            }
            // Failures in loading, the lite process notification and the broadcast are caught
            // inside, so they do not stop this line from being reached.
            status = true;
        } catch (Throwable throwable) {
            LoggerFactory.getTraceLogger().error("ValraTec", throwable);
            String traceString = Log.getStackTraceString(throwable);
            // A failure whose stack trace contains the pending-update message is not logged per
            // entity. Any other failure logs each rollback entity with status 0 and each apply
            // entity with status 1. The result is FAILED in both cases.
            if (traceString == null || !traceString.contains("Last update not done, wait till next launch.")) {
                if (rollbackEntities != null && !rollbackEntities.isEmpty()) {//记录日志
                    for (DynamicReleaseEntity item : rollbackEntities) {
                        ValraTecLogger.writeLogWithError(DynamicResourceBizType.BUNDLE.name(), item.resId, item.resVersion, 0, "Start|Fail", throwable, item.getLogParams());
                    }
                }
                if (applyEntities != null && !applyEntities.isEmpty()) {
                    for (DynamicReleaseEntity item : applyEntities) {
                        ValraTecLogger.writeLogWithError(DynamicResourceBizType.BUNDLE.name(), item.resId, item.resVersion, 1, "Start|Download|Verify|Fail", throwable, item.getLogParams());
                    }
                }
            }
        }

        if (status) {
            if (updateEffective) {
                finallyResult = DynamicReleaseProcessResult.SUCCESS;
            } else {//需要重启进程
                // Reached when every step ran but the update had no immediate effect.
                KillProcessManager.getInstance(context).markKillProcessFlag();//标记需要杀进程
                finallyResult = DynamicReleaseProcessResult.SUCCESS_NEED_RESTART;
            }
        }
        return finallyResult;
    }
}
