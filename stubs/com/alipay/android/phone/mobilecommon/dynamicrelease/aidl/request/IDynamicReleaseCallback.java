// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.Binder;
import android.os.RemoteException;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;

import java.util.List;

/** Progress of one release request. a_2 is its binder stub. */
public interface IDynamicReleaseCallback {
    void onStart(List<DynamicReleaseEntity> bundles, List<DynamicReleaseEntity> deps) throws RemoteException;
    void onPreDownload(String bundle, boolean hasPatch) throws RemoteException;
    void onPostDownload(String bundle, boolean hasPatch) throws RemoteException;
    void onDownloadProgressUpdate(String bundle, double progress, boolean hasPatch) throws RemoteException;
    void onDownloadFailed(String bundle, int errorCode, String errorMsg, boolean hasPatch) throws RemoteException;
    void onDownloadCancelled(String bundle, boolean hasPatch) throws RemoteException;
    void onError(int errorCode, String errorMsg) throws RemoteException;
    void onFinish(boolean needRestart) throws RemoteException;

    abstract class a_2 extends Binder implements IDynamicReleaseCallback {
    }
}
