// Stand-in for the mPaaS SchemeService: the tag id of the last scheme the app was opened with (none here).
package com.alipay.mobile.framework.service.common;

public class SchemeService {
    public String getLastTagId() { return null; }
}
