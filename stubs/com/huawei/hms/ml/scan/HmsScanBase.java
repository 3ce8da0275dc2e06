/*
 * Stand-in for Huawei HMS Scan Kit's HmsScanBase (com.huawei.hms:scanplus, served only from Huawei's repository):
 * the scan type constants.
 */
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
