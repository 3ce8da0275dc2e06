/*
 * Runs as a task that may first cache the device's last known location in preferences and then
 * subscribes a ValraTecSyncCallback to long-link sync messages. The location is saved only when
 * cs.h yields "true" for valratec_location and a last known location exists. Sync registration is
 * attempted in every case, and any Throwable it raises is logged and swallowed.
 */
package app.cyneno;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.LBSLocationManagerService;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.rome.longlinkservice.LongLinkSyncService;

import support.util.Base64Util;

public class ValraTecInitializer implements Runnable {

    @Override
    @SuppressWarnings({"StringBufferReplaceableByString"})
    public void run() {
        LauncherApplicationAgent agent = LauncherApplicationAgent.getInstance();
        MicroApplicationContext microApplicationContext = agent.getMicroApplicationContext();
        Context appContext = microApplicationContext.getApplicationContext();

        ConfigService cs = (ConfigService) microApplicationContext.findServiceByInterface(ConfigService.class.getName());
        // Requires the exact string "true". A missing config service or any other value skips
        // location caching entirely.
        if (cs != null && "true".equals(cs.h("valratec_location"))) {
            LBSLocationManagerService lbsLocationManagerService = (LBSLocationManagerService) microApplicationContext.findServiceByInterface(
                LBSLocationManagerService.class.getName());
            if (lbsLocationManagerService != null) {
                LBSLocation lastKnownLocation = lbsLocationManagerService.getLastKnownLocation();
                if (lastKnownLocation != null) {
                    SharedPreferences defaultSp = SharedPreferenceUtil.getInstance().getDefaultSharedPreference(appContext);
                    StringBuilder lngLat = new StringBuilder();
                    // Puts longitude first: longitude 120.1 and latitude 30.2 give "120.1,30.2",
                    // which is Base64-encoded before it is stored.
                    lngLat.append(lastKnownLocation.getLongitude()).append(",").append(lastKnownLocation.getLatitude());
                    // The value goes to the private startup_reserved file with a synchronous
                    // commit. The older copy under the same key in the default preferences is then
                    // removed, so only this copy remains.
                    appContext.getApplicationContext().getSharedPreferences("startup_reserved", Context.MODE_PRIVATE)
                        .edit().putString("valratec_location", Base64Util.encodeBase64(lngLat.toString(), "")).commit();
                    if (defaultSp.contains("valratec_location")) {
                        defaultSp.edit().remove("valratec_location").apply();
                    }
                    LoggerFactory.getTraceLogger().info(
                        "ValraTec",
                        "lastLocation : " + lastKnownLocation.getLongitude() + "," + lastKnownLocation.getLatitude()
                            + "   locationtime:" + String.valueOf(lastKnownLocation.getLocationtime()));
                }
            }
        }

        try {
            LongLinkSyncService longLinkSyncService = (LongLinkSyncService) microApplicationContext.findServiceByInterface(
                LongLinkSyncService.class.getName());
            if (longLinkSyncService != null) {
                // Both identifiers are registered and bound to one shared callback instance, so
                // its receivedKeys deduplication covers messages from either.
                longLinkSyncService.registerBiz(ValraTecSyncCallback.BIZ_TYPE);
                longLinkSyncService.registerBiz(ValraTecSyncCallback.BIZ_CODE);
                ValraTecSyncCallback syncCallback = new ValraTecSyncCallback(appContext, longLinkSyncService);
                longLinkSyncService.registerBizCallback(ValraTecSyncCallback.BIZ_TYPE, syncCallback);
                longLinkSyncService.registerBizCallback(ValraTecSyncCallback.BIZ_CODE, syncCallback);
            }
        } catch (Throwable e) {
            // 长连接服务不可用
            LoggerFactory.getTraceLogger().info("ValraTec", "LongLinkService is not available");
        }
    }

}
