/*
 * Handles one lanvalio resource notice and reports lanvalio issue descriptors. processResInfo
 * reads the biz type, version and rollback flag from the resource info, then takes one of two
 * paths. It either downloads the first resource item or builds a rollback entity for the installed
 * lanvalio version. Either way it ends in ValraTecManager.processQuateDor. On a "Recovery" trigger
 * it first hands the downloaded entity to a reflective storeLanvalioState call. logLanvalioIssues
 * rewrites the "issueDesc" log parameter of rollback and completed entities by comparing it with
 * the local descriptor, and logs a failure for each completed entity it rewrites.
 */
package app.lanvalio;

import android.content.Context;
import android.text.TextUtils;

import app.valratec.ValraTecManager;
import app.valratec.LaunchRequest;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.valratec.processor.IResOperator;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cyneno.ValraTecLogger;

/**
 * Turns one lanvalio resource notice into a download followed by an install, or into a rollback of
 * the installed patch.
 */
public class LanvalioResOperator implements IResOperator {

    @Override
    public void processResInfo(Context context, LaunchRequest launchRequest, DynamicResourceInfo resourceInfo,
                               List<DynamicResourceItem> resourceItems) {
        // These process checks only write a trace line; nothing later depends on which process
        // this runs in.
        if (LoggerFactory.getProcessInfo().isToolsProcess()) {
            TraceLogger.w("ValraTec", "process lanvalio in tools process");
        } else if (LoggerFactory.getProcessInfo().isMainProcess()) {
            TraceLogger.w("ValraTec", "process lanvalio in main process");
        }

        String bizType = resourceInfo.bizType.name();
        String version = resourceInfo.version;
        boolean back = resourceInfo.rollback;
        List<DynamicResourceItem> items = null;
        List<DynamicReleaseEntity> backItems = null;
        if (back) {
            // A rollback with no items targets whatever lanvalio version is installed now, and
            // version is overwritten so processQuateDor reports that installed version.
            if (resourceItems == null || resourceItems.isEmpty()) {
                // Nothing to download: roll back the currently installed lanvalio
                String lanvalioVersion = LoggerFactory.getLogContext().getLanvalioVersion();
                version = lanvalioVersion;
                DynamicReleaseEntity entity = new DynamicReleaseEntity(lanvalioVersion, lanvalioVersion, lanvalioVersion,
                        null, null, null);
                entity.h(resourceInfo.quickRollback);
                backItems = new ArrayList<DynamicReleaseEntity>();
                backItems.add(entity);
            } else {
                // A rollback that carries items is handled as a download, and only the first item
                // is used; the rest are ignored.
                items = new ArrayList<DynamicResourceItem>(1);
                items.add(resourceItems.get(0));
            }
        } else {
            // Without rollback, resourceItems must hold at least one item, since get(0) is called
            // unguarded.
            items = new ArrayList<DynamicResourceItem>(1);
            items.add(resourceItems.get(0));
        }
        // items is null only on the rollback-without-items path, which skips the download.
        if (items != null && !items.isEmpty()) {
            // The download gets a new empty LaunchRequest instead of the caller's.
            List<DynamicReleaseEntity> hotPatches = ValraTecManager.getInstance(context).getResourceHelper().downloadResources(resourceInfo, items, new LaunchRequest(), 0L, 0, null);
            // Success needs one entity per requested item, so with a single item exactly one
            // entity must come back.
            if (hotPatches != null && items.size() == hotPatches.size()) {
                if ("Recovery".equalsIgnoreCase(launchRequest.trigger)) {
                    try {
                        DynamicReleaseEntity resource = hotPatches.get(0);
                        // Any failure here, including a missing class or method, is caught and
                        // logged, and processing still continues to processQuateDor.
                        ReflectUtil.invokeMethod("com.alipay.android.phone.mobilecommon.dynamicrelease.processor.lanvalio.LanvalioProcessor",
                                "storeLanvalioState",
                                new Class[]{Context.class, String.class, String.class, String.class},
                                new Object[]{context, resource.b(), resource.f(), resource.c()});
                    } catch (Throwable e) {
                        TraceLogger.w("ValraTec", e);
                    }
                }

                // On this path backItems is always null, so only the downloaded patches are passed
                // on.
                ValraTecManager.getInstance(context).processQuateDor(bizType, version, 0, hotPatches, backItems, launchRequest.trigger);
            } else {
                // A failed or partial download stops here, and nothing is processed.
                TraceLogger.w("ValraTec", "processLanvalioInfo();  download failed: " + StringUtil.collection2String(hotPatches) + " return.");
            }
        } else {
            // Rollback without download passes no patches and a null trigger.
            ValraTecManager.getInstance(context).processQuateDor(bizType, version, 0, null, backItems, null);
        }
    }

