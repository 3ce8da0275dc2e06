// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;

import java.util.List;

public interface ValraTecLanvalioProcessor extends ValraTecProcessor {
    boolean processValraTecWithTrigger(List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities, String trigger);
}
