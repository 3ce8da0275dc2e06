package api;

import helper.AccountHelper;

/**
 * Kailu server addresses that are not written out at their callers; each follows the configured base URL.
 */
public class ApiUrls {
    /** Consumption record of a start the device refused (posted by the Bluetooth use pages). */
    public static String getConsumeUrl() {
        return AccountHelper.baseUrl + "order/upload/consume";
    }

    /** Device lookup by MAC list (macList, projectId, loginCode[, isHaier]). */
    public static String getDeviceListUrl() {
        return AccountHelper.baseUrl + "device/query/byMac";
    }
}