    public void logLanvalioIssues(List<DynamicReleaseEntity> completedEntities, List<DynamicReleaseEntity> rollbackEntities, final String bizType, final Throwable throwable) {
        if (rollbackEntities != null && !rollbackEntities.isEmpty()) {
            for (DynamicReleaseEntity backEntity : rollbackEntities) {
                Map<String, String> logParams = backEntity.getLogParams();
                // Entities are skipped unless bizType is LANVALIO and their log parameters carry
                // "issueDesc".
                if (DynamicResourceBizType.LANVALIO.name().equals(bizType) && logParams != null && logParams.containsKey("issueDesc")) {
                    String localIssue = LoggerFactory.getLogContext().getLanvalioDesc();
                    String remoteIssue = logParams.get("issueDesc");
                    // Empty or equal descriptors leave the parameter unchanged.
                    if (!TextUtils.isEmpty(localIssue) && !TextUtils.isEmpty(remoteIssue) && !localIssue.equals(remoteIssue)) {
                        StringBuilder issueDesc = new StringBuilder();
                        // Walks both strings from the right. A local char is kept only where the
                        // remote char is '0' and the local one is not, and a shorter remote string
                        // counts as '0'. The result always has the local string's length. For
                        // example, local "1010" against remote "0011" gives "1000".
                        for (int i = 0; i < localIssue.length(); i++) {
                            char localChar = localIssue.charAt(localIssue.length() - 1 - i);
                            final char remoteChar = i < remoteIssue.length() ? remoteIssue.charAt(remoteIssue.length() - 1 - i) : '0';
                            if ('0' == remoteChar && remoteChar != localChar) {
                                issueDesc.insert(0, localChar);
                            } else {
                                issueDesc.insert(0, '0');
                            }
                        }
                        // The rewritten descriptor replaces the value in the map returned by
                        // getLogParams.
                        logParams.put("issueDesc", issueDesc.toString());
                    }
                }
            }
        }

        // Completed entities get the same rewrite, and each one that changes is also logged.
        if (completedEntities != null && !completedEntities.isEmpty()) {
            for (DynamicReleaseEntity compEntity : completedEntities) {
                Map<String, String> logParams = compEntity.getLogParams();
                if (DynamicResourceBizType.LANVALIO.name().equals(bizType) &&
                        logParams != null && logParams.containsKey("issueDesc")) {
                    String localIssue = LoggerFactory.getLogContext().getLanvalioDesc();
                    String remoteIssue = logParams.get("issueDesc");
                    if (!TextUtils.isEmpty(localIssue) && !TextUtils.isEmpty(remoteIssue) && !localIssue.equals(remoteIssue)) {
                        StringBuilder issueDesc = new StringBuilder();
                        for (int i = 0; i < localIssue.length(); i++) {
                            char localChar = localIssue.charAt(localIssue.length() - 1 - i);
                            final char remoteChar = i < remoteIssue.length() ? remoteIssue.charAt(remoteIssue.length() - 1 - i) : '0';
                            if ('0' == remoteChar && remoteChar != localChar) {
                                issueDesc.insert(0, localChar);
                            } else {
                                issueDesc.insert(0, '0');
                            }
                        }
                        logParams.put("issueDesc", issueDesc.toString());
                        // The installed lanvalio version fills both version arguments of the log
                        // call.
                        final String version = LoggerFactory.getLogContext().getLanvalioVersion();
                        // A "Start|Fail_Remote" error is written with the caller's throwable and
                        // the rewritten parameters.
                        ValraTecLogger.writeLogWithError(bizType, version, version, 0, "Start|Fail_Remote", throwable, logParams);
                    }
                }
            }
        }
    }
}
