// Stand-in for the mPaaS logging SDK's business types (called values only).
package com.alipay.mobile.common.logging.api;

public enum BizType { HOT_PATCH }
