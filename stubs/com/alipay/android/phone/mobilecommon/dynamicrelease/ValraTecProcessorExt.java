// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;

import java.util.List;

public interface ValraTecProcessorExt extends ValraTecProcessor {
    DynamicReleaseProcessResult process(List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities);
}
