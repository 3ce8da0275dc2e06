// Stand-in for the mPaaS full-link monitor's link types (FullLinkTypeEnum).
package com.alipay.mobile.common.netsdkextdepend.monitorinfo;

public enum FullLinkTypeEnum {
    UNKNOWN_LINK,
    MAIN_FULL_LINK,
    SPIDER_FULL_LINK
}
