/*
 * Stand-in for the MA scan engine's device diagnosis record (filled by the vendor's native decoder; the zxing
 * stand-in has nothing to report).
 */
package com.alipay.ma.common.result;

public class ScanDeviceInfo {
}
