// Stand-in for the mPaaS netsdkextdepend API: device performance levels.
package com.alipay.mobile.common.netsdkextdependapi.deviceinfo;

public enum DeviceLevelEnum { HIGH, MEDIUM, LOW }
