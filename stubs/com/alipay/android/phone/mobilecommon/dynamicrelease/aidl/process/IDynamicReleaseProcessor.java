// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process;

import android.os.Binder;
import android.os.RemoteException;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;

import java.util.List;

/** The main process's release processor, reached from the tools process. a_2 is its binder stub. */
public interface IDynamicReleaseProcessor {
    DynamicReleaseProcessResult processValraTec(String drt, int when, List<DynamicReleaseEntity> entities,
            List<DynamicReleaseEntity> extras, String actionId) throws RemoteException;

    void processRpcLimit(long limit) throws RemoteException;

    boolean unzip(String zipFile, String targetDir) throws RemoteException;

    abstract class a_2 extends Binder implements IDynamicReleaseProcessor {
    }
}
