// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The release request service (the tools process): takes actions, takes a result the main process requested (its
 * token, or 0 when it keeps none) and cancels a running request by token.
 */
public interface IDynamicReleaseRequester {
    void handleAction(String action, Bundle bundle) throws RemoteException;

    int processRpcResult(Bundle bundle, IDynamicReleaseCallback callback) throws RemoteException;

    boolean cancel(int token) throws RemoteException;
}
