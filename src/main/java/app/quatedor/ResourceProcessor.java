/*
 * Handles a batch of bundle resource items from a dynamic release response. It splits them into
 * rollback entities and items to apply, notifies the callback, stores the items in the database
 * and downloads the apply items. It then passes the remaining entities to
 * ValraTecManager.processQuateDor. Errors go to the callback through reportError: -4 for a
 * database failure, -5 when nothing needs downloading, -9 when some downloads failed. A database
 * failure ends processing before any download or apply.
 */
package app.quatedor;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.valratec.processor.IResOperator;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.a_2;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

import app.valratec.ValraTecManager;
import app.valratec.LaunchRequest;
import app.cyneno.ValraTecLogger;
import app.resource.ResourceSetOps;
import quatedor.ValraTecDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ResourceProcessor implements IResOperator {
    @Override
    public void processResInfo(Context context, LaunchRequest request, DynamicResourceInfo info, List<DynamicResourceItem> list) {
        List<DynamicResourceItem> applyItems = null;
        List<DynamicReleaseEntity> rollbackEntities = null;
        List<DynamicReleaseEntity> applyEntities = null;
        Throwable exception2 = null;
        // These process checks only log; processing is the same in every process.
        if (LoggerFactory.getProcessInfo().isToolsProcess()) {
            TraceLogger.w("ValraTec", "process bundle in tools process");
        } else if (LoggerFactory.getProcessInfo().isMainProcess()) {
            TraceLogger.w("ValraTec", "process bundle in main process");
        }
        String bizType = info.bizType.name();
        String str = info.version;
        IDynamicReleaseCallback callback = request.callback;
        for (DynamicResourceItem item : list) {
            // Items with resStatus 0 become rollback entities at once; items with any other status
            // are collected for download. Both lists stay null until their first item.
            if (item.resStatus.intValue() == 0) {
                if (rollbackEntities == null) {
                    rollbackEntities = new ArrayList<>();
                }
                rollbackEntities.add(new DynamicReleaseEntity(str, item));
            } else {
                if (applyItems == null) {
                    applyItems = new ArrayList<>();
                }
                applyItems.add(item);
            }
        }
        if (callback != null) {
            try {
                List<DynamicReleaseEntity> startList = new ArrayList<>();
                // onStart receives an entity for every non-null item, apply and rollback alike,
                // plus the rollback list; a throwing callback is only logged.
                for (DynamicResourceItem item : list) {
                    if (item != null) {
                        startList.add(new DynamicReleaseEntity(str, item));
                    }
                }
                callback.onStart(startList, rollbackEntities);
            } catch (Throwable e) {
                TraceLogger.w("ValraTec", e);
            }
        }
        try {
            ValraTecDatabase.getInstance(context).insertItems(bizType, str, list);
        } catch (Throwable e) {
            TraceLogger.e("ValraTec", "Failed to insert: " + StringUtil.collection2String(list) + " into database. ", e);
            exception2 = e;
        }
        // On a database failure, every item is logged with Fail_Database and -4 is reported with
        // the exception message; no download and no processQuateDor call follow.
        if (exception2 != null) {
            for (DynamicResourceItem item : list) {
                ValraTecLogger.writeLogWithError(bizType, item.resId, item.resVersion, item.resStatus, "Start|Fail_Database", exception2, item.getLogParams());
            }
            TraceLogger.w("ValraTec", exception2);
            reportError(callback, -4, exception2.getMessage());
        } else {
            if (applyItems == null || applyItems.isEmpty()) {
                TraceLogger.i("ValraTec", "applyItems is empty, no need to download.");
                // With only rollback items, -5 is reported, but processing still reaches
                // processQuateDor below with the rollback entities.
                reportError(callback, -5, null);
            } else {
                // Values from a_2 for WHEN_TIMING are passed unchanged to downloadResources.
                long e2 = a_2.f(context).e(ValraTecLogger.WHEN_TIMING);
                int h = a_2.f(context).h(ValraTecLogger.WHEN_TIMING);
                applyEntities = ValraTecManager.getInstance(context).getResourceHelper().downloadResources(info, applyItems, request, e2, h, callback);
                Set<String> applyRollbackItems = ResourceSetOps.collectResIds(applyItems, rollbackEntities, true);
                TraceLogger.i("ValraTec", "applyRollbackItems=" + StringUtil.collection2String(applyRollbackItems));
                Set<String> downloadFailedItems = ResourceSetOps.collectResIds(applyItems, applyEntities, false);
                TraceLogger.i("ValraTec", "downloadFailedItems=" + StringUtil.collection2String(downloadFailedItems));
                boolean applyFailed = false;
                boolean rollbackFailed = false;
                // A failed id counts as an apply failure if applyRollbackItems contains it,
                // otherwise as a rollback failure; the loop stops early once both flags are set.
                if (!downloadFailedItems.isEmpty()) {
                    for (String id : downloadFailedItems) {
                        if (applyRollbackItems.contains(id)) {
                            applyFailed = true;
                        } else {
                            rollbackFailed = true;
                        }
                        if (applyFailed && rollbackFailed) {
                            break;
                        }
                    }
                }
                if (!applyFailed && !rollbackFailed) {
                    TraceLogger.i("ValraTec", "All [*apply] bundle download success, continue processing.");
                } else {
                    // A failed group drops all of its downloaded entities, even those that
                    // downloaded fine, and logs each as Fail_Download. For example, if one id
                    // outside applyRollbackItems fails, every downloaded entity outside that set
                    // is removed and those inside it are kept.
                    if (applyEntities != null && !applyEntities.isEmpty()) {
                        Iterator<DynamicReleaseEntity> iterator = applyEntities.iterator();
                        while (iterator.hasNext()) {
                            DynamicReleaseEntity entity = iterator.next();
                            if (applyRollbackItems.contains(entity.resId)) {
                                if (applyFailed) {
                                    TraceLogger.d("ValraTec", "Remove [rollback->[apply]] DynamicReleaseEntity:" + entity);
                                    iterator.remove();
                                    ValraTecLogger.writeLogWithExtras(bizType, entity.resId, entity.resVersion, 1, "Start|Fail_Download", entity.getLogParams());
                                }
                            } else if (rollbackFailed) {
                                TraceLogger.d("ValraTec", "Remove [apply] DynamicReleaseEntity:" + entity);
                                iterator.remove();
                                ValraTecLogger.writeLogWithExtras(bizType, entity.resId, entity.resVersion, 1, "Start|Fail_Download", entity.getLogParams());
                            }
                        }
                    } else {
                        TraceLogger.i("ValraTec", "All [*apply] bundle download failed, continue processing.");
                    }
                    // -9 is reported whenever any download failed, and processing goes on with
                    // whatever entities remain.
                    reportError(callback, -9, null);
                }
            }
            // processQuateDor runs only if at least one apply or rollback entity remains; either
            // list may still be null when passed.
            if ((applyEntities == null || applyEntities.isEmpty()) && (rollbackEntities == null || rollbackEntities.isEmpty())) {
                TraceLogger.w("ValraTec", "[applyEntities && rollbackEntities] is empty. return.");
            } else {
                ValraTecManager.getInstance(context).processQuateDor(bizType, str, request.token, applyEntities, rollbackEntities, null);
            }
        }
    }

    /**
     * Forwards the code and message to the callback when there is one; an exception from the
     * callback is logged and does not interrupt processing.
     */
    public final void reportError(IDynamicReleaseCallback callback, int code, String msg) {
        if (callback != null) {
            try {
                callback.onError(code, msg);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn("ValraTec", e);
            }
        }
    }
}
