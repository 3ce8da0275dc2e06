// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;

import java.util.List;

/** Applies (or rolls back) released resources of one type. */
public interface ValraTecProcessor {
    boolean processValraTec(List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities);
}
